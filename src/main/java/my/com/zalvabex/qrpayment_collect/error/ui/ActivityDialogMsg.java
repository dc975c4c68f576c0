/*
 * Shows the error dialog for an integer "type" extra. onCreate builds an ErrorModel from that
 * extra, binds it to the layout and wires three buttons. The reauthorize button clears the stored
 * preferences and restarts the app through AppUtils. The other two buttons try to open the system
 * mobile-data and Wi-Fi settings screens. With no extras, the activity finishes at once.
 */
package my.com.zalvabex.qrpayment_collect.error.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.databinding.ErrorLayoutBinding;
import my.com.zalvabex.qrpayment_collect.error.model.ErrorModel;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivityDialogMsg extends Activity {

    ErrorModel errorModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorLayoutBinding errorLayoutBinding = DataBindingUtil.setContentView(this, R.layout.activity_dialog_msg);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // getInt returns 0 when the key is absent, and 0 falls to the default branch.
            int type = bundle.getInt("type");
            errorModel = new ErrorModel();
            switch (type){
                case 1:
                    errorModel.setErrorType(1);
                    break;
                case 2:
                    errorModel.setErrorType(2);
                    break;
                default:
                    // -1 matches no case in setErrorType, so the title and message stay null and
                    // both flags stay false.
                    errorModel.setErrorType(-1);
                    break;
            }
            // The model is bound only after setErrorType, so the message and flags, which don't
            // notify observers, are already set.
            errorLayoutBinding.setModel(errorModel);
            errorLayoutBinding.btnReauthorize.setOnClickListener(this :: onCloseClick);
            errorLayoutBinding.btnMobileDataSetting.setOnClickListener(this :: onRoamingClick);
            errorLayoutBinding.btnWifiSetting.setOnClickListener(this :: onWifiClick);
        } else
            finish();
    }

    private void onCloseClick(View view) {
        closeDialog();
    }

    private void onRoamingClick(final View view) {
        try {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            // The intent names an explicit system component; if a device lacks it, startActivity
            // throws, the catch only prints the error, and the tap does nothing.
            ComponentName cn = new ComponentName("com.android.phone","com.android.phone.Settings");
            intent.setComponent(cn);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWifiClick(final View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDialog() {
        // Preferences are cleared and the restart is started before this screen finishes.
        AppUtils.clearPrefsAndRestart(getApplicationContext());
        finish();
    }
}

/*
 * Main hub after start-up: on create it reads the country code from the "ipay88refs" preferences,
 * sends the user to login or to the password screen depending on stored credentials, and wires the
 * payment tiles and settings button to their screens. The locale is applied even earlier, in
 * attachBaseContext, from the stored language. Every resume shows a loading dialog and listens to
 * the remote "version" node, which sets HistoryItemDetailActivity.useVoidPin and may force an
 * update prompt. Leaving by back takes two presses.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.constants.Constants;
import my.com.zalvabex.qrpayment_collect.account.ActivityLoginScreen;
import my.com.zalvabex.qrpayment_collect.directpay.ui.ActivityDirectPayment;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityMiniPOS;
import my.com.zalvabex.qrpayment_collect.pay.his.HistoryItemDetailActivity;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayScanner;
import my.com.zalvabex.qrpayment_collect.ui.setting_option.ActivitySettingOptions;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivityDashboard extends LocalizationActivity implements View.OnClickListener {


    LinearLayout overCounterPayLayout, directPayLayout, miniPosLayout;

    ImageView overCounterPayIcon, settingButton;

    private String countryCode;
    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        prefs = getApplicationContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);

        // The country code defaults to "MY" when none was stored, and it later decides whether the
        // remote pin flag can turn the void PIN on.
        countryCode = prefs.getString("country_code2", "MY");

        // Starting another activity here doesn't stop onCreate, so the dashboard is still built
        // underneath the login or password screen.
        checkAuthentication();

        overCounterPayLayout = findViewById(R.id.dashboard_over_counterpay_payment);
        overCounterPayLayout.setOnClickListener(this);

        miniPosLayout = findViewById(R.id.dashboard_mini_POS);
        miniPosLayout.setOnClickListener(this);

        directPayLayout = findViewById(R.id.dashboard_direct_payment);
        directPayLayout.setOnClickListener(this);

        overCounterPayIcon = findViewById(R.id.dashboard_over_counterpay_icon);
        overCounterPayIcon.setOnClickListener(this);
        settingButton = findViewById(R.id.btn_dashboard_setting);
        settingButton.setOnClickListener(this);

        // The counter is static, so without this reset a press counted by an earlier dashboard
        // instance would make the first back press exit at once.
        backPressCount = 0;


        // With Constants.enabled, only direct payment stays visible, and the application's current
        // tab is set to 1, the same value the direct payment tile sets before opening its screen.
        if(Constants.enabled) {
            ((IPay88QRPayApplication)getApplication()).setCurrentTab(1);
            miniPosLayout.setVisibility(View.GONE);
            overCounterPayLayout.setVisibility(View.GONE);
        } else {
            miniPosLayout.setVisibility(View.VISIBLE);
            overCounterPayLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from any child screen repeats the check and shows
        // the loading dialog again.
        checkForUpdate();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so prefs is still unset; the language is read straight from the
        // new base context, with "en" when none was stored.
        SharedPreferences sp = newBase.getApplicationContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        String language = sp.getString("language", "en");
        super.attachBaseContext(AppUtils.setAppLocale(newBase, language));
    }

    // Reads the remote "version" node and asks the user to update when the remote code is newer.
    private void checkForUpdate() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.show();

        int versionNumber = 0;
        try {
            versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String packageName = getPackageName();
            // The installed versionCode is held as a double and compared with the remote integer
            // dpp_code.
            final double currentVersionCode = versionNumber;

            // addValueEventListener fires again on every later change to the node, not just once,
            // so the pin flag and the update prompt can be reapplied while the screen is alive.
            FirebaseDatabase.getInstance().getReference("version").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Integer dppCode = dataSnapshot.child("dpp_code").getValue(Integer.class);
                    Integer pin = dataSnapshot.child("pin").getValue(Integer.class);

                    // The void PIN is on only when the remote pin is 1 and the stored country is
                    // MY, ignoring case. A pin of 0, a missing value or any other number turns it
                    // off, and so does pin 1 with country "SG".
                    if(pin != null && pin.intValue() == 0) {
                        HistoryItemDetailActivity.useVoidPin = false;
                    } else if(pin != null && pin.intValue() == 1) {
                        if(countryCode.equalsIgnoreCase("MY"))
                            HistoryItemDetailActivity.useVoidPin = true;
                        else
                            HistoryItemDetailActivity.useVoidPin = false;
                    } else {
                        HistoryItemDetailActivity.useVoidPin = false;
                    }

                    // A node without dpp_code asks for no update.
                    if (dppCode != null && currentVersionCode < dppCode.intValue()) {
                        // The prompt can't be cancelled by tapping outside, and both buttons end
                        // the dashboard. Cancel only finishes, while OK opens the store listing
                        // first. So an installed code of 12 against a remote 13 leaves no way to
                        // carry on.
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ActivityDashboard.this).title(R.string.app_name).content(R.string.new_version).cancelable(false).negativeText(R.string.cancel).onNegative((materialDialog, action) -> {
                            finish();
                        }).onPositive((materialDialog, action) -> {
                            try {
                                // Tries the store app first; if no activity can handle that
                                // intent, it opens the web listing for the same package instead.
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                            finish();
                        }).positiveText(R.string.ok);
                        builder.build();
                        builder.show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // On a read failure only the dialog is dismissed, so useVoidPin keeps whatever
                    // value it had before.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all dashboard instances; onCreate resets it to 0.
     */
    static int backPressCount;
    @Override
    public void onBackPressed() {
        // The first press only shows a toast and counts; the second finishes the screen.
        switch(backPressCount) {
            case 0:
                backPressCount++;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.backpress_again_to_exit), Toast.LENGTH_LONG).show();
                break;
            case 1:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dashboard_over_counterpay_icon:
            case R.id.dashboard_over_counterpay_payment:
                Intent overCounterPayIntent = new Intent(getApplicationContext(), ActivityQRPayScanner.class);
                startActivity(overCounterPayIntent);
                break;
            case R.id.dashboard_direct_payment:
                ((IPay88QRPayApplication)getApplication()).setCurrentTab(1);
                Intent directPayIntent = new Intent(getApplicationContext(), ActivityDirectPayment.class);
                startActivity(directPayIntent);
                break;
            case R.id.btn_dashboard_setting:
                Intent settingIntent = new Intent(getApplicationContext(), ActivitySettingOptions.class);
                startActivity(settingIntent);
                break;
            case R.id.dashboard_mini_POS:
                Intent miniPosIntent = new Intent(getApplicationContext(), ActivityMiniPOS.class);
                startActivity(miniPosIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Needs prefs to be assigned first. The login screen opens, with FLAG_ACTIVITY_CLEAR_TOP,
     * unless both "firebase" and "authentication" are non-empty. When they are, the password
     * screen opens only if a "passwd" hash is stored. Its result, under request code 2, reaches
     * onActivityResult, which only passes it to the superclass.
     */
    private void checkAuthentication() {

        String firebase = prefs.getString("firebase","");
        String authentication = prefs.getString("authentication","");

        if (firebase.length() > 0 && authentication.length() > 0) {
                String passwd = prefs.getString("passwd","");
                if (passwd != null && passwd.length() > 0) {
                    Intent passwordProtectIntent = new Intent(getApplicationContext(), ActivityPasswordProtect.class);
                    startActivityForResult(passwordProtectIntent, 2);
                }
        } else {
            Intent loginIntent = new Intent(getApplicationContext(), ActivityLoginScreen.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
        }
    }
}

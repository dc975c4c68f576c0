/*
 * Base for localized screens: subclasses build their views in setupViews, which onCreate calls
 * right after the superclass. After that come the slide-in animation and a network check. Back
 * presses play the reverse slide.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.error.ErrorDialogLauncher;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public abstract class BaseActivity extends LocalizationActivity implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews runs before the network check, so the views exist even when the error screen,
        // launched with code 1 from the application context, opens on top.
        setupViews();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Shows the error screen when there is no network connection.
        if (!AppUtils.isNetworkConnected(getApplicationContext()))
            ErrorDialogLauncher.startErrorActivity(getApplicationContext(), 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void setupViews() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

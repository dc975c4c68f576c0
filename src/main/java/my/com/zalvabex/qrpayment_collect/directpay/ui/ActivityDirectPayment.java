/*
 * Hosts the direct-payment flow: onCreate puts a FragmentDirectPayment into the container, and one
 * toolbar switches between a detail look and a history look. The history icon swaps in
 * FragmentPOSHistory on the back stack, and the history-menu icon opens a popup menu. Methods
 * marked @OnClick are connected through ButterKnife.bind, and onViewReady, from FragmentCallback,
 * switches the toolbar to the detail look. A request with code 3681 that comes back RESULT_OK
 * closes this screen.
 */
package my.com.zalvabex.qrpayment_collect.directpay.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.minpos.ui.FragmentPOSHistory;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivityDirectPayment extends LocalizationActivity implements FragmentCallback {

    private RelativeLayout historyMenuLayout;
    private ImageView historyMenuButton;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_payment);
        // Binding must follow setContentView, since it looks up the toolbar views it attaches
        // clicks to.
        ButterKnife.bind(this);

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        toolbar = findViewById(R.id.apptoolbar);

        setSupportActionBar(toolbar);
        // Zero insets let the custom toolbar layout run to both edges.
        toolbar.setContentInsetsAbsolute(0, 0);

        ImageView imgBackButton = toolbar.findViewById(R.id.main_toolbar_backbtn);
        imgBackButton.setOnClickListener(v -> onBackClick(v));


        // Added to the empty container and kept off the back stack, so Back from this fragment
        // leaves the activity.
        FragmentDirectPayment fragment = FragmentDirectPayment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context base) {
        Context newCtx = base;

        SharedPreferences sp = newCtx.getApplicationContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        String lang = sp.getString("language", "en");

        newCtx = AppUtils.setAppLocale(newCtx, lang);
        super.attachBaseContext(newCtx);
    }

    /**
     * Detail look: the history icon and QR scan icons are shown and the history menu is hidden.
     */
    public void showDetailToolbar() {
        ImageView historyButton = toolbar.findViewById(R.id.main_toolbar_history);
        historyButton.setVisibility(View.VISIBLE);

        historyMenuLayout = toolbar.findViewById(R.id.main_toolbar_hismenu_layout);
        historyMenuLayout.setVisibility(View.GONE);

        LinearLayout qrscanIcons = toolbar.findViewById(R.id.main_toolbar_qrscan_icons_layout);
        qrscanIcons.setVisibility(View.VISIBLE);

        TextView title = toolbar.findViewById(R.id.main_toolbar_title);
        title.setText(R.string.transaction_detail);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3681 == requestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @OnClick(R.id.main_toolbar_history)
    public void onToolbarClick() {
        // The keyboard is hidden first so it does not stay open over the history list.
        AppUtils.hideKeyboard(this);
        FragmentPOSHistory fragment = FragmentPOSHistory.newInstance();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The "history" tag lets the fragment be found later, and the back-stack entry lets Back
        // return to the payment fragment.
        transaction.replace(R.id.container, fragment, "history");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * History look: the menu is shown and the scan icons are hidden; initHistoryMenu stores
     * historyMenuButton, which onHisMenuClick needs.
     */
    public void showHistoryToolbar() {
        TextView title = toolbar.findViewById(R.id.main_toolbar_title);
        RelativeLayout historyMenu = findViewById(R.id.main_toolbar_hismenu_layout);
        historyMenu.setVisibility(View.VISIBLE);
        LinearLayout qrscanIcons = findViewById(R.id.main_toolbar_qrscan_icons_layout);
        qrscanIcons.setVisibility(View.GONE);

        title.setText(R.string.payment_history);
        initHistoryMenu(toolbar);
    }

    private void initHistoryMenu(Toolbar toolbar) {
        historyMenuLayout = toolbar.findViewById(R.id.main_toolbar_hismenu_layout);
        historyMenuLayout.setVisibility(View.VISIBLE);

        historyMenuButton = toolbar.findViewById(R.id.main_toolbar_hismenu);
    }

    @OnClick(R.id.main_toolbar_hismenu)
    public void onHisMenuClick() {
        FragmentPOSHistory fragment = (FragmentPOSHistory) getSupportFragmentManager().findFragmentByTag("history");
        // The menu button is disabled while the popup is up and re-enabled by both the dismiss
        // listener and the item listener, so one press opens one popup.
        historyMenuButton.setClickable(false);
        PopupMenu popup = new PopupMenu(this, historyMenuButton);
        popup.setOnDismissListener(pm -> resetHistoryMenu(pm));
        popup.inflate(R.menu.menu_toolbar_history);
        popup.setOnMenuItemClickListener(item -> this.onHistoryMenuItem(item));
        popup.show();
    }

    private void resetHistoryMenu(PopupMenu pm) {
        historyMenuButton.setClickable(true);
    }

    private boolean onHistoryMenuItem(MenuItem item) {
        item.getItemId();
        historyMenuButton.setClickable(true);
        // Returning false reports that this listener did not consume the item click.
        return false;
    }

    @Override
    public void onViewReady() {

        showDetailToolbar();

    }
}

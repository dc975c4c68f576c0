/*
 * Hosts the scanner fragment in R.id.container and swaps in the POS history fragment when the
 * history button is tapped. setupViews places the scanner under the tag "scanner" and shows the
 * scanner toolbar. The history transaction goes on the back stack, and once the stack is empty
 * again the back stack listener restores the scanner toolbar, while FragmentPOSHistory calls
 * showHistoryToolbar for the other state. showScanner lets other code resume scanning through the
 * fragment's capture handler.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.minpos.ui.FragmentPOSHistory;
import my.com.zalvabex.qrpayment_collect.qrpay.QrPayScannerFragment;
import my.com.zalvabex.qrpayment_collect.ui.BaseActivity;

/**
 * Over-counter payment: hosts the QR scanner, and the payment history from the toolbar. The
 * history goes on the back stack, so Back returns to the scanner.
 */
public class ActivityQRPayScanner extends BaseActivity {

    /**
     * The tag given to the scanner here is the one showScanner looks it up by.
     */
    private static String scannerFragmentTag = "scanner";
    private static String historyFragmentTag = "history";

    private Toolbar toolbar;
    private TextView titleText;
    private ImageView historyBtn;
    private FragmentManager fragmentManager;

    @Override
    protected void setupViews() {
        super.setupViews();
        setContentView(R.layout.activity_qrpay_scanner);

        toolbar = findViewById(R.id.apptoolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        ImageView backBtn = toolbar.findViewById(R.id.main_toolbar_backbtn);
        backBtn.setOnClickListener(this);
        historyBtn = toolbar.findViewById(R.id.main_toolbar_history);
        historyBtn.setOnClickListener(this);
        titleText = toolbar.findViewById(R.id.main_toolbar_title);

        fragmentManager = getSupportFragmentManager();
        // When the history is popped, the scanner is back on screen and so is its toolbar.
        fragmentManager.addOnBackStackChangedListener(() -> onBackStackChanged());
        // This first transaction is not added to the back stack, so Back from the scanner leaves
        // the activity instead of emptying the container.
        fragmentManager.beginTransaction().replace(R.id.container, QrPayScannerFragment.newInstance(), scannerFragmentTag).commit();
        // Set directly because the listener fires only on back stack changes, not for this first
        // commit.
        showScannerToolbar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_backbtn:
                onBackPressed();
                break;
            case R.id.main_toolbar_history:
                FragmentPOSHistory fragment = FragmentPOSHistory.newInstance();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment, historyFragmentTag);
                // Added with a null name, so Back alone pops it; the pop fires onBackStackChanged,
                // which brings the scanner toolbar back.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Scanning stops after each read code. This asks the scanner's capture handler for the next
     * frame; while the camera is closed (no handler) there is nothing to resume, as reopening it
     * starts decoding anyway.
     */
    public void showScanner() {
        // Looked up by the tag from setupViews; if no fragment has that tag, the call does
        // nothing.
        QrPayScannerFragment fragment = (QrPayScannerFragment) fragmentManager.findFragmentByTag(scannerFragmentTag);
        if (fragment != null) {
            Handler captureHandler = fragment.getCaptureHandler();
            if (captureHandler != null) {
                captureHandler.sendEmptyMessage(R.id.restart_preview);
            }
        }
    }

    /**
     * Called by FragmentPOSHistory once its view exists.
     */
    public void showHistoryToolbar() {
        historyBtn.setVisibility(View.GONE);
        titleText.setText(R.string.payment_history);
    }

    private void showScannerToolbar() {
        historyBtn.setVisibility(View.VISIBLE);
        titleText.setText("Scan QRCode");
    }

    private void onBackStackChanged() {
        // Only an empty stack means the history is gone. Pushing the history also fires this
        // listener, with a count of 1, and leaves the toolbar to showHistoryToolbar.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            showScannerToolbar();
        }
    }
}

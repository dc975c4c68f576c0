/*
 * Six-digit PIN screen on the lollipin AppLockActivity, with the forgot link and the fingerprint
 * icon hidden. Success and failure both finish with RESULT_OK and the entered code in "pin_code",
 * so the caller must check that code itself. Back gives RESULT_CANCELED.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.omadahealth.lollipin.lib.managers.AppLockActivity;

public class BaseLockActivity extends AppLockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mForgotTextView.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fingerprint icon is hidden again on every resume.
        mFingerprintImageView.setVisibility(View.GONE);
    }

    @Override
    public int getPinLength() {
        return 6;
    }

    @Override
    public void showForgotDialog() {

    }

    @Override
    public String getForgotText() {
        return super.getForgotText();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPinFailure(int attempts) {
        Log.d("PIN", "FAIL");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("pin_code",mPinCode);
        setResult(RESULT_OK,resultIntent);
        finish();
    }

    @Override
    public void onPinSuccess(int totalTime) {
        Log.d("PIN", "SUCCESS");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("pin_code",mPinCode);
        setResult(RESULT_OK,resultIntent);
        finish();
    }

}

// Stand-in for Lollipin's AppLockActivity: a PIN pad screen that takes getPinLength() digits and reports them to onPinSuccess / onPinFailure.
package com.github.omadahealth.lollipin.lib.managers;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AppLockActivity extends Activity {

    protected TextView mForgotTextView;
    protected ImageView mFingerprintImageView;
    protected int mAttempts = 1;
    protected String mPinCode = "";

    private TextView pinCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView stepView = new TextView(this);
        stepView.setText("Enter your PIN");
        root.addView(stepView);
        pinCodeView = new TextView(this);
        pinCodeView.setTextSize(28);
        root.addView(pinCodeView);

        GridLayout keyboard = new GridLayout(this);
        keyboard.setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B"};
        for (String key : keys) {
            Button button = new Button(this);
            button.setText(key);
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(v -> onKeyboardClick(key));
            keyboard.addView(button);
        }
        root.addView(keyboard);

        // This view stays empty and reads no fingerprint, unlike Lollipin, which offers
        // fingerprint unlock here where the device has one.
        mFingerprintImageView = new ImageView(this);
        root.addView(mFingerprintImageView);
        mForgotTextView = new TextView(this);
        mForgotTextView.setText(getForgotText());
        mForgotTextView.setOnClickListener(v -> showForgotDialog());
        root.addView(mForgotTextView);

        setContentView(root);
        showPinCode();
    }

    private void onKeyboardClick(String key) {
        if (key.equals("\u232B")) {
            if (!mPinCode.isEmpty()) {
                mPinCode = mPinCode.substring(0, mPinCode.length() - 1);
            }
        } else if (mPinCode.length() < getPinLength()) {
            mPinCode = mPinCode + key;
        }
        showPinCode();
        if (mPinCode.length() == getPinLength()) {
            onPinCodeInputed();
        }
    }

    /**
     * Lollipin checks the PIN against the passcode it keeps. This stand-in keeps none (this app never sets one), so a
     * full PIN counts as a failed attempt, as in Lollipin without a passcode; the PIN stays in mPinCode meanwhile.
     */
    private void onPinCodeInputed() {
        onPinFailure(mAttempts++);
        mPinCode = "";
        if (!isFinishing()) {
            showPinCode();
        }
    }

    private void showPinCode() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < getPinLength(); i++) {
            dots.append(i < mPinCode.length() ? '\u25CF' : '\u25CB');
        }
        pinCodeView.setText(dots);
    }

    public int getPinLength() {
        return 4;
    }

    public String getForgotText() {
        return "Forgot?";
    }

    public abstract void showForgotDialog();

    public abstract void onPinFailure(int attempts);

    public abstract void onPinSuccess(int attempts);
}

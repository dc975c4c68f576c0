/*
 * Takes the payment passed in under the "refund" extra, collects a void amount and reason for it,
 * hands it to PaymentRequester and shows the answer. onCreate reads the payment, stamps the stored
 * merchant code on it, or closes the screen if there is no payment. A click validates both fields,
 * asks for a PIN when HistoryItemDetailActivity.useVoidPin is set, then startVoid sends the
 * request. startVoid uses typedAmount, which only validateAmount sets, so validation must run
 * before it. The answer arrives in onActivityResult, and a result dialog whose OK sets RESULT_OK
 * is the only path that reports success to the caller.
 */
package my.com.zalvabex.qrpayment_collect.refund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.math.BigDecimal;
import java.math.RoundingMode;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequester;
import my.com.zalvabex.qrpayment_collect.pay.his.HistoryItemDetailActivity;

public class RefundActivity extends AppCompatActivity {

    @BindView(R.id.edt_refund_amount)
    TextInputEditText mRefundAmount;

    @BindView(R.id.edt_refund_reason)
    TextInputEditText mRefundReason;

    @BindView(R.id.btn_refund)
    Button mBtnRefund;

    @BindView(R.id.refund_layout)
    LinearLayout mRefundLayout;

    /**
     * The payment being voided. Its original amount is the upper bound in validateAmount, and
     * startVoid overwrites that amount with typedAmount.
     */
    private PaymentRequest refund;

    /** The amount typed, as the last validateAmount that passed read it. */
    private BigDecimal typedAmount;

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        // Without the "refund" extra there is nothing to void, so the screen closes, and the
        // return keeps the code below from running on a null refund.
        if(bundle != null && bundle.containsKey("refund")) {
            refund = bundle.getParcelable("refund");
        }else{
            finish();
            return;
        }

        prefs = getSharedPreferences(
                "ipay88refs", Context.MODE_PRIVATE);
        // A missing stored merchant code gives an empty string, not null.
        String merchantCode = prefs.getString("merchantcode", "");
        refund.setMerchantCode(merchantCode);

        // The layout stays hidden until startVoid makes it visible.
        mRefundLayout.setVisibility(View.GONE);
        this.initViews();
        mRefundAmount.setTextColor(Color.BLACK);

        // Only the amount field gets a watcher, so the amount is rechecked on every edit while the
        // reason is checked only on click.
        mRefundAmount.addTextChangedListener(new FieldTextWatcher(mRefundAmount));

    }

    @OnClick(R.id.main_toolbar_backbtn)
    void backPress() { finish();}

    private void initViews() {
        mBtnRefund.setOnClickListener(v -> onRefundClick());
    }

    /**
     * Voids the payment through the SDK's void page (channel 4, type "V"). Its answer comes back
     * under request 1001. The PIN is asked first where the void needs one.
     */
    private void onRefundClick() {
        // Because of the short-circuit, the reason is not checked and shows no error while the
        // amount fails.
        if (!validateAmount() || !validateReason()) {
            return;
        }
        // The static flag is read at click time, so its current value decides whether the PIN
        // dialog appears.
        if (HistoryItemDetailActivity.useVoidPin) {
            final EditText pinInput = new EditText(this);
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Cancel has no listener, so it only closes the dialog and nothing is voided. OK with
            // an empty field still calls startVoid, passing an empty string.
            new AlertDialog.Builder(this)
                    .setTitle("Enter PIN")
                    .setView(pinInput)
                    .setPositiveButton(R.string.ok, (dialog, which) -> startVoid(pinInput.getText().toString()))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // With no PIN required, null goes into the merchant name field.
            startVoid(null);
        }
    }

    private void startVoid(String pin) {
        mRefundLayout.setVisibility(View.VISIBLE);
        // onRefundClick reaches here only after validateAmount passed, so this is the latest valid
        // amount, scaled to two decimals.
        refund.setAmount(typedAmount);
        PaymentRequester requester = new PaymentRequester(this, refund, null, 1001, 0, 4, "V", "");
        // The void page takes the PIN from the merchant name field.
        requester.setMerchantName(pin);
        requester.fetchMerchantKey();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than a successful answer with data closes the screen without calling
        // setResult, so the caller sees RESULT_CANCELED. Examples are a cancelled page, another
        // request code, or a null intent.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // A missing extra is concatenated as the text "null" in the message.
            String result_code = data.getStringExtra("KEY_RESULT_CODE");
            String result_message = data.getStringExtra("KEY_RESULT_MESSAGES");
            showResultDialog(this,result_code,result_message);
        }else{
            finish();
        }
    }

    private void showResultDialog(final Context context, String result_code, String result_message) {
        String message= "Result Code:\n" + result_code
                +"\nResult Messages:\n" + result_message;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);//create dialog
        builder.setTitle("Void Function Result");
        // Because the dialog is not cancelable, back or an outside touch can't close it, so OK and
        // onResultDismissed are the only way out.
        builder.setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> onResultDismissed(dialog,which) )
                .create();
        builder.show();
    }

    private void onResultDismissed(DialogInterface dialog, int which){
        // On RESULT_OK the payment's detail screen behind closes too, and the history under it
        // reloads.
        setResult(RESULT_OK);
        finish();
    }

    private boolean validateReason() {
        // trim makes a reason of only spaces count as empty.
        if (TextUtils.isEmpty(mRefundReason.getText().toString().trim())) {
            mRefundReason.setError("Please input refund reason!");
            focusView(mRefundReason);
            return false;
        }
        return true;
    }

    private boolean validateAmount() {

        // trim makes an amount of only spaces count as empty, and the watcher sets this error
        // again whenever the field is cleared.
        if (TextUtils.isEmpty(mRefundAmount.getText().toString().trim())) {
            mRefundAmount.setError("Please input refund amount!");
            focusView(mRefundAmount);
            return false;
        }
        // A text that is not a number sets the error and fails the check.
        BigDecimal amount;
        try {
            // BigDecimal also accepts exponent form, so "1e1" reads as 10.
            amount = new BigDecimal(mRefundAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Unlike the other failures, this one sets the error without moving focus.
            mRefundAmount.setError("Please input valid number!");
            return false;
        }
        // The typed decimal is compared as typed, so the full amount (e.g. 10.10) passes. Only an
        // amount strictly greater than the original is rejected. refund.getAmount() must be
        // non-null here.
        if (amount.compareTo(refund.getAmount()) == 1) {
            mRefundAmount.setError("Amount must smaller than " + refund.getAmount());
            focusView(mRefundAmount);
            return false;
        }
        // HALF_UP rounds "5.125" to 5.13. The check above uses the unrounded value, so with a
        // two-decimal original such as 10.10, a passing "10.095" rounds to 10.10 and never above
        // it.
        typedAmount = amount.setScale(2, RoundingMode.HALF_UP);
        return true;
    }

    private void focusView(View view) {
        // The keyboard mode only changes when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reruns the matching validation after each edit, picked by the watched view's id. onCreate
     * attaches one only to the amount field, so the reason branch is not reached from there.
     */
    private class FieldTextWatcher implements TextWatcher {
        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each amount edit that validates also refreshes typedAmount, and each failing edit
            // shows its error at once.
            switch (view.getId()) {
                case R.id.edt_refund_amount:
                    validateAmount();
                    break;
                case R.id.edt_refund_reason:
                    validateReason();
                    break;
            }
        }
    };
}

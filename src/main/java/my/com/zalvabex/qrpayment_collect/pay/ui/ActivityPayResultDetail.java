/*
 * Shows the final outcome of one payment, read as a PaymentRequest from the extra dt_traninf that
 * ActivityPayOptions.startResultDetail puts there. onCreate binds its views, most with
 * findViewById and four through ButterKnife, then bindPaymentDetail fills in the amount, date,
 * messages and payment type. Status 8 picks the success layout and a message by response code; any
 * other status shows a failure cause taken from the description or the pay mode. When the extra is
 * absent or holds null, a yes/no dialog appears instead: yes finishes the screen, and no goes
 * through back handling.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.math.BigDecimal;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.ui.DateFormatUtil;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivityPayResultDetail extends LocalizationActivity implements View.OnClickListener {

    Button okButton;
    TextView payTypeText;
    PaymentRequest payResult;
    TextView orderNoText;
    TextView transAmountText;
    TextView transDateText;
    LinearLayout transIdLayout;
    TextView msg1Text;
    TextView msg2Text;
    TextView transIdText;
    TextView statusMsg1Text;
    TextView statusMsg2Text;
    TextView productDescText;
    private static final String TAG = "ActivityPayResultDetail";
    /**
     * These four views are bound by ButterKnife.bind in onCreate; the other views are looked up by
     * hand.
     */
    @BindView(R.id.preauth_approve)TextView preauthApprove;
    @BindView(R.id.layout_payment_detail_titsection)LinearLayout layoutPaymentDetailTitsection;
    @BindView(R.id.layout_discount)LinearLayout layoutDiscount;
    @BindView(R.id.tv_discount_amount)TextView tvDiscountAmount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment_detail_resullt);
        ButterKnife.bind(this);

        orderNoText = findViewById(R.id.tv_final_paydetail_orderno);
        transIdText = findViewById(R.id.tv_final_paydetail_transId);
        transAmountText = findViewById(R.id.tv_final_paydetail_transamount);
        transDateText = findViewById(R.id.tv_final_paydetail_transdate);
        payTypeText = findViewById(R.id.tv_final_paydetail_paytype);
        productDescText = findViewById(R.id.tv_final_paydetail_productdesc);
        msg1Text = findViewById(R.id.tv_final_paydetail_msg1);
        msg2Text = findViewById(R.id.tv_final_paydetail_msg2);
        statusMsg1Text = findViewById(R.id.tv_final_paydetail_statemsg1);
        statusMsg2Text = findViewById(R.id.tv_final_paydetail_statemsg2);
        transIdLayout = findViewById(R.id.layout_final_paydetail_transacid);
        okButton = findViewById(R.id.tv_payment_detail_info_yes);
        okButton.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // An absent extra and a null Parcelable lead to different dialog messages; in both cases
        // no details are bound.
        if (extras!= null && extras.containsKey("dt_traninf")){
            this.payResult = extras.getParcelable("dt_traninf");

            if (this.payResult != null){
                bindPaymentDetail(payResult);
            } else{
                showErrorDialog("Your transaction info has been NULL. Do you want to process payment flow again?");
            }

        } else {
            showErrorDialog("Couldn't receive any info about your payment. Do you want to process payment flow again?");
            return;
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale wrapping as ActivityPayOptions: the saved language, default en, is applied
        // before attaching so that resources resolve in it.
        String lang = newBase.getApplicationContext().getSharedPreferences("ipay88refs", 0).getString("language", "en");
        Context context = AppUtils.setAppLocale(newBase, lang);
        super.attachBaseContext(context);
    }

    @Override
    public void onClick(View v) {
        // The ok button's id closes the screen; the toolbar back id is routed through
        // onBackPressed.
        int id = v.getId();
        if (id == R.id.main_toolbar_backbtn) {
            onBackPressed();
        } else if (id == R.id.tv_payment_detail_info_yes) {
            finish();
        }
    }

    private void bindPaymentDetail(PaymentRequest result) {
        orderNoText.setText(result.getConfirmId());
        // Rounds half up to two places for display, so 12.345 shows as 12.35 and 10.5 as 10.50;
        // getAmount must not be null.
        transAmountText.setText(result.getCurrency()+" "+result.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        String createdDateStr = result.getCreateDate();
        // The date text comes from getPaymentDate() when it is non-empty, then from getCreateDate(),
        // then "Unknown".
        String paymentDateStr = result.getPaymentDate();
        if (paymentDateStr!=null && paymentDateStr.length()>0){
            String formattedDate = DateFormatUtil.formatDate(paymentDateStr);
            transDateText.setText(formattedDate);
        } else{
            // The creation date is only checked for null, so an empty string still goes to
            // DateFormatUtil.formatDate.
            if (createdDateStr != null) {
                Log.e(TAG, "Payment date NULL");
                String formattedCreatedDate = DateFormatUtil.formatDate(createdDateStr);
                transDateText.setText(formattedCreatedDate);
            } else
                transDateText.setText("Unknown");
        }


        // Case 1 has no break and falls into case 2, so both codes show the transaction id row and
        // the first message; code 6 hides them, and other codes keep the layout's defaults.
        switch (result.responseCode){
            case 1:{

            }
            case 2:{
                transIdLayout.setVisibility(View.VISIBLE);
                msg1Text.setVisibility(View.VISIBLE);
            } break;
            case 6:{
                transIdLayout.setVisibility(View.GONE);
                msg1Text.setVisibility(View.GONE);
            }break;
            default:break;
        }

        // Status 8 is success: the transaction id is shown, and so is a discount line made of the
        // currency, a space and the discount.
        if (result.status == 8){
            transIdText.setVisibility(View.VISIBLE);
            transIdText.setText(result.getTransId());
            tvDiscountAmount.setText(String.format("%s %s", result.getCurrency(), result.getDiscount()));
            layoutDiscount.setVisibility(View.VISIBLE);
            // The success message depends on the response code; where msg1Text is hidden, the only
            // message sits in msg2Text.
            switch (result.responseCode){
                case 6:{
                    msg2Text.setText("We are pleased to inform you that your CASH payment is successful.");
                }break;
                case 234:{
                    msg2Text.setText("We are pleased to inform you that your Alipay payment is successful.");
                    msg1Text.setVisibility(View.GONE);
                } break;
                // This code replaces the title section with the pre-authorisation notice and
                // leaves the message texts as they were.
                case 373: {
                    layoutPaymentDetailTitsection.setVisibility(View.GONE);
                    preauthApprove.setVisibility(View.VISIBLE);
                } break;
                case 1:
                case 2:{
                    // Here the amount is printed unscaled, so 10.5 appears as 10.5, while the
                    // amount line above shows 10.50.
                    msg1Text.setText(getResources().getString(R.string.str_final_payment_detail_msg1) + " " + result.getCurrency() + " " + result.getAmount());
                    msg2Text.setText(getResources().getString(R.string.str_final_payment_detail_msg2));
                } break;
                default:{
                    msg2Text.setText("We are pleased to inform you that your payment is successful.");
                    msg1Text.setVisibility(View.GONE);
                } break;
            }
        } else {
            // Failure layout: discount and transaction id hidden, both messages visible, and the
            // second one shows the cause in red.
            layoutDiscount.setVisibility(View.GONE);
            statusMsg1Text.setText(R.string.purchase_incomplete);
            statusMsg2Text.setVisibility(View.GONE);
            transIdText.setVisibility(View.GONE);
            msg1Text.setVisibility(View.VISIBLE);
            msg1Text.setText(R.string.message_failed);
            msg2Text.setVisibility(View.VISIBLE);
                String msg3 = getResources().getString(R.string.err_msg_unknow_cause);
            // Cause priority: a non-empty description first, then a message chosen by pay mode.
            // Pay modes outside -1 to -5 keep the unknown-cause text set above, and an empty
            // resource string also falls back to that text.
            if (!TextUtils.isEmpty(result.getDescription())){
                msg3 = result.getDescription();
            } else {
                switch (result.getPayMode()) {
                    case -2:
                        msg3 = getResources().getString(R.string.err_msg_your_payment_paid);
                        break;
                    case -3:
                        msg3 = getResources().getString(R.string.err_msg_couldnot_connect_to_server);
                        break;
                    case -4:
                        msg3 = getResources().getString(R.string.err_msg_couldnot_authenticate_user);
                        break;
                    case -5:
                        msg3 = getResources().getString(R.string.err_msg_transaction_not_exists);
                        break;
                    case -1:
                        msg3 = getResources().getString(R.string.err_msg_unknow_cause);
                        break;
                }

                if (TextUtils.isEmpty(msg3)){
                    msg3 = getResources().getString(R.string.err_msg_unknow_cause);
                }
            }
            msg2Text.setTextColor(getResources().getColor(R.color.red1));
            msg2Text.setText(msg3);
        }

        String prodDesc = result.getProdDesc();
        // The literal text null is treated like a missing value, and in that case the view keeps
        // its layout text.
        if (prodDesc!=null && !prodDesc.equals("null")){
            productDescText.setText(prodDesc);
        }
        // Maps the response code to a payment type label. Codes that share a case share a label,
        // and any code not listed shows Unknown. Some cases also write getTransId into the
        // transaction id view again; on a failure that view is already hidden. Several of these
        // codes match method ids used for tabs in ActivityPayOptions, such as 6 for cash.
        switch (result.responseCode){
            case 1:
            case 2:{
                payTypeText.setText("Credit Card");
                transIdText.setText(result.getTransId());
            }break;
            case 6:{
                payTypeText.setText("Cash");
            }break;
            case 233:
            case 234:
            case 373:{
                payTypeText.setText("AliPay");
            }break;
            case 288:
            case 289:{
                payTypeText.setText("eWallet");
                transIdText.setText(result.getTransId());
            }break;
            case 320:
            case 327:{
                payTypeText.setText("Boost");
            }break;
            case 336:
            case 337:{
                payTypeText.setText("Touch and Go");
            }break;
            case 345:
            case 354:{
                payTypeText.setText("MayBank QR");
                transIdText.setText(result.getTransId());
            }break;
            case 343:{
                payTypeText.setText("WeChat MY");
                transIdText.setText(result.getTransId());
            }break;
            case 305:
            case 317:{
                payTypeText.setText("WeChat CN");
                transIdText.setText(result.getTransId());
            }break;
            case 338:
            case 339:{
                payTypeText.setText("Union Pay");
                transIdText.setText(result.getTransId());
            }break;
            case 243:
            case 291:{
                payTypeText.setText("vCash");
            }break;
            case 328:
            case 329:{
                payTypeText.setText("MCash");
                transIdText.setText(result.getTransId());
            }break;
            case 59:{
                payTypeText.setText("Pi Pay");
                transIdText.setText(result.getTransId());
            }break;
            case 347:{
                payTypeText.setText("Grab Pay");
                transIdText.setText(result.getTransId());
            }break;
            case 84:
            case 85:{
                payTypeText.setText("Rabbit Line Pay");
                transIdText.setText(result.getTransId());
            }break;
            case 520:
            case 521:{
                payTypeText.setText("MyRapid Tap");
                transIdText.setText(result.getTransId());
            } break;
            default:{
                payTypeText.setText("Unknown");
                transIdText.setText(result.getTransId());
            }break;
        }

    }

    private void showErrorDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must pick yes or no.
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> onYesClicked(dialog, which));
        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> onNoClicked(dialog, which));

        builder.create().show();
    }

    private void onYesClicked(DialogInterface dialog, int id) {
        finish();

    }

    private void onNoClicked(DialogInterface dialog, int id) {
        onBackPressed();
    }

}

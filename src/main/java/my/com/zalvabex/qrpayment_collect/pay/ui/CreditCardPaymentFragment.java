/*
 * Collects card details for a payment and sends them through PaymentRequester. Number, expiry, CVV
 * and holder can be typed, or filled from a card.io camera scan (1108) or an NFC scan screen
 * (1001). A separate tile starts a payment on channel 522 with no card details. The expiry watcher
 * keeps dateValid, which gates the Next button. An answered payment screen (1808) is read from
 * PaymentResultStore and copied into the inherited paymentRequest. The fragment then shows
 * ActivityPayResultDetail, starts a DoPaymentThread and finishes the host activity.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.pay.CardDetails;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequester;
import my.com.zalvabex.qrpayment_collect.pay.PaymentResult;
import my.com.zalvabex.qrpayment_collect.pay.PaymentResultStore;
import my.com.zalvabex.qrpayment_collect.pay.DoPaymentThread;
import my.com.zalvabex.qrpayment_collect.ui.PaymentSelectionFragment;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;
import my.com.zalvabex.qrpayment_collect.ui.nfc.NfcScanNewActivity;
import my.com.zalvabex.qrpayment_collect.ui.widget.ccedittext.CardNumberWatcher;
import my.com.zalvabex.qrpayment_collect.ui.widget.ccedittext.CreditCardEditText;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class CreditCardPaymentFragment extends PaymentSelectionFragment implements View.OnClickListener {
    private CreditCardEditText cardNumberInput;
    private EditText expiryInput;
    private EditText cvvInput;
    private EditText holderInput;
    private RelativeLayout nfcLayout;
    private RelativeLayout gpayLayout;
    private PaymentRequester paymentTask;
    private PaymentOrder directOrder;


    /**
     * Builds and returns a new fragment rather than setting up this one, so the returned instance
     * is the one to show. The order goes under "direct_order_object", the key loadOrderArgs reads.
     */
    public CreditCardPaymentFragment withOrder(PaymentOrder theOrder){
        CreditCardPaymentFragment cccFragment = new CreditCardPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable("direct_order_object",theOrder);
        cccFragment.setArguments(args);
        return cccFragment;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.fragment_payoption_creditcard, container, false);
        cardNumberInput = thisView.findViewById(R.id.edt_payoption_credit_cardnum);
        cardNumberInput.addTextChangedListener(new CardNumberWatcher());

        expiryInput = thisView.findViewById(R.id.edt_payoption_credit_date);

        nfcLayout = thisView.findViewById(R.id.layout_payoption_credit_nfc);
        gpayLayout = thisView.findViewById(R.id.rl_gpay);

        nfcLayout.setOnClickListener(this);
        gpayLayout.setOnClickListener(this);


        expiryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String workingsString = s.toString();

                // before == 0 means the change was a pure insertion. Deleting back to two
                // characters therefore does not add the slash again.
                if(workingsString.length() == 2 && before == 0) {
                    // The month must be two digits, 1 to 12. "07" becomes "07/"; "13" and "1/"
                    // are flagged invalid.
                    if(!TextUtils.isDigitsOnly(workingsString) || Integer.parseInt(workingsString)<1 || Integer.parseInt(workingsString)>12) {
                        dateValid = false;
                    } else {
                        dateValid = true;
                        workingsString=workingsString+"/";
                        expiryInput.setText(workingsString);
                        expiryInput.setSelection(workingsString.length());
                    }

                } else if(s.length()==5 && before==0) {
                    // Takes the two year digits after "MM/" and compares them with the last two
                    // digits of the current year. In 2025, "24" fails and "25" passes. The month
                    // is not compared, so any month of the current year passes. A year that is not
                    // all digits ("12//2" after a typed slash) is flagged invalid.
                    String yrsString = workingsString.substring(3);
                    String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                    String firstCY = currentYear.substring(currentYear.length()-2,currentYear.length());
                    if(!TextUtils.isDigitsOnly(yrsString) || Integer.parseInt(yrsString) < Integer.parseInt(firstCY)) {
                        dateValid = false;
                    } else {
                        dateValid = true;
                    }

                } else if (s.length()!=5) {
                    // Any length other than 5 leaves dateValid false. That includes the "MM/"
                    // written by setText above, which re-enters this watcher before the outer call
                    // reaches the error check. A length of 5 reached by deleting (before > 0)
                    // keeps the previous dateValid.
                    dateValid = false;
                }

                // The error shows while a date is only partly typed, since dateValid is false
                // until five characters are in.
                if(!dateValid) {
                    expiryInput.setError("Enter a valid date: MM/YY");
                } else {
                    expiryInput.setError(null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        cvvInput = thisView.findViewById(R.id.edt_payoption_credit_cvccvv2);
        holderInput = thisView.findViewById(R.id.edt_paycredit_cardholder);
        thisView.findViewById(R.id.layout_payoption_credit_scancard).setOnClickListener(this);
        thisView.findViewById(R.id.btn_payoption_credit_next).setOnClickListener(this);

        loadOrderArgs();

        return thisView;
    }

    /**
     * Neither scan fills the CVV, so both call this dialog. The confirmed text goes into cvvInput.
     */
    private void showCvvDialog() {
        ((LovelyTextInputDialog) new LovelyTextInputDialog(getActivity(),R.style.EditTextTintTheme)
                .setTopColorRes(R.color.ipay_orange)
                .setTitle(R.string.app_name)
                .setMessage("Input CVV:")
                .setIcon(R.drawable.creditcard))
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String p) {
                        cvvInput.setText(p);
                    }
                }).show();
    }

    /**
     * With no arguments or no key, directOrder stays null and is passed as null to
     * PaymentRequester.
     */
    private void loadOrderArgs(){
        Bundle theArgs = getArguments();
        if(theArgs != null) {
            if (theArgs.containsKey("direct_order_object")) {
                directOrder = theArgs.getParcelable("direct_order_object");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_payoption_credit_scancard:
                // FEATURE_CAMERA_ANY accepts a front or back camera.
                if (hasCamera()) {
                    openCardScanner();
                } else {
                    Toast.makeText(getActivity(), "No camera device", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_payoption_credit_next:
                // dateValid comes only from the expiry watcher. Text set by the scan results also
                // passes through it.
                if (dateValid) {
                    submitPayment();
                } else {
                    DialogUtils.showMessage(getActivity(), "Invalid card's expiration date", false);
                }
                break;
            case R.id.layout_payoption_credit_nfc:
                openNfcScan();
                break;
            case R.id.rl_gpay:
                submitGpay();
                break;
        }
    }

    private CardDetails cardInfo;

    private void openNfcScan() {
        Intent nfcIntent = new Intent(getActivity(), NfcScanNewActivity.class);
        // Started through the fragment, so the answer arrives at this fragment's onActivityResult
        // under 1001.
        startActivityForResult(nfcIntent, 1001);
    }

    private void openCardScanner() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        // card.io must capture the expiry and holder name but not the CVV or postal code. Manual
        // entry stays possible and the app theme is kept.
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", false);
        scanIntent.putExtra("io.card.payment.requireCardholderName", true);
        scanIntent.putExtra("io.card.payment.suppressManual", false);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);
        startActivityForResult(scanIntent, 1108);
    }

    private boolean dateValid = false;

    private void submitPayment() {
        try {
            cardInfo = new CardDetails();
            cardInfo.setCardName(holderInput.getText().toString());
            // All whitespace is removed from the number: "4111 1111 1111 1111" becomes
            // "4111111111111111". The other fields are taken as typed.
            cardInfo.setCardNumber(cardNumberInput.getText().toString().trim().replaceAll("\\s", ""));
            if (cvvInput.getText().toString().length() > 0) {
                cardInfo.setCvv(cvvInput.getText().toString());
            } else {
                cardInfo.setCvv("");
            }
            cardInfo.setExpiry(expiryInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // All four fields must be non-empty. An empty CVV was stored as "" and fails isEmpty. A
        // holder name of only spaces passes, because it is not trimmed.
        if (cardInfo.getCardName().length() == 0 ||
                cardInfo.getCardNumber().length() == 0 ||
                cardInfo.getExpiry().length() == 0 ||
                TextUtils.isEmpty(cardInfo.getCvv())) {
            DialogUtils.showMessage(getActivity(), "Missing credit card payment info", false);
            return;
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        int channelCode;

        // "MY" in any case gives channel 2. Any other value, including the "" default for a
        // missing key, gives 1.
        String cCode = prefs.getString("country_code2", "");
        if (cCode.equalsIgnoreCase("MY")) {
            channelCode = 2;
        } else {
            channelCode = 1;
        }

        // 1808 and 3974 match the codes checked in onActivityResult and onRequestPermissionsResult
        // below.
        paymentTask = new PaymentRequester(this, directOrder, cardInfo, 1808,
                3974, channelCode,
                "B",
                "C",
                "");
        paymentTask.resume();
    }

    /**
     * Skips the date and field checks entirely. No card details are sent, and the channel is fixed
     * at 522.
     */
    private void submitGpay(){
        paymentTask = new PaymentRequester(this, directOrder, null, 1808,
                3974,
                522,
                "B",
                "C",
                "");
        paymentTask.resume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outcome is read from PaymentResultStore. The returned Intent is not used; a screen
        // left without an answer (RESULT_CANCELED) brings no outcome, and the store still holds
        // the last one.
        if (requestCode == 1808 && resultCode == Activity.RESULT_OK) {
            // The store's message is kept as the response code and its data as the JSON. Nothing
            // further happens unless the response object is non-null, so an answer without one is
            // dropped.
            PaymentResult payment = new PaymentResult();
            payment.setResult(PaymentResultStore.getResultCode());
            payment.setResponseCode(PaymentResultStore.getResultMessage());
            payment.setResponseJson(PaymentResultStore.getResultData());

            if(payment.getResponseObject() != null) {
                paymentRequest.setTransId(payment.getTransId());
                paymentRequest.setDescription(PaymentResultStore.getResultMessage());
                paymentRequest.setPaymentType("B");
                if(getActivity() != null) {
                    ((ActivityPayOptions)getActivity()).setCurrentResult(paymentRequest);
                }
                // Result 1 sets status 8 and sends the broadcast. Any other result skips both and
                // only shows the result screen.
                if(payment.getResult() == 1) {
                    // 8 marks a successful payment
                    paymentRequest.status = 8;
                    AppUtils.sendEndPayTransBroadcast(getActivity().getApplicationContext(),paymentRequest);
                    startResultActivity(paymentRequest);

                } else {

                    startResultActivity(paymentRequest);
                }
                // Runs after startResultActivity has called finish(). finish() only schedules the
                // activity's end, so getActivity() still returns it here. The thread gets the
                // store's result code.
                DoPaymentThread payThread = new DoPaymentThread(getActivity().getApplicationContext(), paymentRequest, payment.getResult());
                payThread.start();


            }

        } else if (requestCode == 1108) {
            // The CVV dialog opens whenever the scan extra is present, even when the parsed result
            // is null.
            if (data != null
                    && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data
                        .getParcelableExtra("io.card.payment.scanResult");

                if (scanResult != null) {

                    cardNumberInput.setText(scanResult.getFormattedCardNumber());
                    String expiryYr=String.valueOf(scanResult.expiryYear);
                    if(expiryYr.length()>2){
                        expiryYr=expiryYr.substring(expiryYr.length()-2,expiryYr.length());
                    }
                    // Month 3 and year 2027 give "03/27". Setting this text runs the expiry
                    // watcher, so dateValid is updated from the scanned date.
                    String expiry=String.format("%02d",scanResult.expiryMonth)+"/"+expiryYr;
                    expiryInput.setText(expiry);
                    holderInput.setText(scanResult.cardholderName);

                } else {
                    DialogUtils.showMessage(getActivity(), "Scanning credit card information have no result", false);
                }
                showCvvDialog();
            }
        } else if (requestCode == 1001) {
            if (data != null && data.getExtras() != null) {
                // This is the model.CardDetails type, not the pay.CardDetails used in
                // submitPayment. Its expiry is copied as delivered.
                my.com.zalvabex.qrpayment_collect.model.CardDetails scannedCreditcard = data.getExtras().getParcelable("card");
                cardNumberInput.setText(scannedCreditcard.cardNumber);
                expiryInput.setText(scannedCreditcard.expiry);
                holderInput.setText(scannedCreditcard.cardHolder);
                showCvvDialog();
            }
        }
    }

    private boolean hasCamera() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The request travels under "dt_traninf". The host activity is finished right after the detail
     * screen is launched.
     */
    private void startResultActivity(PaymentRequest theResults) {
        final Intent resultIntent = new Intent(getActivity(), ActivityPayResultDetail.class);
        Bundle bun = new Bundle();
        bun.putParcelable("dt_traninf", theResults);
        resultIntent.putExtras(bun);
        startActivity(resultIntent);
        finishWithResult(theResults);
    }

    /**
     * Only status 8 reports RESULT_OK to the activity that started the host. Every other status
     * reports RESULT_CANCELED.
     */
    public  void finishWithResult(PaymentRequest theResult) {
        if(theResult.status == 8) {
            getActivity().setResult(Activity.RESULT_OK);
        }else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same flow as for a grant or denial of 3974, with the dialog texts taken from resources.
        if(requestCode == 3974){
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                paymentTask.checkTransactionStatus();
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.alert));
                builder.setMessage(getResources().getString(R.string.recommend_permission_read_phone_state));
                builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {dialog.dismiss();});
                builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {requestPhonePermission(dialog, which);});
                builder.create().show();
            }
        }
    }

    private void requestPhonePermission(DialogInterface dialog, int which) {
        // Reuses 3974 and asks through the fragment, so the answer returns to the handler above.
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},3974);
    }

}

/*
 * Lets the user key in a payment amount on an on-screen digit pad and hands it on to the
 * pay-options screen. onCreate wires up the pad and reads an optional PaymentOrder from the
 * launching intent. It also attaches a TextWatcher that, after each edit, groups the whole part
 * with commas or trims a third decimal digit. Enter strips the commas, stores the value as the
 * order's BigDecimal amount and starts ActivityPayOptions for a result. That result is copied back
 * to this screen's caller, and the screen closes on RESULT_OK.
 */
package my.com.zalvabex.qrpayment_collect.directpay.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivityDirectPayAddAmount extends LocalizationActivity
        implements View.OnClickListener {

    Button enterButton;
    TextView currencyText;
    EditText amountInput;
    ImageView key0Button;
    ImageView key1Button;
    ImageView key2Button;
    ImageView key3Button;
    ImageView key4Button;
    ImageView key5Button;
    ImageView key6Button;
    ImageView key7Button;
    ImageView key8Button;
    ImageView key9Button;
    ImageView dotButton;
    ImageView backspaceButton;

    /**
     * The order passed in by the caller, or null until Enter creates a fresh one.
     */
    PaymentOrder paymentOrder;

    SharedPreferences prefs;

    ImageView imgBackBtn;
    Toolbar qrpayToolbar;
    TextView tvToolbarTitle;

    public static void configureAmountInput(EditText amountInput) {
        // don't show a keyboard
        amountInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // The field stays selectable even though no keyboard opens for it.
        amountInput.setTextIsSelectable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direcpay_addamount);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        qrpayToolbar = findViewById(R.id.apptoolbar);
        setSupportActionBar(qrpayToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // A null order is allowed here; the Enter handler creates one when needed.
        paymentOrder = getOrderFromIntent();

        imgBackBtn = qrpayToolbar.findViewById(R.id.main_toolbar_backbtn);

        imgBackBtn.setOnClickListener(view -> onBackClick(view));

        tvToolbarTitle = qrpayToolbar.findViewById(R.id.main_toolbar_title);
        tvToolbarTitle.setText(R.string.add_amount);

        prefs = AppUtils.getPrefs(getApplicationContext());

        enterButton = findViewById(R.id.btn_enter_add_amount);
        enterButton.setOnClickListener(this);

        currencyText = findViewById(R.id.directpay_addamount_currency);
        // The currency label comes from the "currency" preference and is blank when it was never
        // saved.
        currencyText.setText(prefs
                .getString("currency", ""));

        amountInput = findViewById(R.id.edt_directpay_addamount);

        Typeface digitalFont = Typeface.createFromAsset(getAssets(), "fonts/digital_7.ttf");
        amountInput.setTypeface(digitalFont);

        // Runs before the watcher is attached, so setting up the field triggers no formatting.
        configureAmountInput(amountInput);
        key0Button = findViewById(R.id.directpay_addamount_input_t9_key_0);
        key0Button.setOnClickListener(this);

        key1Button = findViewById(R.id.directpay_addamount_input_t9_key_1);
        key1Button.setOnClickListener(this);

        key2Button = findViewById(R.id.directpay_addamount_input_t9_key_2);
        key2Button.setOnClickListener(this);

        key3Button = findViewById(R.id.directpay_addamount_input_t9_key_3);
        key3Button.setOnClickListener(this);

        key4Button = findViewById(R.id.directpay_addamount_input_t9_key_4);
        key4Button.setOnClickListener(this);

        key5Button = findViewById(R.id.directpay_addamount_input_t9_key_5);
        key5Button.setOnClickListener(this);

        key6Button = findViewById(R.id.directpay_addamount_input_t9_key_6);
        key6Button.setOnClickListener(this);

        key7Button = findViewById(R.id.directpay_addamount_input_t9_key_7);
        key7Button.setOnClickListener(this);

        key8Button = findViewById(R.id.directpay_addamount_input_t9_key_8);
        key8Button.setOnClickListener(this);

        key9Button = findViewById(R.id.directpay_addamount_input_t9_key_9);
        key9Button.setOnClickListener(this);

        dotButton = findViewById(R.id.directpay_addamount_input_t9_key_dot);
        dotButton.setOnClickListener(this);

        backspaceButton = findViewById(R.id.directpay_addamount_input_t9_key_backspace);
        backspaceButton.setOnClickListener(this);

        // beforeTextChanged sees the old text and onTextChanged the new text, so after each edit
        // the dot button matches the new text.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                updateDotButton(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                updateDotButton(s);
            }

            @Override
            public void afterTextChanged(Editable amount) {
                // The watcher removes itself before its own setText and re-adds itself at the end;
                // otherwise each setText would call afterTextChanged again and recurse.
                amountInput.removeTextChangedListener(this);

                String amounttext = amountInput.getText().toString();

                Long longval;
                // Once a dot is present the grouping step is skipped, so commas already in the
                // whole part stay as they are, e.g. "1,234" plus a dot gives "1,234.".
                if (amounttext.contains(".")) {
                    // allow at most two decimal digits
                    int pointsize = amounttext.substring(amounttext.lastIndexOf('.') + 1).length();
                    // Each key press adds one character, so a third decimal digit is the only
                    // excess to undo: "12.345" becomes "12.34".
                    if (pointsize == 3) {
                        amountInput.setText(amounttext.substring(0, amounttext.length() - 1));

                    }
                } else {
                    try {
                        // Commas from the previous pass are stripped before parsing: "1,234" plus
                        // "5" is "1,2345", which parses as 12345 and shows as "12,345".
                        String originalString = amount.toString();
                        if (originalString.contains(",")) {
                            originalString = originalString.replaceAll(",", "");
                        }
                        // An empty field (after the last backspace) or more digits than a long
                        // holds throws NumberFormatException, which is caught and leaves the text
                        // unformatted.
                        longval = Long.parseLong(originalString);
                        // Locale.US fixes the grouping separator to a comma, which the Enter
                        // handler removes again.
                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        formatter.applyPattern("#,###,###,###");
                        String formattedString = formatter.format(longval);

                        //setting text after format to EditText
                        amountInput.setText(formattedString);
                        // Puts the cursor after the last character, where the next appended digit
                        // goes.
                        amountInput.setSelection(amountInput.getText().length());
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                amountInput.addTextChangedListener(this);
            }
        });
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Disabling the dot once the text holds one keeps the pad from adding a second dot.
     */
    private void updateDotButton(CharSequence s) {
        if (s.toString().contains(".")) {
            dotButton.setClickable(false);
            dotButton.setImageDrawable(dotButton.getContext().getResources()
                    .getDrawable(R.drawable.ic_num_comma_diasbled));
        } else {
            dotButton.setClickable(true);
            dotButton.setImageDrawable(dotButton.getContext().getResources()
                    .getDrawable(R.drawable.icsc_num_comma));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        // Reports RESULT_CANCELED to the screen that opened this one.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before super.attachBaseContext, because the
        // activity's resources come from that context; the language code is read from shared
        // preferences and defaults to "en".
        Context newCtx = base;

        SharedPreferences sp = newCtx.getApplicationContext()
                .getSharedPreferences("ipay88refs",
                        Context.MODE_PRIVATE);
        String lang = sp.getString("language", "en");

        newCtx = AppUtils.setAppLocale(newCtx, lang);
        super.attachBaseContext(newCtx);
    }

    @Override
    public void onClick(View v) {

        // Each digit append fires the watcher, which regroups the text.
        switch (v.getId()) {
            case R.id.directpay_addamount_input_t9_key_0:
                amountInput.append("0");
                break;
            case R.id.directpay_addamount_input_t9_key_1:
                amountInput.append("1");
                break;
            case R.id.directpay_addamount_input_t9_key_2:
                amountInput.append("2");
                break;
            case R.id.directpay_addamount_input_t9_key_3:
                amountInput.append("3");
                break;
            case R.id.directpay_addamount_input_t9_key_4:
                amountInput.append("4");
                break;
            case R.id.directpay_addamount_input_t9_key_5:
                amountInput.append("5");
                break;
            case R.id.directpay_addamount_input_t9_key_6:
                amountInput.append("6");
                break;
            case R.id.directpay_addamount_input_t9_key_7:
                amountInput.append("7");
                break;
            case R.id.directpay_addamount_input_t9_key_8:
                amountInput.append("8");
                break;
            case R.id.directpay_addamount_input_t9_key_9:
                amountInput.append("9");
                break;
            case R.id.directpay_addamount_input_t9_key_backspace:
                // Backspace rebuilds the text without its last character, and setText fires the
                // watcher: "12,345" becomes "12,34", parses as 1234 and shows "1,234". An empty
                // field is left alone.
                String addamount = amountInput.getText().toString();
                if (addamount.length() > 0) {
                    StringBuilder s = new StringBuilder(addamount);
                    s.deleteCharAt(addamount.length() - 1);
                    amountInput.setText(s.toString());
                }
                break;
            case R.id.directpay_addamount_input_t9_key_dot:
                amountInput.append(".");
                break;
            case R.id.btn_enter_add_amount:
                String enteredamount = amountInput.getText().toString();

                // A lone dot is no amount.
                if (enteredamount.length() > 0 && !enteredamount.equals(".")) {
                    // Commas are the only grouping marks here, so stripping them leaves a plain
                    // decimal such as "1234.50" for BigDecimal.
                    String clearOnly = enteredamount.replace(",", "");

                    BigDecimal amountVal = new BigDecimal(clearOnly);
                    // A screen opened without an order still gets one, holding just the amount.
                    if (paymentOrder == null) {
                        paymentOrder = new PaymentOrder();
                    }
                    paymentOrder.amount = amountVal;

                    // Enter stays disabled while pay options is open, so a second press cannot
                    // start a second payment screen; onActivityResult turns it back on unless the
                    // result is RESULT_OK.
                    enterButton.setClickable(false);
                    openPayOptions(paymentOrder);
                }
                else{
                    DialogUtils.showMessage(this,"Don't forget add amount",false);
                }


                break;
        }

    }

    /**
     * The order is put in a Bundle under "transinf", and that Bundle goes into the intent under
     * the same key, so the receiver must read the bundle extra first. Request code 6188 is what
     * onActivityResult matches.
     */
    private void openPayOptions(PaymentOrder paymentOrder) {
        Intent paymentIntent = new Intent(getApplicationContext(), ActivityPayOptions.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("transinf", paymentOrder);

        paymentIntent.putExtra("transinf", bundle);

        startActivityForResult(paymentIntent, 6188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6188) {
            // The pay-options result code is forwarded so that this screen's own caller sees
            // whether payment completed.
            this.setResult(resultCode);
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                // Back here unpaid: Enter opens the pay options again.
                enterButton.setClickable(true);
            }
        }
    }


    /**
     * Expects the order as a Parcelable under "dpayorder" inside a bundle extra that is also named
     * "dpayorder"; if either is missing, the result is null.
     */
    private PaymentOrder getOrderFromIntent() {
        PaymentOrder paymentOrder = null;

        Intent intent = getIntent();
        Bundle extras = intent.getBundleExtra("dpayorder");
        if (extras != null) {
            if (extras.containsKey("dpayorder"))
                paymentOrder = extras.getParcelable("dpayorder");
        }
        return paymentOrder;
    }
}

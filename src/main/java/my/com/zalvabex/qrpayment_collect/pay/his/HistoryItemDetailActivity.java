/*
 * Displays one past payment from the history and lets a successful one be voided.
 * attachBaseContext applies the saved language before any view is built. onCreate reads the
 * PaymentRequest from the intent, fills the detail fields and hides the void button unless the
 * status is 8. Void marks this screen RESULT_OK and starts RefundActivity for a result; a
 * RESULT_OK answer from it closes this screen as well.
 */
package my.com.zalvabex.qrpayment_collect.pay.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.refund.RefundActivity;
import my.com.zalvabex.qrpayment_collect.ui.DateFormatUtil;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

/**
 * Shows one payment of the history, passed in under "hisinf". A successful payment (status 8) can
 * be voided: the void button opens RefundActivity with the payment under "refund".
 */
public class HistoryItemDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Whether voiding is guarded by the PIN. The dashboard sets it from the remote "pin" setting;
     * the account screen offers the change-PIN button only while it is set.
     */
    public static boolean useVoidPin = false;

    /**
     * Request code that onActivityResult uses to recognise RefundActivity's answer.
     */
    private static final int REQUEST_REFUND = 1;

    /**
     * The payment shown. onCreate finishes the screen when it is missing, so the click handlers
     * can take it as non-null.
     */
    private PaymentRequest hisInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_item_detail);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("hisinf")) {
            // Read only when the key is present; a missing key leaves hisInfo null, and the check
            // below then ends the screen.
            hisInfo = extras.getParcelable("hisinf");
        }
        // Without the payment there is nothing to show.
        if (hisInfo == null) {
            finish();
            return;
        }

        findViewById(R.id.main_toolbar_backbtn).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_his_detail_refno)).setText(hisInfo.getRefNo());
        ((TextView) findViewById(R.id.tv_his_detail_proddesc)).setText(hisInfo.getProdDesc());
        ((TextView) findViewById(R.id.tv_his_detail_transid)).setText(hisInfo.getTransId());
        // The history passes the payment day ("yyyy-MM-dd") as payment date.
        ((TextView) findViewById(R.id.tv_his_detail_date)).setText(DateFormatUtil.formatDate(hisInfo.getPaymentDate()));
        // Shown only when present, as the currency, a space and the amount rounded half up to two
        // places: 12.345 shows as 12.35 and 7 as 7.00.
        if (hisInfo.getAmount() != null) {
            ((TextView) findViewById(R.id.tv_his_detail_amount)).setText(hisInfo.getCurrency() + " " + hisInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        ((TextView) findViewById(R.id.tv_his_detail_status)).setText(getStatusCaption(hisInfo));

        // The listener is always attached, and the button is then hidden for any status other than
        // 8, so only successful payments offer a void.
        Button voidButton = findViewById(R.id.btn_his_detail_void);
        voidButton.setOnClickListener(this);
        if (hisInfo.status != 8) {
            voidButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the saved language from the app's shared preferences, defaulting to "en", and
        // wraps the base context in that locale before the activity attaches to it, so every
        // resource the screen loads uses that locale.
        String lang = newBase.getApplicationContext().getSharedPreferences("ipay88refs", 0).getString("language", "en");
        Context context = AppUtils.setAppLocale(newBase, lang);
        super.attachBaseContext(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_toolbar_backbtn) {
            finish();
        } else if (id == R.id.btn_his_detail_void) {
            Intent refundIntent = new Intent(this, RefundActivity.class);
            refundIntent.putExtra("refund", hisInfo);
            // The history reloads when this screen closes with RESULT_OK, so a voided payment
            // shows its new status there.
            setResult(RESULT_OK);
            startActivityForResult(refundIntent, REQUEST_REFUND);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The void has been answered: back to the history, which reloads.
        if (requestCode == REQUEST_REFUND && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * The same status rules as the history row (PayHistoryAdapter): change them together.
     */
    private static String getStatusCaption(PaymentRequest payment) {
        // Status 8 gives Success; 7, or 10 with void status 0 or 9999, gives Void; 22 gives Pre
        // auth; 23 gives Released. For example, status 10 with void status 5 falls through to
        // Fail.
        int status = payment.status;
        int voidCode = payment.getVoidStatus();

        if (status == 8) {
            return "Success";
        } else if (status == 7 || (status == 10 && voidCode == 0) || (status == 10 && voidCode == 9999)) {
            return "Void";
        } else if (status == 22) {
            return "Pre auth";
        } else if (status == 23) {
            return "Released";
        }
        return "Fail";
    }
}

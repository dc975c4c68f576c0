/*
 * Shows a payment QR code and waits for a pushed payment result that matches this screen's
 * reference number. onCreate reads the QR code, payment type and reference number from the
 * launching intent's extras. It then creates the presenter, which attaches itself, and asks it to
 * load the code, which arrives back as showQrCode. While the activity is resumed, a local
 * broadcast receiver turns a matching PaymentResult into a PaymentRequest. It passes that request
 * to the result detail screen and finishes with RESULT_OK.
 */
package my.com.zalvabex.qrpayment_collect.ui.qr_code;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.PaymentResult;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayResultDetail;
import my.com.zalvabex.qrpayment_collect.ui.qr_code.contract.QrCodeContract;
import my.com.zalvabex.qrpayment_collect.ui.qr_code.presenter.QrCodePresenter;
import my.com.zalvabex.qrpayment_collect.util.DateUtils;

import static com.google.common.base.Preconditions.checkNotNull;

public class QrCodeActivity extends AppCompatActivity implements QrCodeContract.QrCodeView {

    @BindView(R.id.qr_code_img)
    ImageView qrCodeImg;
    @BindView(R.id.main_toolbar_title)
    TextView mainToolbarTitle;
    @BindView(R.id.main_toolbar_backbtn)
    ImageButton mainToolbarBackbtn;
    @BindView(R.id.payment_type_tv)
    TextView paymentTypeTv;
    @BindView(R.id.progress)
    ProgressBar progress;

    private QrCodePresenter presenter;
    /**
     * Image source handed to Glide; it stays empty until onCreate reads it from the extras.
     */
    private String qrCode = "";
    private String payType;
    /**
     * Reference number that an incoming payment must match, ignoring case, before the receiver
     * acts on it.
     */
    private String refNo;

    /**
     * Called from the presenter's constructor; the cast fails for anything other than a
     * QrCodePresenter, and setPresenter rejects null.
     */
    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((QrCodePresenter) presenter);
    }

    /**
     * Sends the built request to the detail screen under the key dt_traninf, reports RESULT_OK to
     * the caller and finishes, so going back skips this QR screen.
     */
    private void showPaymentResult(PaymentRequest result){
        Intent intent = new Intent(getApplicationContext(), ActivityPayResultDetail.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("dt_traninf", result);
        intent.putExtras(bundle);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        ButterKnife.bind(this);
        // The presenter registers itself through attachPresenter
        new QrCodePresenter(this);
        // The extras must be read before loadQrCode below, because showQrCode loads whatever
        // qrCode holds at that moment.
        qrCode = getIntent().getExtras().getString("key_qr_code");
        payType = getIntent().getExtras().getString("key_pay_type");
        refNo = getIntent().getExtras().getString("key_ref_no");
        presenter.loadQrCode();
        paymentTypeTv.setText(payType);
        mainToolbarTitle.setText(R.string.app_name);
    }

    /**
     * Active only between onResume and onPause; a null result, or one carrying another reference
     * number, is dropped without building a request.
     */
    BroadcastReceiver paymentReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PaymentResult data =intent.getExtras().getParcelable("firebase_object");
            if(data!=null && data.refNo.equalsIgnoreCase(refNo)){
                PaymentRequest request =new PaymentRequest();
                request.setTransId(data.transId);
                Date date =new Date();
                // paymentDate is treated as seconds and scaled to milliseconds in long arithmetic,
                // e.g. 1700000000 becomes 1700000000000.
                date.setTime(data.paymentDate*1000L);
                String paymentDate ="";
                try {
                    // If formatting fails, the stack trace is printed and the request keeps the
                    // empty date string.
                    paymentDate =DateUtils.formatDateOrThrow(date,"yyyy/MM/dd HH:mm:ss");
                }catch(Exception e){
                    e.printStackTrace();
                }
                request.setPaymentDate(paymentDate);

                // amount is kept as BigDecimal with two decimals
                DecimalFormat usFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                // Locale.US makes the decimal point the separator whatever the device locale, and
                // the pattern forces exactly two fraction digits.
                usFormat.applyPattern("#0.00");

                try {
                    // Parsing and then reformatting normalises the text, e.g. "12.5" parses to
                    // 12.5 and formats to "12.50", giving a BigDecimal with scale 2; unparseable
                    // text such as "abc" reaches the catch and becomes zero.
                    Number parsedAmount = usFormat.parse(data.amount);
                    request.setAmount(new BigDecimal(usFormat.format(parsedAmount)));
                }catch (ParseException e){
                    request.setAmount(BigDecimal.valueOf(0));
                }
                request.setCurrency(data.currency);
                request.setRefNo(data.refNo);
                // The payment id travels to the detail screen in the responseCode field.
                request.responseCode = data.paymentId;
                request.setProdDesc(data.prodDesc);
                request.status = data.status;
                request.setDiscount(data.discount);
                showPaymentResult(request);
            }
        }
    };

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause means a push that arrives while the screen
        // is in the background is not delivered to this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentReceiver,new IntentFilter("my.com.cytania.ACTION_PUSH_FIREBASE"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentReceiver);
        super.onPause();
    }

    public void setPresenter(QrCodePresenter presenter) {
        // checkNotNull throws NullPointerException for a null presenter instead of storing it.
        this.presenter = checkNotNull(presenter);
    }

    @OnClick(R.id.main_toolbar_backbtn)
    void backPress() {
        onBackPressed();
    }

    @Override
    public void showQrCode() {
           // Glide loads the qrCode string into the image view without animation; the progress bar
           // is hidden only once the image is ready, so it stays visible after a failed load.
           Glide.with(this).load(qrCode).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
               @Override
               public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                   progress.setVisibility(View.GONE);
                   // Returning false lets Glide go on and set the image on the target itself.
                   return false;
               }

               @Override
               public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                   // Returning false leaves the failure to Glide's default handling.
                   return false;
               }
           }).into(qrCodeImg);



    }
}

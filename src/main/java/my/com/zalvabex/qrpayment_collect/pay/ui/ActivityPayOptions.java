/*
 * Lets the user choose how to take payment for one order, then reports the outcome to the calling
 * screen. onCreate reads the order from the intent and posts a request for the merchant's payment
 * methods. The reply is parsed into a map keyed by method id, and each group of ids that is
 * present adds one tab (credit card, eWallet, UserScan, cash) to a ViewPager, but only when the
 * application's current tab mode is 1. Results arrive through the listener callbacks
 * onPaymentResult and onShowResultDetail, and finishWithResult turns status 8 into RESULT_OK and
 * any other status into RESULT_CANCELED.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.error.ErrorDialogLauncher;
import my.com.zalvabex.qrpayment_collect.model.PaymentMethod;
import my.com.zalvabex.qrpayment_collect.model.PaymentMethodResponse;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.ui.PaymentSelectionFragment;
import my.com.zalvabex.qrpayment_collect.ui.userscan.UserScanFragment;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

public class ActivityPayOptions extends LocalizationActivity implements
        ResultDialogFragment.ResultDialogListener,PaymentSelectionFragment.SelectionListener {
    ViewPager viewPager;
    TabLayout tabLayout;
    ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * tabTypes and tabIcons grow together, one entry per tab added in parsePaymentMethods;
     * setupTabIcons uses only the size of tabTypes and the entries of tabIcons.
     */
    ArrayList<Integer> tabTypes = new ArrayList<Integer>();
    ArrayList<Integer> tabIcons = new ArrayList<Integer>();
    /**
     * Set from the application's current tab in onResume; tabs are added only when it is 1, and it
     * stays 0 until onResume runs.
     */
    private int optionsMode;
    /**
     * The order handed to every payment fragment; it stays null if the intent does not carry it
     * (see readTransInfoFromIntent).
     */
    public my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder transInfo;
    public static final String TAG = "ActivityPayOptions";
    private int[] tabIconResIds = new int[] {
            R.drawable.ic_tab_payoption_cash,
            R.drawable.ic_tab_payoption_credit,
            R.drawable.ic_tab_payoption_ewallet,
            R.drawable.ic_tab_payoption_qrcode
    };
    /**
     * Raw map from payment method id to PaymentMethod, rebuilt on each reply; the tab checks look
     * up Integer keys, so an id matches only if paymentMethodId boxes to Integer.
     */
    public HashMap methodsById;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);
        readTransInfoFromIntent();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        tabLayout = findViewById(R.id.payoption_tabs);
        viewPager = findViewById(R.id.payoption_viewpager);
        // Queues the methods request. Volley delivers its reply on the main thread, so the reply
        // is handled only after onCreate returns, and gson below is already set when
        // parsePaymentMethods uses it.
        initPaymentMethods();
        GsonBuilder builder = new GsonBuilder();
        // This date pattern applies only to Date fields in the parsed JSON.
        builder.setDateFormat("M/d/yy hh:mm a");
        this.gson = builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        IPay88QRPayApplication app = (IPay88QRPayApplication) getApplication();
        this.optionsMode = app.getCurrentTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the saved language, defaulting to en, and wraps the base context in that locale
        // before the activity attaches, so its resources load in that language.
        String lang = newBase.getApplicationContext().getSharedPreferences("ipay88refs", 0).getString("language", "en");
        Context context = AppUtils.setAppLocale(newBase, lang);
        super.attachBaseContext(context);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1281 the screen closes only when the returned value extra is 1; a missing
        // extra defaults to 2 and leaves the screen open.
        if (1281 == requestCode && resultCode == Activity.RESULT_OK){
            int value = data.getIntExtra("value", 2);
            if(value == 1){
                finish();
            }
        }

        // For the UserScan request the result code is passed on to this screen's caller, and a
        // successful result also closes this screen.
        if(requestCode == UserScanFragment.Companion.getRequestCode()){
            setResult(resultCode);
            if(resultCode == Activity.RESULT_OK)
                finish();
        }
    }

    private void initPaymentMethods() {

        requestPaymentMethods();
    }

    private void requestPaymentMethods() {
        progressDialog.show();
        // Missing preferences give empty strings, so the parameter can be as bare as two pipes.
        prefs = getSharedPreferences("ipay88refs", MODE_PRIVATE);
        String auth = prefs.getString("authentication","");
        String account = prefs.getString("curr_accname", "");
        String merchantCode = prefs.getString("merchantcode","");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/MobilePayApi/QrPayment/GetMcPaymentMethod",
                response -> parsePaymentMethods(response),
                error -> onVolleyError(error)){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the form body; the three values are joined
                // with pipes, in this order, into the single field m.
                String requestParam = auth + "|" + account + "|" + merchantCode;

                params.put("m", requestParam );
                return params;
            }
        };

        // A 20 second timeout and zero retries, so a slow server produces one onVolleyError call
        // rather than repeated posts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);
    }


    private void onVolleyError(VolleyError error) {
        // A failed request builds no tabs, so the loading dialog only has to close.
        if (!isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private void parsePaymentMethods(String jsonResponse) {
        PaymentMethodResponse paymentMsg = null;

        try {
            // Malformed or wrongly shaped JSON is caught below and leaves paymentMsg null, which
            // the null check after the dialog closes turns into an early return.
            paymentMsg = gson.fromJson(jsonResponse,PaymentMethodResponse.class);
            Log.d("Payments List", new Gson().toJson(paymentMsg));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        // The loading dialog closes for every reply that reaches this method, even one that builds
        // no tabs.
        if (!isFinishing()){
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }

        // An error reply (for example, signed in on another device) carries no Data.
        if (paymentMsg == null || paymentMsg.paymentMethods == null) {
            return;
        }

        ArrayList<PaymentMethod> paymentMethods = paymentMsg.paymentMethods;

        // Keyed by paymentMethodId; if the reply repeats an id, the later method replaces the
        // earlier one.
        methodsById = new HashMap();
        for (PaymentMethod payMethod : paymentMethods) {
            methodsById.put(payMethod.paymentMethodId, payMethod);
        }

        PayOptionsPagerAdapter pagerAdapter = new PayOptionsPagerAdapter(getSupportFragmentManager());

        // Groups are checked in a fixed order: credit card, eWallet, UserScan, cash. tabTypes and
        // tabIcons are appended with each tab added, in that same order, and setupTabIcons pairs
        // them with tab positions by index.
        if (methodsById.containsKey(2)) {
            Fragment paymentFragment = null;
            // Credit card is offered when id 2 is present, and the fragment receives the order
            // through withOrder.
            if (this.optionsMode == 1) {
                paymentFragment = new CreditCardPaymentFragment().withOrder(this.transInfo);
                pagerAdapter.addTab(paymentFragment, "Credit Card");
                tabTypes.add(1);
                tabIcons.add(R.drawable.ic_tab_payoption_credit);
            }
        }

        // Any one of these twelve ids adds a single eWallet tab, and the fragment receives the
        // whole map, not just the ids that matched.
        if (methodsById.containsKey(234) ||
                methodsById.containsKey(343) ||
                methodsById.containsKey(329) ||
                methodsById.containsKey(338) ||
                methodsById.containsKey(520) ||
                methodsById.containsKey(305) ||
                methodsById.containsKey(243) ||
                methodsById.containsKey(354) ||
                methodsById.containsKey(320) ||
                methodsById.containsKey(373) ||
                methodsById.containsKey(336) ||
                methodsById.containsKey(85)) {
            Fragment paymentFragment = null;
            if (this.optionsMode == 1) {
                Log.d("ids", new Gson().toJson(methodsById));
                paymentFragment = FragmentPayOptionEWallet.newInstance(this.transInfo, methodsById);
                pagerAdapter.addTab(paymentFragment, "eWallet");
                tabTypes.add(2);
                tabIcons.add(R.drawable.ic_tab_payoption_ewallet);
            }
        }

        // Any one of these fifteen ids adds a single UserScan tab. Icon and type are appended in
        // the reverse order here, but each list still gets exactly one entry per tab.
        if (methodsById.containsKey(233) ||
                methodsById.containsKey(327) ||
                methodsById.containsKey(289) ||
                methodsById.containsKey(345) ||
                methodsById.containsKey(328) ||
                methodsById.containsKey(521) ||
                methodsById.containsKey(337) ||
                methodsById.containsKey(339) ||
                methodsById.containsKey(317) ||
                methodsById.containsKey(59) ||
                methodsById.containsKey(58) ||
                methodsById.containsKey(347) ||
                methodsById.containsKey(2343) ||
                methodsById.containsKey(291) ||
                methodsById.containsKey(84)) {
            Fragment paymentFragment = null;
            if (this.optionsMode == 1) {
                Log.d("idss", new Gson().toJson(methodsById));
                paymentFragment = UserScanFragment.Companion.newInstance(this.transInfo, methodsById);
                pagerAdapter.addTab(paymentFragment,"UserScan");
                tabIcons.add(R.drawable.ic_tab_payoption_qrcode);
                tabTypes.add(3);
            }
        }

        // Cash (id 6, the channel CashPaymentFragment pays with).
        if (methodsById.containsKey(6)) {
            Fragment paymentFragment = null;
            if (this.optionsMode == 1) {
                paymentFragment = new CashPaymentFragment();
                Bundle args = new Bundle();
                // Unlike the other tabs, cash receives the order as a Parcelable argument under
                // direct_pay_order.
                args.putParcelable("direct_pay_order", this.transInfo);
                paymentFragment.setArguments(args);
                pagerAdapter.addTab(paymentFragment, "Cash");
                tabTypes.add(0);
                tabIcons.add(R.drawable.ic_tab_payoption_cash);
            }
        }


        // Order matters here. The adapter must be set before setupWithViewPager builds one tab per
        // page from getPageTitle, and the icons come after it because that call recreates the
        // tabs.
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();

    }

    private void setupTabIcons() {
        // Example: if only ids 2 and 6 are present, the pages are Credit Card then Cash, tabIcons
        // holds the credit icon then the cash icon, and tabs 0 and 1 take those icons by index.
        for (int i = 0; i < tabTypes.size(); i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons.get(i));
        }
    }

    /**
     * A fixed list of pages built before the adapter is attached; fragments and titles stay in
     * step because addTab appends to both. FragmentPagerAdapter calls getItem only for a page it
     * has not created yet.
     */
    private class PayOptionsPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PayOptionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addTab(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    private void readTransInfoFromIntent() {
        // The order sits under the same key twice: a Bundle extra named transinf holding a
        // Parcelable also named transinf. If either is missing, transInfo stays null.
        Bundle extras = getIntent().getBundleExtra("transinf");
        if (extras!=null){
            if (extras.containsKey("transinf")){
                this.transInfo = extras.getParcelable("transinf");
            }
        }
    }


    /**
     * Hands the result to ActivityPayResultDetail under dt_traninf, the key that screen reads,
     * then closes this screen with the matching result code.
     */
    private void startResultDetail(PaymentRequest result){

        Intent detailIntent = new Intent(getApplicationContext(), ActivityPayResultDetail.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("dt_traninf", result);

        detailIntent.putExtras(bundle);
        startActivity(detailIntent);
        finishWithResult(result);
    }

    /**
     * The latest result from onPaymentResult; it stays null until the first callback.
     */
    public PaymentRequest currentResult;
    public PaymentRequest getCurrentResult(){
        return this.currentResult;
    }

    public void setCurrentResult(PaymentRequest result){
        this.currentResult = result;
    }

    public void finishWithResult(PaymentRequest result){
        // Only status 8 counts as success for the caller.
        if (result.status == 8) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        // The result must be set before the screen finishes, which is when it goes to the caller.
        if (this.currentResult != null) {
            finishWithResult(currentResult);
        }
        super.onBackPressed();


    }

    @Override
    public void onPaymentResult(PaymentRequest data) {
        setCurrentResult(data);
    }

    @Override
    public void onShowResultDetail() {
        // Needs an earlier onPaymentResult, because currentResult is dereferenced here. Pay mode
        // -4 opens the error screen with code 2 instead of the detail screen, and this screen
        // stays open.
        if(this.currentResult.getPayMode() == -4){
            ErrorDialogLauncher.startErrorActivity(getApplicationContext(), 2);
        }else {
            startResultDetail(this.currentResult);
        }
    }


    @Override
    public void onResultDismissed() {
        // Closes without setting a result here, so the caller gets the last result set, or
        // RESULT_CANCELED if none was set.
        finish();
    }
}

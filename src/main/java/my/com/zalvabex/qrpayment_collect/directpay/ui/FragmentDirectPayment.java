/*
 * A screen that collects a direct-payment order. Each time it resumes, it asks the server for a
 * reference number and shows it in a field. Its next button packs the inputs into a PaymentOrder
 * and hands them to ActivityDirectPayAddAmount. The host activity must implement FragmentCallback,
 * because onAttach casts the context to it; it is told through onViewReady once the view exists.
 * ButterKnife binds the views in onCreateView and unbinds them in onDestroyView, so the view
 * fields are null outside that window, and the reference-number reply checks for this before
 * writing.
 */
package my.com.zalvabex.qrpayment_collect.directpay.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.error.ErrorDialogLauncher;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDirectPayment extends Fragment {

    private FragmentCallback listener;

    @BindView(R.id.edt_directpay_refno)
    EditText mRefNoEdt;
    @BindView(R.id.edt_directpay_prodservice)
    EditText mProductServiceEdt;
    @BindView(R.id.edt_directpay_remark)
    EditText mRemarkEdt;
    @BindView(R.id.btn_directpay_next)
    Button mDirectPayNextBtn;
    @BindView(R.id.edt_directpay_email)
    EditText mEdtDirectpayEmail;
    @BindView(R.id.cordinator)
    CoordinatorLayout mCoordinator;

    /**
     * Returned by ButterKnife.bind; onDestroyView calls unbind on it, which nulls every bound view
     * field.
     */
    Unbinder unbinder;

    public FragmentDirectPayment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments bundle, so the fragment needs nothing restored from arguments.
     */
    public static FragmentDirectPayment newInstance() {
        FragmentDirectPayment fragmentDirectPayment = new FragmentDirectPayment();
        return fragmentDirectPayment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement
        // FragmentCallback.
        listener = (FragmentCallback) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_direct_payment, container, false);

        // Fills the @BindView fields from the inflated view and wires the next button's click to
        // onPayNextClick.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding, so the host is notified only once the view fields are set.
        listener.onViewReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so each return to this screen sends a fresh
        // request and overwrites the reference field.
        requestRefNo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; a reply arriving after this finds mRefNoEdt null, which
        // handleRefNoResponse checks before writing.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_directpay_next)
    public void onPayNextClick() {
        // Hides the keyboard first; hideKeyboard returns without effect when nothing has focus.
        AppUtils.hideKeyboard(getActivity());

        String productService = mProductServiceEdt.getText().toString();
        String remarks = mRemarkEdt.getText().toString();
        String email = mEdtDirectpayEmail.getText().toString();

        // Only the product or service field is required; an empty reference number, remarks or
        // email still pass. Whitespace-only text counts as filled, since the length is not
        // trimmed.
        if (productService.length() > 0) {

            PaymentOrder dPayOrder = new PaymentOrder();
            // The order fields are filled as written: the reference number into merchantCode,
            // product or service into orderId, remarks into currency, and the email text into
            // productName.
            dPayOrder.merchantCode = mRefNoEdt.getText().toString();
            dPayOrder.orderId = productService;
            dPayOrder.currency = remarks;
            dPayOrder.productName = mEdtDirectpayEmail.getText().toString();

            Intent intent = new Intent(getActivity(), ActivityDirectPayAddAmount.class);
            Bundle bundle = new Bundle();
            // The order is put in a Bundle under "dpayorder", and that Bundle is added as an extra
            // under the same key, so the receiver must read the bundle extra first and then the
            // parcelable.
            bundle.putParcelable("dpayorder", dPayOrder);
            intent.putExtra("dpayorder", bundle);
            getActivity().startActivity(intent);
            getActivity().getFragmentManager().popBackStack();
            // Finishes the host activity after starting the next one, so going back from the
            // amount screen does not return here.
            getActivity().finish();

        } else {
            // Lifts the snackbar 50 pixels above its default bottom margin, with no horizontal
            // shift.
            showSnackbarWithMargin(Snackbar.make
                            (mCoordinator, getString(R.string.require_filed),
                                    Snackbar.LENGTH_LONG),
                    0,
                    50);
        }
    }


    /**
     * Adds the offsets to the snackbar's current margins and then shows it; leftMarginHorizontal
     * is added to both the left and right margins. The cast assumes the snackbar was made on a
     * CoordinatorLayout, as onPayNextClick does.
     */
    public void showSnackbarWithMargin(Snackbar snackbar, int leftMarginHorizontal, int bottomMarginVertical) {
        View snackbarView = snackbar.getView();

        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        params.setMargins(params.leftMargin + leftMarginHorizontal,
                params.topMargin,
                params.rightMargin + leftMarginHorizontal,
                params.bottomMargin + bottomMarginVertical);

        snackbarView.setLayoutParams(params);
        snackbar.show();
    }


    /**
     * Posts the saved account name and authentication value to get a reference number, behind a
     * progress dialog that one of the two callbacks dismisses.
     */
    private void requestRefNo() {
        SharedPreferences sp = AppUtils.getPrefs(getActivity());
        RequestQueue queue = VolleySingleton.getInstance(getActivity())
                .getRequestQueue();
        // Empties the whole shared Volley cache, not just this request's entry, before sending.
        queue.getCache().clear();

        final ProgressDialog mProDialog = new ProgressDialog(getActivity());
        mProDialog.setMessage("Initializing transaction ...");
        // Not cancelable, so the user waits until the reply or error handler closes it.
        mProDialog.setCancelable(false);
        mProDialog.show();

        StringRequest getRefNoReq = new StringRequest(Request.Method.POST
                , "https://qrsvr.example/MobilePayApi/DirectPay/DirectPayCreateRefNo",
                response -> handleRefNoResponse(mProDialog, response),
                error -> handleRefNoError(mProDialog, error))

        {

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // Missing preference values are sent as empty strings rather than left out.
                params.put("UserName", sp.getString("curr_accname", ""));
                params.put("Authentication", sp.getString("authentication", ""));
                return params;
            }

        };

        // A 50000 ms timeout with 0 retries means a single attempt, and a timeout goes straight to
        // handleRefNoError.
        getRefNoReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Together with the cache clear above, this keeps replies out of the cache, so each resume
        // reaches the server.
        getRefNoReq.setShouldCache(false);
        queue.add(getRefNoReq);
    }

    /**
     * Expects JSON holding both ErrorCode and Data. Code 0 writes Data into the reference field,
     * -101 opens the error activity with code 2, and any other code, or a reply missing either
     * key, is ignored without a message. Example: {"ErrorCode":0,"Data":"X"} sets the field to X.
     * An empty reply or JSON that fails to parse shows a message instead.
     */
    private void handleRefNoResponse(final ProgressDialog progressDialog, String response) {
        if (response != null && response.length() > 0) {
            try {
                JSONObject obj = new JSONObject(response);

                if (obj.has("ErrorCode") && obj.has("Data")) {
                    int errorCode = obj.getInt("ErrorCode");

                    switch (errorCode) {
                        case 0: //success
                            String refNo = obj.getString("Data");

                            // The view may have been unbound by the time the reply arrives.
                            if (mRefNoEdt != null) {
                                mRefNoEdt.setText(refNo);
                            }
                            break;

                        case -101:
                            ErrorDialogLauncher.startErrorActivity(getActivity(), 2);
                            break;

                        default:
                            break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

                DialogUtils.showMessage(getActivity(),
                        "Couldn't parse server's message, try to open again.", true);
            }
        } else {
            DialogUtils.showMessage(getActivity(),
                    "Couldn't create RefNo for transaction, try to open again.", true);
        }

        // Also reached after the message dialogs above, so the progress dialog closes on failed
        // replies too.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissDialog(progressDialog);
        }
    }


    /**
     * Any Volley failure, including the single timeout, lands here; the error detail is not shown
     * to the user.
     */
    private void handleRefNoError(final ProgressDialog progressDialog, VolleyError error) {
        dismissDialog(progressDialog);
        DialogUtils.showMessage(getActivity(),
                "Couldn't create RefNo for transaction, try to open again.", true);
    }

    /**
     * Does nothing for a null dialog or one that is no longer showing.
     */
    private void dismissDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Asks a remote service to reset the password tied to an e-mail address and reports the outcome in
 * an alert. onCreate binds the button and e-mail field. A click with a non-empty address starts a
 * ResetPasswordTask, which posts the address with Volley and shows a progress dialog. The response
 * or error callback closes the progress dialog and calls showResultDialog. Pressing the dialog's
 * button ends the activity only when the code was 0.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and the action-bar up arrow, which just finishes the activity.
 */
public class ActivityResetPasswordRequest extends AppCompatActivity implements View.OnClickListener {

    ActionBar actionBar;

    @BindView(R.id.request_newpasswd_button)
    Button mSendRequestBtn;

    @BindView(R.id.request_newpasswd_email)
    EditText mEditTextEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_passwd_request);
        ButterKnife.bind(this);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.request_new_password));

        }
        // The window title is set as well as the action-bar title, so the text appears even when
        // there is no action bar.
        setTitle(getResources().getString(R.string.request_new_password));

        mSendRequestBtn.setOnClickListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.request_newpasswd_button:
                String email = mEditTextEmail.getText().toString();
                // An empty address silently does nothing: no request, no message.
                if (email.length() > 0) {
                    new ResetPasswordTask(this, email).sendRequest();
                }
                break;

        }

    }


    private void showResultDialog(int resultCode, String alertMsg) {

        // Unlike the registration screen, this alert can be cancelled. Cancelling it skips
        // onDialogClosed, so the screen stays open even after a success.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> onDialogClosed(resultCode, dialog, which));
        builder.setMessage(alertMsg);
        builder.create().show();

    }

    private void onDialogClosed(int resultCode, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only success, code 0, closes the screen.
        if (resultCode == 0) {
            finish();
        }
    }


    /**
     * A new task is made per click. It keeps the e-mail for getParams and owns the progress dialog
     * shown while the request runs.
     */
    private class ResetPasswordTask {
        RequestQueue requestQueue;
        StringRequest request;
        String url, email;
        ProgressDialog progressDialog;
        Context context;

        ResetPasswordTask(Context context, String email) {
            this.context = context;
            this.email = email;
            requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
            url = "https://qrsvr.payserver.example/MobilePayApi/QrPayment/RequestResetPassword";
            progressDialog = new ProgressDialog(ActivityResetPasswordRequest.this);
            // The progress dialog is set up here but shown only in sendRequest; it cannot be
            // cancelled by the user.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.sending_change_passwd_request));
        }

        void sendRequest() {
            progressDialog.show();

            request = new StringRequest(Request.Method.POST, url
                    , response -> onResetResponse(response)
                    , error -> onResetError(error)) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The address is sent as a single form field, read when Volley builds the POST
                    // body.
                    params.put("eMailReset", email);
                    return params;
                }
            };

            // The request is sent once, with no retries. After 20000 ms without an answer, Volley
            // reports an error to onResetError.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);


        }

        private void onResetResponse(String result) {
            // An empty or null body just closes the progress dialog, with no message to the user.
            if (result != null && result.length() > 0) {

                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("ErrorCode")) {
                        // ErrorCode is compared as text, so "0" means success and "-12" means the
                        // address matches no account.
                        String errCode = json.getString("ErrorCode");

                        // -12: the e-mail does not belong to any account
                        if (errCode.equals(String.valueOf(0))) {
                            showResultDialog(0, getResources().getString(R.string.resetting_passwd_success));
                        } else if (errCode.equals(String.valueOf(-12))) {
                            showResultDialog(-12, getResources().getString(R.string.email_not_correspond_anyaccount));
                        } else {
                            showResultDialog(-999, getResources().getString(R.string.resetting_passwd_failed));
                        }

                    } else {
                        // A reply without ErrorCode is treated as a failure.
                        showResultDialog(-999, getResources().getString(R.string.resetting_passwd_failed));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged. The user sees no message,
                    // though finally still closes the progress dialog.
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }


            } else {
                progressDialog.dismiss();
            }

        }

        private void onResetError(VolleyError error) {
            // Every Volley error, whether a timeout, no connection or an error status, gets the
            // same failure message.
            showResultDialog(-999, getResources().getString(R.string.resetting_passwd_failed));
            progressDialog.dismiss();
        }

    }


}

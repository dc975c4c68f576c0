/*
 * Shows a form for changing the current account's password and sends the change to a server. A
 * click on the send button calls AppUtils.hideKeyboard and checks that all three fields are filled
 * and that the new password matches its confirmation. It then builds a JSON body from the stored
 * user name, the authentication value and both passwords, starts ChangePasswordTask and clears the
 * fields at once. The task shows a progress dialog and queues a Volley POST. Its callbacks dismiss
 * that dialog and pass the parsed reply, or null on error, to handleChangeResponse, which picks
 * the alert to show.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, NavigationCallback {

    /**
     * Set in bindViews and null until onViewCreated has run, so onClick and validateInputs depend
     * on that order.
     */
    Button sendButton;
    EditText oldPasswordInput;
    EditText newPasswordInput;
    EditText confirmPasswordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_passwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Finds the send button and the three password fields in the inflated layout, and sends the
     * button's clicks to onClick.
     */
    private void bindViews(View view) {
        sendButton = view.findViewById(R.id.change_passwd_send_button);
        sendButton.setOnClickListener(this);

        oldPasswordInput = view.findViewById(R.id.change_passwd_oldpass);
        newPasswordInput = view.findViewById(R.id.change_passwd_newpass);
        confirmPasswordInput = view.findViewById(R.id.change_passwd_confirm_newpass);
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own alert. Blank fields
     * are reported before a mismatch, so an empty new field and an empty confirm field give the
     * fill-all message, not the mismatch one. Returns true only when all three fields are
     * non-empty and new equals confirm exactly, with case and spaces counting.
     */
    private boolean validateInputs() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty() ||
                oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.need_fill_all_info));
            builder.setPositiveButton(getResources().getString(R.string.yes), (di, i) -> ChangePasswordFragment.this.onEmptyFieldsOk(di, i));
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.pass_and_confirm_not_match));
            builder.setPositiveButton(getResources().getString(R.string.yes), (di, i) -> ChangePasswordFragment.this.onMismatchOk(di, i));
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }

        return true;
    }

    /**
     * Dismiss-only handlers, static because they use nothing from the fragment.
     */
    private static void onEmptyFieldsOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onMismatchOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        try {
            if (id == R.id.change_passwd_send_button) {
                AppUtils.hideKeyboard(getActivity());

                if (validateInputs()) {
                    // send the change password request
                    String oldPassword = oldPasswordInput.getText().toString();
                    String newPassword = newPasswordInput.getText().toString();

                    // The stored authentication value and account name travel in the same JSON
                    // object as the passwords.
                    String authentication = AppUtils.getAuthentication(getActivity().getApplicationContext());
                    String username = AppUtils.getCurrentAccName(getActivity().getApplicationContext());
                    JSONObject changePasswordData = new JSONObject();
                    changePasswordData.put("UserName", username);
                    changePasswordData.put("Authentication", authentication);
                    changePasswordData.put("OldPwd", oldPassword);
                    changePasswordData.put("NewPwd", newPassword);

                    // The task holds the already serialized string, so clearing the fields below
                    // does not change what is sent.
                    new ChangePasswordTask(changePasswordData.toString()).execute();

                    // The fields are cleared before any reply arrives, so after a failed change
                    // the user must type all three again.
                    oldPasswordInput.setText("");
                    newPasswordInput.setText("");
                    confirmPasswordInput.setText("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops this screen off the activity's back stack, then sets the slide animation pair for the
     * transition.
     */
    @Override
    public void navigateBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Runs one change request. onPreExecute and the Volley callbacks work on the UI, while
     * doInBackground only builds and queues the request, so the network call itself runs on
     * Volley's own threads.
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {

        String url;
        String requestBody;
        StringRequest stringRequest;
        RequestQueue requestQueue;
        /**
         * Created in onPreExecute and dismissed from the response or error callback. It is not
         * cancelable, so the user waits for one of those callbacks.
         */
        ProgressDialog progressDialog;

        ChangePasswordTask(String requestBody) {
            this.requestBody = requestBody;
            this.url = "https://payments.example/MobilePayApi/QrPayment/ChangePassword";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Every send uses the app's one request queue.
            requestQueue = VolleySingleton.getInstance(getActivity().getApplicationContext()).getRequestQueue();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.reseting_password));
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The JSON text goes out as a single form parameter named ChangeInput, not as a raw
            // JSON body.
            stringRequest = new StringRequest(Request.Method.POST, url, ChangePasswordTask.this::onResponse, ChangePasswordTask.this::onError) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("ChangeInput", requestBody);
                    return params;
                }
            };

            // no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued with a 20000 ms timeout and no retry, so a slow server reaches onError after
            // about 20 s.
            requestQueue.add(stringRequest);
            return null;
        }

        /**
         * Parses the body as JSON and passes it on. If parsing fails, no result alert is shown,
         * but the finally block still dismisses the progress dialog.
         */
        private void onResponse(String response) {
            if (response != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    handleChangeResponse(jsonResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * Any Volley failure, including the timeout, is shown as the try-later alert by passing
         * null. Exceptions thrown while building that alert are dropped, and the progress dialog
         * is dismissed either way.
         */
        private void onError(VolleyError error) {
            try {
                handleChangeResponse(null);
            } catch (Exception e) {
                // Do Nothing
            } finally {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Chooses the alert from the reply. A null reply gives the try-later message, and a missing or
     * JSON-null ErrorCode gives the generic failure message. ErrorCode "0" gives success, and any
     * other code shows the server's ErrorMessage text.
     */
    private void handleChangeResponse(JSONObject response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (response != null) {
            if (!response.isNull("ErrorCode")) {
                try {
                    String errorCode = response.getString("ErrorCode");
                    // Compared as text: getString reads a JSON number 0 back as "0", so it matches
                    // just as the string "0" does, while "00" or 1 count as errors.
                    if (errorCode.equals(String.valueOf(0))) {
                        builder.setMessage("Password changed successfully");
                        builder.setPositiveButton(getResources().getString(R.string.yes), (di, i) -> ChangePasswordFragment.this.onSuccessOk(di, i));
                    } else {
                        builder.setPositiveButton(getResources().getString(R.string.yes), (di, i) -> ChangePasswordFragment.this.onErrorMessageOk(di, i));
                        // If ErrorMessage is absent, getString throws and the catch below shows
                        // the alert with no message and a dismiss-only button.
                        builder.setMessage(response.getString("ErrorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    builder.setPositiveButton(getResources().getString(R.string.yes), (di, i) -> ChangePasswordFragment.this.onParseErrorOk(di, i));
                }
            } else {
                builder.setPositiveButton(getResources().getString(R.string.yes), (di, i) -> ChangePasswordFragment.this.onChangeFailedOk(di, i));
                builder.setMessage("Changing password has been failed");
            }
        } else {
            builder.setPositiveButton(getResources().getString(R.string.yes), (di, i) -> ChangePasswordFragment.this.onNoResponseOk(di, i));
            builder.setMessage("Could not change password yet, try to do it later");
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The only result handler that leaves the screen: it pops the back stack before closing the
     * alert.
     */
    private void onSuccessOk(DialogInterface dialog, int which) {
        getActivity().getSupportFragmentManager().popBackStack();
        dialog.dismiss();
    }

    private static void onErrorMessageOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onParseErrorOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onChangeFailedOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onNoResponseOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

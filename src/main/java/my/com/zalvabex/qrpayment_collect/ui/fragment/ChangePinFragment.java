/*
 * Collects the old and new PIN, checks them locally, and posts them together with the account
 * values that Factory.newInstance stored in the fragment's arguments. The request runs on an IO
 * thread, and its outcome arrives on the main thread. There a progress dialog that blocks the
 * screen is dismissed and a MaterialDialog reports the result. A server errorCode of "0" clears
 * the fields, and confirming the dialog pops the back stack through navigateBack. Any other code,
 * or a thrown error, shows the message and keeps the screen.
 */
package my.com.zalvabex.qrpayment_collect.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.account.NavigationCallback;
import my.com.zalvabex.qrpayment_collect.model.ApiResponse;
import my.com.zalvabex.qrpayment_collect.services.ApiServiceFactory;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

/**
 * Screen with old, new and confirm PIN fields. Send validates them and asks the server to replace
 * the PIN of the account given to newInstance, then shows the outcome in a dialog.
 */
public class ChangePinFragment extends Fragment implements View.OnClickListener, NavigationCallback {

    /**
     * Callers build the fragment through this shared Factory, so the account values live in the
     * arguments bundle, which the platform keeps when it recreates the fragment.
     */
    public static final Factory FACTORY = new Factory();

    /**
     * These keys are written by Factory.newInstance and read back in changePin, so both places
     * must use the same constants. getString gives null for a key that was never put.
     */
    private static final String ARG_ACC_NAME = "acc_name";
    private static final String ARG_MERCHANT_CODE = "merchant_code";
    private static final String ARG_AUTHENTICATION = "authentication";

    /**
     * Bound in onViewCreated and null before it. onClick and onPinChanged use them without checks.
     */
    Button sendButton;
    EditText oldPinInput;
    EditText newPinInput;
    EditText confirmPinInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendButton = view.findViewById(R.id.change_pin_send_button);
        sendButton.setOnClickListener(this);

        oldPinInput = view.findViewById(R.id.change_pin_oldpin);
        newPinInput = view.findViewById(R.id.change_pin_newpin);
        confirmPinInput = view.findViewById(R.id.change_pin_confirm_newpin);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_pin_send_button) {
            // The keyboard is hidden before any dialog, whichever branch follows.
            AppUtils.hideKeyboard(getActivity());

            String oldPin = oldPinInput.getText().toString();
            String newPin = newPinInput.getText().toString();
            String confirmPin = confirmPinInput.getText().toString();

            // The empty check runs first, so three blank fields show the fill-all message rather
            // than a mismatch. Only emptiness and equality are checked here, and length and digits
            // are left to the server.
            if (oldPin.isEmpty() || newPin.isEmpty() || confirmPin.isEmpty()) {
                showMessage(getResources().getString(R.string.need_fill_all_info));
            } else if (!newPin.equals(confirmPin)) {
                // The comparison is exact, so "1234" and "1234 " with a trailing space count as
                // different.
                showMessage("The new PIN and its confirmation do not match.");
            } else {
                changePin(oldPin, newPin);
            }
        }
    }

    /**
     * Used only for local validation messages. Its single button just dismisses, and the typed
     * texts stay in place so the user can correct them.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void changePin(String oldPin, String newPin) {
        // Set by Factory.newInstance. A fragment built any other way has no arguments, and the
        // getString calls below then fail on null.
        Bundle args = getArguments();
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        // It can't be cancelled, so the screen stays blocked until one of the two callbacks
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // subscribeOn moves the request onto the IO pool wherever it sits in the chain, and
        // observeOn delivers both callbacks on the main thread, where views and dialogs may be
        // touched.
        new ApiServiceFactory().createClient()
                .changePin(args.getString(ARG_ACC_NAME), args.getString(ARG_MERCHANT_CODE),
                        args.getString(ARG_AUTHENTICATION), oldPin, newPin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> onPinChanged(progressDialog, response),
                        throwable -> onPinChangeError(progressDialog, throwable));
    }

    private void onPinChanged(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();
        // Only the exact text "0" counts as success. The constant is the receiver of equals, so a
        // null errorCode takes the error branch instead of throwing.
        if ("0".equals(response.errorCode)) {
            // The fields are cleared before the dialog opens, so they are empty even if the dialog
            // is dismissed without tapping OK and the screen stays.
            oldPinInput.setText("");
            newPinInput.setText("");
            confirmPinInput.setText("");
            // Confirming a successful change also leaves the screen.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.change_pin)
                    .content("PIN changed successfully")
                    .positiveText(R.string.ok)
                    .onPositive((dialog, action) -> navigateBack())
                    .show();
        } else {
            // String.valueOf turns a null errorMessage into the text "null" rather than throwing.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.change_pin)
                    .content(String.valueOf(response.errorMessage))
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    /**
     * Network failures, non-2xx HTTP replies and JSON conversion errors arrive here. The progress
     * dialog is dismissed first so the screen is no longer blocked.
     */
    private void onPinChangeError(ProgressDialog progressDialog, Throwable throwable) {
        progressDialog.dismiss();
        new MaterialDialog.Builder(getActivity())
                .title(R.string.change_pin)
                .content(String.valueOf(throwable.getMessage()))
                .positiveText(R.string.ok)
                .show();
    }

    @Override
    public void navigateBack() {
        // popBackStack only queues the pop, which runs when the fragment manager next executes its
        // pending transactions.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static class Factory {

        /**
         * The three values identify the account whose PIN is changed.
         */
        public ChangePinFragment newInstance(String accName, String merchantCode, String authentication) {
            // All three values are stored as given, including nulls, and changePin reads them back
            // under the same keys.
            Bundle args = new Bundle();
            args.putString(ARG_ACC_NAME, accName);
            args.putString(ARG_MERCHANT_CODE, merchantCode);
            args.putString(ARG_AUTHENTICATION, authentication);

            ChangePinFragment fragment = new ChangePinFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}

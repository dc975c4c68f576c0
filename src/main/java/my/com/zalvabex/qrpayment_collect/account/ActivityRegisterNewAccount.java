/*
 * Collects a new account's details, sends them to a remote registration service, and reports the
 * service's answer in a dialog. onCreate binds the views, then initViews wires the spinner, the
 * date picker and the register button. On a register click, validateInputs gates the submit, the
 * field texts are copied into a shared PayerDetails, and RegisterAccountTask posts them with
 * Volley. The response and error callbacks map the service's error code to a message through
 * showResultDialog. Closing that dialog ends the activity only on success.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.pay.PayerDetails;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick tells the register button from the two
 * birth-date views by view id.
 */
public class ActivityRegisterNewAccount extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.register_accname_edt)
    EditText mAccNameEdt;

    @BindView(R.id.register_accpwd_edt)
    EditText mPasswordEdt;

    @BindView(R.id.register_fullname_edt)
    EditText mFullNameEdt;

    @BindView(R.id.register_mobiphone_edt)
    EditText mMobilePhone;

    @BindView(R.id.register_datebirth_edt)
    EditText mBirthDateEdit;

    @BindView(R.id.register_email_edt)
    EditText mEmailEdit;

    @BindView(R.id.register_merchantcode_edt)
    EditText mMerchantCodeEdt;

    @BindView(R.id.register_agentcode_edt)
    EditText mAgentCodeEdt;

    @BindView(R.id.register_desc_edt)
    EditText mDescEdt;

    @BindView(R.id.register_datebirth_img)
    ImageView mImgDateBirth;

    @BindView(R.id.register_button_btn)
    Button mRegisterBtn;

    ActionBar actionBar;

    DatePickerDialog datePickerDialog;
    DatePickerDialog.OnDateSetListener dateSetListener;
    Spinner agentTypeSpinner;

    /**
     * A PayerDetails object carries the form values. It is filled partly by the spinner listener
     * and partly on submit, then read by the request's getParams.
     */
    PayerDetails registrationData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_newacc);
        ButterKnife.bind(this);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.signup_for_newac));

        }

        // This object must exist before initViews runs, because the spinner listener writes into
        // it.
        registrationData = new PayerDetails();
        initViews();

    }

    private void initViews() {
        // This spinner is looked up by hand rather than bound like the other views.
        agentTypeSpinner = findViewById(R.id.register_ipay_or_merchant_agent);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.agent_type));
        agentTypeSpinner.setAdapter(adapter);
        // The chosen account type is stored in the postcode slot of registrationData. It is sent
        // as IorM.
        agentTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // "M" for merchant account, "I" for agent
                        switch (position) {
                            case 0:
                                registrationData.setPostcode("M");
                                break;
                            case 1:
                                registrationData.setPostcode("I");
                                break;
                            default:
                                // Any position past the second also falls back to the merchant
                                // value.
                                registrationData.setPostcode("M");
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


        mRegisterBtn.setOnClickListener(this);
        mImgDateBirth.setOnClickListener(this);
        mBirthDateEdit.setOnClickListener(this);

        // The same listener object is reused by every date picker the activity opens.
        dateSetListener = (datePicker, year, monthOfYear, dayOfMonth) -> updateBirthDate(datePicker, year, monthOfYear, dayOfMonth);

    }

    /**
     * Calendar months are zero-based, and SimpleDateFormat prints them one-based. Picking year
     * 1990, month 0, day 5 therefore writes 05/01/1990 into the birth-date field.
     */
    private void updateBirthDate(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        mBirthDateEdit.setText(sdf.format(calendar.getTime()));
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

            case R.id.register_button_btn:
                // canSubmit always returns true, so validateInputs alone decides whether the
                // request is sent.
                if(validateInputs()){
                    if(canSubmit()) {
                        // The PayerDetails setters are used as carriers whose names differ from
                        // the data they hold. For example, the account name goes into phone, the
                        // password into name, the full name into address, the mobile number into
                        // city and the birth date into state. getParams reads them back under the
                        // same pairing.
                        registrationData.setPhone(mAccNameEdt.getText().toString());
                        registrationData.setName(mPasswordEdt.getText().toString());
                        registrationData.setCountry(mAgentCodeEdt.getText().toString());
                        registrationData.setAddress(mFullNameEdt.getText().toString());
                        registrationData.setCity(mMobilePhone.getText().toString());
                        registrationData.setState(mBirthDateEdit.getText().toString());
                        registrationData.setMerchantCode(mMerchantCodeEdt.getText().toString());
                        registrationData.setCountry(mAgentCodeEdt.getText().toString());
                        registrationData.setDescription(mDescEdt.getText().toString());
                        registrationData.setEmail(mEmailEdit.getText().toString());

                        // Each click makes a new task with its own progress dialog; the task
                        // shares the same registrationData instance.
                        new RegisterAccountTask(this, registrationData).execute();
                    }
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.must_provide_all_info_to_register));
                    // The dialog only informs; pressing the button just dismisses it.
                    builder.setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> {
                        dismissDialog(dialog, which);
                    });
                    builder.create().show();
                }
                break;

            case R.id.register_datebirth_img:
            case R.id.register_datebirth_edt:
                // The picker opens on today's date, not on a date already in the field.
                Calendar calendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(this, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );

                datePickerDialog.show();
                break;


        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Every text field except the description must be non-empty. The check only tests length, so a
     * field holding just spaces passes.
     */
    private boolean validateInputs() {
        boolean result = true;
        if (mAccNameEdt.getText().length() == 0)
            result = false;
        if (mAgentCodeEdt.getText().length() == 0)
            result = false;
        if (mMerchantCodeEdt.getText().length() == 0)
            result = false;
        if (mBirthDateEdit.getText().length() == 0)
            result = false;
        if (mFullNameEdt.getText().length() == 0)
            result = false;
        if (mPasswordEdt.getText().length() == 0)
            result = false;
        if (mMobilePhone.getText().length() == 0)
            result = false;
        if (mEmailEdit.getText().length() == 0)
            result = false;

        return result;
    }


    /**
     * An inner class, so its callbacks can use the activity's resources and showResultDialog.
     */
    private class RegisterAccountTask {

        RequestQueue requestQueue;
        StringRequest request;
        String url;
        ProgressDialog progressDialog;
        Context context;
        PayerDetails registrationData;

        /**
         * The request queue comes from the shared VolleySingleton, not a per-activity queue.
         */
        RegisterAccountTask(Context context, PayerDetails registrationData) {
            this.registrationData = registrationData;
            requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
            this.context = context;
            url = "https://qrsvr.payserver.example/MobilePayApi/QRCodeSvr.asmx/RegisterUser";
            progressDialog = new ProgressDialog(ActivityRegisterNewAccount.this);
        }

        protected void execute() {
            // The progress dialog cannot be dismissed by the user. Only the response or error
            // callback closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.creating_new_account));
            progressDialog.show();

            request = new StringRequest(Request.Method.POST, url
                    , response -> onRegisterResponse(response)
                    , error -> onRegisterError(error)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("UserName", registrationData.getPhone());
                    params.put("UserPass", registrationData.getName());
                    params.put("Fullname", registrationData.getAddress());
                    params.put("MobilePhone", registrationData.getCity());
                    params.put("Email", registrationData.getEmail());
                    params.put("DateOfBirth", registrationData.getState());
                    params.put("IorM", registrationData.getPostcode());
                    params.put("MerchantCode", registrationData.getMerchantCode());
                    params.put("AgentCode", registrationData.getCountry());
                    params.put("Description", registrationData.getDescription());
                    return params;
                }
            };

            // A 20000 ms timeout with 0 retries means the request is sent once. If no answer
            // arrives in 20 seconds, onRegisterError runs.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        }



        private void onRegisterResponse(String result) {

            try {
                JSONObject json = new JSONObject(result);

                try {

                    // If the reply has no ErrorCode, no dialog is shown; the progress dialog still
                    // closes in finally.
                    if (!json.isNull("ErrorCode")) {

                        // A non-numeric ErrorCode throws NumberFormatException, which the inner
                        // catch only logs. For example, "-5" maps to the phone-number-in-use
                        // message.
                        int errCode = Integer.parseInt(json.getString("ErrorCode"));
                        if (errCode == 0) {
                            showResultDialog(0, getResources().getString(R.string.create_account_success));
                        } else if (errCode == -5) {
                            showResultDialog(-5, getResources().getString(R.string.phonenum_used_for_another));
                        } else if (errCode == -7) {
                            showResultDialog(-7, getResources().getString(R.string.username_used_another_account));
                        } else if (errCode == -6) {
                            showResultDialog(-6, getResources().getString(R.string.email_used_another_account));
                        } else if (errCode == -14) {
                            // The message is null here because showResultDialog picks the
                            // merchant-code text itself for -14.
                            showResultDialog(-14, null);
                        } else {
                            // Any other code falls to -999, giving the unknown-cause text followed
                            // by a space and nothing more.
                            showResultDialog(-999, "");
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showResultDialog(-9999, "");
            } finally {
                progressDialog.dismiss();
            }


        }

        /**
         * Runs on a failed request; only NoConnectionError is told apart from the others.
         */
        private void onRegisterError(VolleyError error) {

            try {
                // NoConnectionError shows the could-not-connect dialog here; any other error (a
                // timeout, an error status) shows the unknown-error one in finally. The progress
                // dialog is dismissed whatever the error.
                if (error instanceof NoConnectionError) {
                    showResultDialog(-9999, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
                if (!(error instanceof NoConnectionError)) {
                    showResultDialog(-999, getResources().getString(R.string.when_create_new_account));
                }
            }

        }

    }


    /**
     * Turns a result code into an alert. The codes -999, -9999 and -14 use fixed string resources,
     * and every other code shows alertMsg as given.
     */
    private void showResultDialog(int resultCode, String alertMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRegisterNewAccount.this);
        // The alert cannot be cancelled, so the user must press OK, which is the only path to
        // onResultDialogClosed.
        builder.setCancelable(false);
        // -999: unknown error, -9999: server unreachable, -14: merchant code does not exist
        if (-999 == resultCode)
            builder.setMessage(getResources().getString(R.string.err_msg_unknow_cause) + " " + alertMsg);
        else if (-9999 == resultCode)
            builder.setMessage(getResources().getString(R.string.err_msg_couldnot_connect_to_server));
        else if (-14 == resultCode)
            builder.setMessage(getResources().getString(R.string.merchantcode_not_exist));

        else builder.setMessage(alertMsg);

        // The lambda captures resultCode so the closing handler knows whether registration
        // succeeded.
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            onResultDialogClosed(resultCode, dialog, which);
        });

        builder.create().show();
    }

    private void onResultDialogClosed(int resultCode, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only code 0 closes the screen; on every failure the form stays open for correction.
        if (resultCode == 0) {
            finish();
        }
    }

    private boolean canSubmit() {
        return true;
    }


}

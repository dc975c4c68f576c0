/*
 * Lists the e-wallet payment options allowed by a method map passed in the arguments, and launches
 * a PaymentRequester for the option the user picks. onCreateView reads the arguments and, only
 * when a map exists, builds the options, sorts them by name and wires the adapter and click
 * listener. The combined AliPay entry opens a choice dialog when methods 234 and 373 are both
 * present, and otherwise launches whichever one is present. A result under request code 1808
 * copies the static result fields into the inherited payment request, notifies the listener and
 * may start a DoPaymentThread. A denied permission under code 3974 shows an alert that can ask
 * again.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.dialog.DialogHelper;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.model.TransactionParams;
import my.com.zalvabex.qrpayment_collect.pay.DoPaymentThread;
import my.com.zalvabex.qrpayment_collect.pay.EwalletAdapter;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequester;
import my.com.zalvabex.qrpayment_collect.pay.PaymentResponse;
import my.com.zalvabex.qrpayment_collect.ui.PaymentSelectionFragment;

public class FragmentPayOptionEWallet extends PaymentSelectionFragment {

  /**
   * These static fields are shared by every instance. onActivityResult reads them, and it resets
   * txnId, resultStatus, resultMessage and resultSummary to null, but leaves refNo,
   * ipayTransaction and resultCode as they are.
   */
  public static String refNo;
  public static String txnId;
  public static my.com.cytania.ipayunitedsdk.pay.support.PaymentParams ipayTransaction;
  public static String resultMessage = null;
  public static String resultSummary = null;
  public static int resultCode;
  public static String resultStatus = null;
  RecyclerView ewalletList;
  DividerItemDecoration itemDecoration;
  View dialogBackground;
  String paymentCode;
  ArrayList<TransactionParams> paymentOptions;
  EwalletAdapter optionAdapter;
  /**
   * Raw map whose keys are tested with int literals. Those autobox to Integer, so keys stored as
   * another numeric type such as Long never match.
   */
  HashMap paymentMethods;
  Unbinder unbinder;
  ActivityPayOptions activity;
  private int selectedPaymentId = 0;
  private PaymentOrder directPayRequest;
  /**
   * Holds the requester from the most recent launch. A 3974 permission result calls
   * checkTransactionStatus on it, so a launch must have set it before that result arrives.
   */
  private PaymentRequester paymentLauncher;

  public FragmentPayOptionEWallet() {
  }

  /**
   * The two keys must match the ones readArguments looks up. The order goes in as a Parcelable and
   * the method map as a Serializable.
   */
  public static FragmentPayOptionEWallet newInstance(PaymentOrder order, HashMap methods) {

    FragmentPayOptionEWallet fragment = new FragmentPayOptionEWallet();

    Bundle bundle = new Bundle();
    bundle.putParcelable("direct_pay_object", order);
    bundle.putSerializable("list_payment", methods);

    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_payoption_ewallet, container, false);

    // Wires the cancel button to onCancelClicked. The returned unbinder is released in
    // onDestroyView.
    unbinder = ButterKnife.bind(this, root);

    // The cast fails if the host is any other activity. The stored activity later supplies the
    // application context in onActivityResult.
    activity = (ActivityPayOptions) getActivity();
    dialogBackground = root.findViewById(R.id.dialog_background);
    ewalletList = root.findViewById(R.id.rv_ewallets);


    // Must run before the null check below, because it is what sets paymentMethods.
    readArguments();

    // A new list each time the view is created, so recreating the view does not add the entries
    // twice.
    paymentOptions = new ArrayList<TransactionParams>();
    // Without a method map the RecyclerView gets no adapter and shows nothing.
    if (paymentMethods != null) {
      loadPaymentOptions();
    }


    return root;
  }

  /**
   * A missing key leaves its field as it was, which is null on a first creation.
   */
  private void readArguments() {
    Bundle args = getArguments();
    if (args != null && args.containsKey("direct_pay_object"))
      directPayRequest = args.getParcelable("direct_pay_object");
    if (args != null && args.containsKey("list_payment"))
      paymentMethods = (HashMap) args.getSerializable("list_payment");
  }

  /**
   * Each present key adds one entry, and keys 234 and 373 share a single AliPay entry. paymentCode
   * ends up holding the code of the last matched key, while every entry carries its own code.
   * Example: keys 336 and 320 give Boost (BOO) and Touch n Go (TNG), Boost sorts first, and
   * paymentCode ends as "TNG".
   */
  private void loadPaymentOptions() {

    // Id -111 marks the combined entry. The click handler tests for it and resolves it to 234 or
    // 373.
    if (paymentMethods.containsKey(234) || paymentMethods.containsKey(373)) {
      paymentCode = "A";
      paymentOptions.add(new TransactionParams(-111, R.drawable.ic_payoption_alipay_present, "AliPay", paymentCode, null, null));
    }

    if (paymentMethods.containsKey(243)) {
      paymentCode = "VCA";
      paymentOptions.add(new TransactionParams(243, R.drawable.vcash_logo, "VCash", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(320)) {
      paymentCode = "BOO";
      paymentOptions.add(new TransactionParams(320, R.drawable.boost_logo, "Boost", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(336)) {
      paymentCode = "TNG";
      paymentOptions.add(new TransactionParams(336, R.drawable.touchngo_logo, "Touch n Go", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(288)) {
      paymentCode = "EWL";
      paymentOptions.add(new TransactionParams(288, R.drawable.ipay_ewallet_logo, "Ipay EWallet", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(338)) {
      paymentCode = "UNI";
      paymentOptions.add(new TransactionParams(338, R.drawable.unionpay, "UnionPay", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(305)) {
      paymentCode = "WCH";
      paymentOptions.add(new TransactionParams(305, R.drawable.wechatpay_logo, "WeChatPay", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(329)) {
      paymentCode = "MCA";
      paymentOptions.add(new TransactionParams(329, R.drawable.mcash_logo_new, "MCash", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(343)) {
      paymentCode = "WCH";
      paymentOptions.add(new TransactionParams(343, R.drawable.wechat_wallet_malaysia, "WeChat Malaysia", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(520)) {
      paymentCode = "MRT";
      paymentOptions.add(new TransactionParams(520, R.mipmap.ic_rapid_tap, "MyRapidTap", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(354)) {
      paymentCode = "MAYBANK";
      paymentOptions.add(new TransactionParams(354, R.drawable.maybank, "MayBank", paymentCode, null, null));
    }
    if (paymentMethods.containsKey(85)) {
      paymentCode = "RABBITLINEPAY";
      paymentOptions.add(new TransactionParams(85, R.drawable.rabbit_line_pay, "Rabbit Line Pay", paymentCode, null, null));
    }
    // Collections.sort is stable, so entries with equal names keep their insertion order.
    Collections.sort(paymentOptions, (f1, f2) -> FragmentPayOptionEWallet.compareByName (f1,f2));
    // The adapter receives the same list object, so the sort has to finish before this line.
    optionAdapter = new EwalletAdapter(getContext(), this, paymentOptions);
    ewalletList.setLayoutManager(new LinearLayoutManager(getContext()));
    ewalletList.setHasFixedSize(true);
    itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    ewalletList.addItemDecoration(itemDecoration);
    ewalletList.setAdapter(optionAdapter);
    optionAdapter.notifyDataSetChanged();
    optionAdapter.setOnEwalletClickListener(new EwalletAdapter.OnEwalletClickListener() {
      @Override
      public void onEwalletClick(PaymentSelectionFragment fragment, int position) {
        Log.d("position", "" + position);
        Log.d("paymentID", String.valueOf(paymentOptions.get(position).getPaymentId()));

        // The combined AliPay entry has no single method id and needs resolving before any launch.
        if (paymentOptions.get(position).getPaymentId() == -111) {

          selectedPaymentId = 234;

          selectedPaymentId = 0;
          // With both methods available the user picks one in the dialog. With only one available,
          // that one launches directly.
          if (
            paymentMethods.containsKey(234) &&
              paymentMethods.containsKey(373)
          ) {
            showEWalletDialog();
          } else {
            if (paymentMethods.containsKey(234)) {
              // 1808 and 3974 are the same codes that onActivityResult and
              // onRequestPermissionsResult check.
              paymentLauncher = new PaymentRequester(fragment,
                directPayRequest, null, 1808, 3974, 234, "A", "E", "M");
              paymentLauncher.resume();

            } else if (paymentMethods.containsKey(373)) {
              paymentLauncher = new PaymentRequester(fragment,
                directPayRequest, null, 1808, 3974, 373, "A", "E", "M");
              paymentLauncher.resume();
            }
          }
        } else {
          // Every other entry launches with its own method id and type code.
          paymentLauncher = new PaymentRequester(fragment,
            directPayRequest, null, 1808, 3974,
            paymentOptions.get(position).getPaymentId(), paymentOptions.get(position).getPaymentType(), "E", "M");

          paymentLauncher.resume();
        }


      }
    });
  }

  /**
   * Throws NullPointerException if the first entry's name is null.
   */
  private static int compareByName ( TransactionParams f1,TransactionParams f2){
    return f1.getEwalletName().compareTo(f2.getEwalletName());
  }


  /**
   * The dialog shows over dialogBackground, which onDialogDismissed hides again. The QR card
   * launches 373 and dismisses the dialog; the scan card launches 234 and leaves it open.
   */
  private void showEWalletDialog() {

    //Create a dialog
    Dialog dialog = new DialogHelper(getActivity()).
      createDialog(R.layout.dialog_ewallet_payment_layout,
        dialogBackground);

    CardView qrPayment = dialog.findViewById(R.id.cv_qr_payment);
    CardView scanPayment = dialog.findViewById(R.id.cv_scan_payment);
    qrPayment.setOnClickListener(v -> onQrPaymentClicked(dialog, v));
    scanPayment.setOnClickListener(v -> onScanPaymentClicked(v));
    dialog.setOnDismissListener(d -> onDialogDismissed(d));
    dialog.show();
  }


  private void onQrPaymentClicked(final Dialog v, View view) {
    paymentLauncher = new PaymentRequester(this,
      directPayRequest, null, 1808, 3974, 373, "A", "E", "M");

    paymentLauncher.resume();
    v.dismiss();
  }

  private void onScanPaymentClicked(View v) {
    paymentLauncher = new PaymentRequester(this,
      directPayRequest, null, 1808, 3974, 234, "A", "E", "M");

    paymentLauncher.resume();
  }

  /**
   * Runs on any dismissal, whether from the QR card or the user.
   */
  private void onDialogDismissed(DialogInterface dialogInterface) {
    dialogBackground.setVisibility(View.GONE);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the cancel button's click listener. The unbinder throws if it is called a second
    // time.
    unbinder.unbind();
  }

  @OnClick(R.id.btn_e_wallet_cancel)
  void onCancelClicked() {
    // Null when the fragment is detached, in which case the click does nothing.
    Activity activity = getActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only 3974 is handled; any other request code is ignored.
    switch (requestCode) {
      case 3974: {
        // An empty result array, as from a cancelled request, counts as a denial.
        if (grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          paymentLauncher.checkTransactionStatus();
        } else {
          FragmentActivity activity = getActivity();
          if (activity == null) return;
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          // Not cancelable, so the user must answer No or yes.
          builder.setCancelable(false);
          builder.setTitle("Alert");
          builder.setMessage("For security reasons, we need to identify your device information. Please accept this permission for our application.");
          builder.setNegativeButton("No", (dialog, which) -> FragmentPayOptionEWallet.onPermissionDenied(dialog, which));
          builder.setPositiveButton("yes", (dialog, which) -> onPermissionAccepted(dialog, which));
          AlertDialog alertDialog = builder.create();
          alertDialog.show();
        }
      }
    }
  }

  /**
   * Closes the alert without asking again and without checking the transaction.
   */
  private static void onPermissionDenied(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  /**
   * Asks again with the same request code 3974, through the fragment so that the answer comes back
   * here.
   */
  private void onPermissionAccepted(DialogInterface dialog, int which) {
    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 3974);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);


    // Cancelled results, or results for other codes, are ignored, and the static fields keep their
    // values for the next result.
    if ((requestCode == 1808) && (resultCode == Activity.RESULT_OK)) {
      PaymentResponse payment = new PaymentResponse();
      payment.setCallback(ipayTransaction);
      // Each value is copied only when it is set, then reset, so the next payment does not pick up
      // this one's status, message or summary.
      if (resultStatus != null) {
        payment.setStatus(resultStatus);
        resultStatus = null;
      }
      if (resultMessage != null) {
        payment.setMessage(resultMessage);
        resultMessage = null;
      }
      if (resultSummary != null) {
        payment.setSummary(resultSummary);
        resultSummary = null;
      }

      // Only a success sets txnId, so it is used once too: a later failure must not post this
      // payment's TransId.
      this.paymentRequest.setTransId(txnId);
      txnId = null;
      this.paymentRequest.setRefNo(refNo);
      this.paymentRequest.setDescription(payment.getMessage());
      // The match ignores case, so "success" also counts. Status 8 is the value
      // ResultDialogFragment shows as success.
      if (payment.getStatus() != null && payment.getStatus().equalsIgnoreCase("SUCCESS")) {
        this.paymentRequest.status = 0x8;
      }

      // The listener is called only while an activity is attached.
      if (getActivity() != null) {
        listener.onPaymentResult(this.paymentRequest);
        listener.onShowResultDetail();
      }

      // The background thread starts only when a reference number was set, and it takes the
      // application context from the activity kept in onCreateView, which a detached fragment
      // still holds.
      if (this.paymentRequest.getRefNo() != null) {
        // Passes the static resultCode as it stands, since this method never resets it.
        DoPaymentThread paymentThread = new DoPaymentThread(activity.getApplicationContext(), this.paymentRequest, FragmentPayOptionEWallet.resultCode);
        paymentThread.start();
      }

    }
  }


}

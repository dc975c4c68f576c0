/*
 * Shows the outcome of one PaymentRequest, read in onCreate from the "key_payment_info" argument.
 * onCreateView inflates and binds the layout, and fills the views only when that request exists.
 * Status 8 shows the success state with the transaction id. Any other status shows an error text
 * taken from the description or the pay mode. The dismiss button closes the dialog and notifies
 * the host, which must implement ResultDialogListener or onAttach throws.
 */
package my.com.zalvabex.qrpayment_collect.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.ui.DateFormatUtil;

/**
 * A simple {@link DialogFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ResultDialogFragment.ResultDialogListener} interface
 * to handle interaction events.
 */
public class ResultDialogFragment extends DialogFragment {

  Unbinder unbinder;
  @BindView(R.id.imageView2)
  ImageView imageView2;
  @BindView(R.id.payment_status)
  TextView paymentStatus;
  @BindView(R.id.result_error_tv)
  TextView resultErrorTv;
  @BindView(R.id.result_tran_id_tv)
  TextView resultTranIdTv;
  @BindView(R.id.result_date_tv)
  TextView resultDateTv;
  @BindView(R.id.result_dialog_payment_type)
  TextView resultDialogPaymentType;
  @BindView(R.id.result_product_des)
  TextView resultProductDes;
  @BindView(R.id.dismissBtn)
  Button dismissBtn;
  /**
   * Set in onAttach and cleared in onDetach.
   */
  private ResultDialogFragment.ResultDialogListener listener;
  private PaymentRequest paymentInfo;

  public ResultDialogFragment() {
    // Required empty public constructor
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // The key must match the one the caller used when building the arguments.
      paymentInfo = getArguments().getParcelable("key_payment_info");
    }
  }


  /**
   * Builds a titleless dialog with an empty placeholder root. DialogFragment later sets the view
   * returned by onCreateView as the dialog's content.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    RelativeLayout rootLayout = new RelativeLayout(getActivity());
    ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rootLayout.setLayoutParams(rootLayoutParams);
    Dialog dialog = new Dialog(getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(rootLayout);
    // Full width with height fitted to content. The layout is set after setContentView.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View root = inflater.inflate(R.layout.fragment_result_dialog, container, false);
    unbinder = ButterKnife.bind(this, root);
    // Without payment info the views keep their layout defaults.
    if (paymentInfo != null) {
      bindPaymentResult();
    }
    return root;
  }


  @Override
  public void setCancelable(boolean cancelable) {
    super.setCancelable(cancelable);
  }

  private void bindPaymentResult() {

    // 8 is the status FragmentPayOptionEWallet sets when the response status is "SUCCESS".
    if (8 == paymentInfo.status) {
      imageView2.setImageResource(R.drawable.ic_check_circle_blue_24dp);
      paymentStatus.setText(R.string.success);
      resultErrorTv.setVisibility(View.GONE);
      paymentStatus.setTextColor(getResources().getColor(R.color.success_color));
      dismissBtn.setTextColor(getResources().getColor(R.color.success_color));
      resultTranIdTv.setVisibility(View.VISIBLE);
    } else {
      paymentStatus.setText(R.string.purchase_incomplete);
      paymentStatus.setTextColor(getResources().getColor(R.color.red1));
      resultErrorTv.setVisibility(View.VISIBLE);
      resultErrorTv.setText(getErrorMessage());
      dismissBtn.setTextColor(getResources().getColor(R.color.red1));
      resultTranIdTv.setVisibility(View.GONE);
    }

    // Set on both paths, even when the success check above has hidden the view.
    resultTranIdTv.setText(paymentInfo.getTransId());

    String createDate = paymentInfo.getCreateDate();
    String paymentDate = paymentInfo.getPaymentDate();

    // A non-empty payment date takes precedence over the create date in the date field.
    if (paymentDate != null && paymentDate.length() > 0) {
      resultDateTv.setText(DateFormatUtil.formatDate(paymentDate));
    } else {
      resultDateTv.setText(DateFormatUtil.formatDate(createDate));
    }

    // 1 and 2 share one label, and any code not listed shows "Unknown".
    switch (paymentInfo.responseCode) {

      case 1:
      case 2:
        resultDialogPaymentType.setText("Credit Card");
        break;
      case 6:
        resultDialogPaymentType.setText("Cash");
        break;

      case 234:
        resultDialogPaymentType.setText("AliPay Barcode");
        break;
      case 336:
        resultDialogPaymentType.setText("Touch and Go");
        break;
      case 243:
        resultDialogPaymentType.setText("vCash");
        break;
      case 320:
        resultDialogPaymentType.setText("Boost");
        break;
      default:
        resultDialogPaymentType.setText("Unknown");

    }
    resultProductDes.setText(paymentInfo.getProdDesc());
  }

  /**
   * A non-empty description always wins. Otherwise the pay mode picks a message, and modes not
   * listed keep the unknown-cause default. Example: an empty description with pay mode -3 gives
   * the could-not-connect message.
   */
  private String getErrorMessage() {
    String errorMessage = getResources().getString(R.string.err_msg_unknow_cause);
    if (!TextUtils.isEmpty(paymentInfo.getDescription())) {
      errorMessage = paymentInfo.getDescription();
    } else {
      switch (paymentInfo.getPayMode()) {
        case -3:
          errorMessage = getResources().getString(R.string.err_msg_couldnot_connect_to_server);
          break;
        case -4:
          errorMessage = getResources().getString(R.string.err_msg_couldnot_authenticate_user);
          break;
        case -5:
          errorMessage = getResources().getString(R.string.err_msg_transaction_not_exists);
          break;
        case -2:
          errorMessage = getResources().getString(R.string.err_msg_your_payment_paid);
          break;
        case -1:
          errorMessage = getResources().getString(R.string.err_msg_unknow_cause);
          break;
      }
    }
    return errorMessage;
  }

  @OnClick(R.id.dismissBtn)
  void dismissBtn() {
    // Closes the dialog first, then tells the host through the listener set in onAttach.
    dismiss();
    listener.onResultDismissed();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Rejects a host that does not implement the listener, so dismissBtn can rely on it while
    // attached.
    if (context instanceof ResultDialogFragment.ResultDialogListener) {
      listener = (ResultDialogFragment.ResultDialogListener) context;
    } else {
      throw new RuntimeException(context.toString()
        + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulls the bound views and removes the dismiss click listener. Calling it a second time
    // throws.
    unbinder.unbind();
  }

  public interface ResultDialogListener {
    void onResultDismissed();
  }
}

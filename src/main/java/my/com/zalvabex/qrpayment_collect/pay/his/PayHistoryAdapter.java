/*
 * Shows a list of transaction history records, one row each, with a status icon, description,
 * reference, currency, amount and paid time. convert fills each recycled row. The status icon
 * there and the caption in showStatusPopup both come from the record's status and void status,
 * tested by the same chain in the same order, so the two must be changed together. A tap on a
 * row's status layout finds the record by adapter position and opens a small popup naming that
 * status, either through the child-click listener built in the constructor or through
 * setOnItemClick.
 */
package my.com.zalvabex.qrpayment_collect.pay.his;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.TransactionRecord;

public class PayHistoryAdapter extends BaseQuickAdapter<TransactionRecord, BaseViewHolder> {
    /**
     * Created once in the constructor and registered again on every bind; it forwards child clicks
     * to onChildClick.
     */
    private BaseQuickAdapter.OnItemChildClickListener clickListener;

    public PayHistoryAdapter(ArrayList<TransactionRecord> data) {
        // The row layout is handed to the base adapter, which inflates it for each row; data
        // becomes the backing list read here as mData.
        super(R.layout.listitem_transactioninf_history, data);

        clickListener = (adapter, view, position) -> onChildClick(adapter, view, position);
    }

    private void onChildClick(BaseQuickAdapter adapter, View view, int position){
        // position is the adapter position of the clicked row and is used directly as an index
        // into mData.
        TransactionRecord record = this.mData.get(position);
        this.showStatusPopup(view, record);
    }

    // Binds the data of one history record to its row views
    @Override
    protected void convert(BaseViewHolder helper, TransactionRecord item) {
        String itemdesc = item.description;
        // The US locale fixes the decimal point, and the pattern #0.00 gives two decimals with no
        // grouping, so 1234.5 becomes 1234.50 and 5 becomes 5.00.
        DecimalFormat formatter_scale = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter_scale.applyPattern("#0.00");
        String itemAmount = "";
        try {
            // The amount round-trips through text; if parsing fails, itemAmount stays empty and
            // the amount view shows nothing.
            itemAmount = formatter_scale.format(formatter_scale.parse(String.valueOf(item.amount)));
        }catch (Exception e){
            e.printStackTrace();

        }
        int status = item.status;
        int voidCode = item.voidStatus;
        // A recycled row may come from a status 8 record, which hides the error-cause view, so it
        // is shown here first. Only status 8 hides it; every other branch writes item.description
        // there.
        helper.setVisible(R.id.pay_history_item_errorcause_intro, true);
        if (status == 8){
            helper.setVisible(R.id.pay_history_item_errorcause_intro, false);
            helper.setImageResource(R.id.pay_history_item_item_paystatus, R.drawable.ic_success);
        } else if (status == 7 || (status == 10 && voidCode == 0) ||  (status == 10 && voidCode == 9999)){
            helper.setImageResource(R.id.pay_history_item_item_paystatus, R.drawable.ic_cancelled);
            helper.setText(R.id.pay_history_item_errorcause_intro, itemdesc);
        }else if (status == 22){
            helper.setImageResource(R.id.pay_history_item_item_paystatus, R.drawable.ic_lock);
            helper.setText(R.id.pay_history_item_errorcause_intro, itemdesc);
        }else if (status == 23){
            helper.setImageResource(R.id.pay_history_item_item_paystatus, R.drawable.ic_released);
            helper.setText(R.id.pay_history_item_errorcause_intro, itemdesc);
        }  else {
            helper.setImageResource(R.id.pay_history_item_item_paystatus, R.drawable.ic_failed);
            helper.setText(R.id.pay_history_item_errorcause_intro, itemdesc);
        }
        // Makes the status layout report its clicks to the child-click listener, which opens the
        // status popup.
        helper.addOnClickListener(R.id.pay_history_item_status_layout);

        try {
            // The receiver chain is evaluated before formatPaidTime's argument, so if the date
            // fails to parse, the first four texts are already set and only the paid-time view
            // keeps its previous, possibly recycled, text.
            helper.setText(R.id.pay_history_item_itemdesc,item.prodDesc)
                    .setText(R.id.pay_history_item_refno,item.refNo)
                    .setText(R.id.pay_history_item_item_currency,item.currency)
                    .setText(R.id.pay_history_item_itemamount,itemAmount)
                    .setText(R.id.pay_history_item_paidtime, formatPaidTime(item.paymentDate));
        }catch (ParseException e){
            e.printStackTrace();
        }

        //Set listener on history items
        this.setOnItemChildClickListener(clickListener);
    }

    @Override
    public void setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener listener) {
        super.setOnItemChildClickListener(listener);
    }

    @Override
    public void setOnItemClick(View view, int position) {
        super.setOnItemClick(view, position);

        // Only taps on the status layout open the popup. super.setOnItemClick still runs first for
        // every view.
        if(view.getId() == R.id.pay_history_item_status_layout){
            TransactionRecord record = this.mData.get(position);
            this.showStatusPopup(view, record);
        }
    }

    private void showStatusPopup(View view, TransactionRecord record) {
        String statusCaption;
        int status = record.status;
        int voidCode = record.voidStatus;

        // Same tests in the same order as the icon chain in convert, so each status gets the
        // caption that matches its icon.
        if (status == 8) {
            statusCaption = "Success";
        } else if (status == 7 || (status == 10 && voidCode == 0) || (status == 10 && voidCode == 9999)){
            statusCaption = "Void";
        } else if (status == 22){
            statusCaption = "Pre auth";
        } else if (status == 23){
            statusCaption = "Released";
        }else {
            statusCaption = " Fail";
        }
        // A new popup is built on every tap; its content is inflated without a parent, so
        // WRAP_CONTENT sizing is set on the window instead.
        PopupWindow popupWindow = new PopupWindow(mContext);
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.popup_window, null);
        TextView tvCaption = popupView.findViewById(R.id.tvCaption);
        tvCaption.setText(statusCaption);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable, with a background drawable set, lets a touch outside
        // the popup or the back key dismiss it; showAsDropDown anchors it just below the tapped
        // view.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
    }


    private String formatPaidTime(String unformattedDate) throws ParseException{
        String formattedDate = "";
        // Parses in the default locale and time zone and formats in the same zone, so the clock
        // time is not shifted; parse ignores any text after the seconds.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date dte = input.parse(unformattedDate);
        // hh is a 12-hour clock and the pattern has no AM/PM marker, so 13:05 shows as 01:05.
        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy hh:mm");
        formattedDate = output.format(dte);

        return formattedDate;
    }

}

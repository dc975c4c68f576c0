/*
 * Holds the three text views of one order row, looked up once when the row is inflated, and fills
 * them from an OrderItem on each bind.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderItem;

public class OrderViewHolder extends RecyclerView.ViewHolder {
    TextView orderNoText ;
    TextView amountText ;
    TextView dateText ;

    public OrderViewHolder(View view) {
        super(view);
        orderNoText = view.findViewById(R.id.tv_qrpay_orderno);
        amountText  = view.findViewById(R.id.tv_qrpay_transamount);
        dateText    = view.findViewById(R.id.tv_qrpay_transdate);
    }

    public void bind(OrderItem item){
        orderNoText.setText(item.getOrderId());
        dateText.setText(item.getCreateDate());
        // The amount is rounded half up to two places and shown after the currency code and a
        // space, so 12.345 shows as 12.35 and 7 as 7.00.
        amountText.setText(item.getCurrency()+ " "+item.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
    }
}

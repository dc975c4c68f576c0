/*
 * Shows a list of TransactionParams as tappable icons in a RecyclerView and reports which row was
 * tapped. onCreateViewHolder and onBindViewHolder hand off to inflateViewHolder and
 * bindViewHolder. These inflate the ewallets_list_item layout and give each row its icon and click
 * handler. A tap goes to the listener set through setOnEwalletClickListener, together with the
 * host fragment given to the constructor and the row position. Taps made while no listener is set
 * are dropped.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.TransactionParams;
import my.com.zalvabex.qrpayment_collect.ui.PaymentSelectionFragment;

public class EwalletAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list itself. getItemCount reads its size on each call, so later changes
     * show only after the usual RecyclerView notify calls.
     */
    private ArrayList<TransactionParams> items;

    private Context mContext;

    private EwalletAdapter.OnEwalletClickListener listener;

    /**
     * Passed back unchanged to the listener with every tap. The adapter itself never calls it.
     */
    private PaymentSelectionFragment host;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates EwalletViewHolder instances.
        bindViewHolder((EwalletViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public EwalletAdapter(Context context, PaymentSelectionFragment paymentSelectionFragment, ArrayList<TransactionParams> list) {
        this.mContext = context;
        this.host = paymentSelectionFragment;
        this.items = list;
    }

    public EwalletViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        return new EwalletViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.ewallets_list_item, viewGroup, false));
    }

    public void bindViewHolder(EwalletViewHolder viewHolder, final int pos) {

        // The item's getIconResId() value is used as the drawable resource id for the icon.
        viewHolder.icon.setImageResource(items.get(pos).getIconResId());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // pos is the position captured when the row was bound, not when it is tapped.
                    // The listener is read at tap time, so one set after binding still receives
                    // taps.
                    listener.onEwalletClick(host, pos);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void setOnEwalletClickListener(OnEwalletClickListener mListener) {
        this.listener = mListener;
    }

    public interface OnEwalletClickListener {
        void onEwalletClick(PaymentSelectionFragment paymentSelectionFragment, int i);
    }

    public static class EwalletViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        LinearLayout container;

        /**
         * Both views are looked up once by id, so the item layout must contain iv_ewallet_icon and
         * ll_ewallet_item.
         */
        public EwalletViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.iv_ewallet_icon);
            this.container = view.findViewById(R.id.ll_ewallet_item);
        }
    }
}

/*
 * Shows a list of OrderItem entries in a RecyclerView, with one inflated row per item, and hands
 * each row's text to OrderViewHolder.bind. The adapter keeps the list it was given rather than a
 * copy, so the count and the rows follow that list. Changes reach the screen only after the
 * adapter is notified.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderItem;

public class OrderAdapter extends RecyclerView.Adapter {
    ArrayList<OrderItem> orders ;
    Context context ;
    public OrderAdapter(Context context, ArrayList<OrderItem> orders){
        this.context = context ;
        this.orders = orders ;
    }


    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public OrderViewHolder createHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params fit it.
        View view   = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_qrpay_order_items,parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createHolder.
        bindHolder((OrderViewHolder) holder,position);
    }

    public void bindHolder(OrderViewHolder holder, int position){
            OrderItem order =  orders.get(position) ;
            holder.bind(order);
    }
}

/*
 * Shows the shared scan cart and turns it into one payment. Confirm runs CreateOrderTask with
 * resultHandler, whose reply carries a PaymentRequest under "ptrans". onOrderCreated wraps it as a
 * PaymentOrder and opens ActivityPayOptions with request code 881. A RESULT_OK answer clears the
 * cart, refreshes the list and closes this screen; any other answer leaves the cart intact.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.qrpay.CartHolder;
import my.com.zalvabex.qrpayment_collect.qrpay.CreateOrderTask;
import my.com.zalvabex.qrpayment_collect.qrpay.adapter.OrderAdapter;
import my.com.zalvabex.qrpayment_collect.qrpay.model.OrderCart;
import my.com.zalvabex.qrpayment_collect.ui.BaseActivity;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;

/**
 * Lists the scanned orders of the shared cart. Confirm creates one order from them and opens pay
 * options for it (request 881); a paid order empties the cart and returns to the scanner.
 */
public class ActivityQRPayOrderSum extends BaseActivity {

    /**
     * Obtained from CartHolder, so clearing it here clears the cart for every other holder of it
     * too.
     */
    private OrderCart cart;
    private OrderAdapter orderAdapter;
    private Handler resultHandler;

    @Override
    protected void setupViews() {
        super.setupViews();
        setContentView(R.layout.activity_qrpay_order_sum);

        Toolbar toolbar = findViewById(R.id.apptoolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        ImageView backBtn = toolbar.findViewById(R.id.main_toolbar_backbtn);
        backBtn.setOnClickListener(this);
        TextView titleText = toolbar.findViewById(R.id.main_toolbar_title);
        titleText.setText("Order Summary");

        // The same cart the scanner fills, so the rows are the orders scanned so far.
        cart = CartHolder.getCart();

        RecyclerView orderList = findViewById(R.id.qrpay_ordersum_list);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the cart's own list, so clearing the cart and calling
        // notifyDataSetChanged empties the rows without a new adapter.
        orderAdapter = new OrderAdapter(this, cart.getItems());
        orderList.setAdapter(orderAdapter);

        Button confirmButton = findViewById(R.id.btn_qrpay_ordersum_confirm);
        confirmButton.setOnClickListener(this);

        // Bound to the UI thread, where CreateOrderTask's reply is handled.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply without "ptrans" yields null, which onOrderCreated reports as a failed
                // creation.
                PaymentRequest transaction = msg.getData().getParcelable("ptrans");
                onOrderCreated(transaction);
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_toolbar_backbtn:
                onBackPressed();
                break;
            case R.id.btn_qrpay_ordersum_confirm:
                // Each tap builds and runs a new task, so repeated taps each ask for an order.
                CreateOrderTask createOrderTask = new CreateOrderTask(this, resultHandler);
                createOrderTask.execute();
                break;
        }
    }

    /**
     * A null transaction means the order could not be created.
     */
    private void onOrderCreated(PaymentRequest transaction) {
        if (transaction != null) {
            Intent intent = new Intent(getApplicationContext(), ActivityPayOptions.class);

            // Pay options reads a PaymentOrder from a Bundle under "transinf".
            Bundle bundle = new Bundle();
            bundle.putParcelable("transinf", PaymentOrder.from(transaction));
            // The bundle itself is the extra: a reader must first get the bundle under "transinf"
            // and then the parcelable inside it under the same key.
            intent.putExtra("transinf", bundle);
            startActivityForResult(intent, 881);
        } else {
            DialogUtils.showMessage(this, "Create transaction has been failed", false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (881 == requestCode && resultCode == RESULT_OK) {
            // Cleared only on RESULT_OK, so a cancelled or failed payment keeps the scanned orders
            // for another try.
            cart.clear();
            orderAdapter.notifyDataSetChanged();
            finish();
        }
    }
}

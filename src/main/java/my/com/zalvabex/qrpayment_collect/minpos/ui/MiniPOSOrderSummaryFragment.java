/*
 * Shows the order cart as a summary screen with today's date, the merchant code from preferences,
 * totals and a swipeable item list, and turns the confirm button into order creation and payment.
 * Confirm runs CreateOrderTask with resultHandler, which reads the created order from the message
 * Bundle and opens pay options under request code 881. Cancel opens a confirmation screen under
 * request code 882. After a successful payment or a confirmed cancel, onActivityResult clears both
 * the cart and the adapter, then refreshTotals(false) re-checks for an empty cart, whose dialog
 * sends the user back to the item grid.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Date;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.minpos.CreateOrderTask;
import my.com.zalvabex.qrpayment_collect.minpos.OrderCartHolder;
import my.com.zalvabex.qrpayment_collect.minpos.OrderItemUtils;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.CartAdapter;
import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.ui.ActivityConfirmCancelOrderSum;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;
import my.com.zalvabex.qrpayment_collect.util.DateUtils;

public class MiniPOSOrderSummaryFragment extends Fragment implements View.OnClickListener,
        CartAdapter.CartChangeListener{
    //UI
    private ActivityMiniPOS activity;
    /**
     * Both buttons route to onClick, which tells them apart by view id.
     */
    private Button cancelButton;
    private Button confirmButton;
    private TextView dateView, totalAmountView, merchantCodeView, totalItemsView;
    //List UI
    private RecyclerView cartList;
    /**
     * Built in setupCartList over order items converted from orderCart, so cart and adapter must
     * be cleared together to stay in step.
     */
    private CartAdapter cartAdapter;
    /**
     * Shown or hidden only in setupCartList, from the quantity at view creation.
     */
    LinearLayout emptyView;

    //Order Manager
    private Cart orderCart;


    /**
     * Created in onViewCreated, so a confirm click, which hands it to CreateOrderTask, relies on
     * the view already existing.
     */
    private Handler resultHandler;
    // take payment
    private PaymentRequest transaction;

    /**
     * The cart comes from OrderCartHolder once at construction; every later read and clear here
     * acts on that same object.
     */
    public MiniPOSOrderSummaryFragment() {
        orderCart = OrderCartHolder.getInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any activity other than
        // ActivityMiniPOS.
        activity = (ActivityMiniPOS) getActivity();
        // Runs before any view exists, so an empty cart raises the dialog as soon as the fragment
        // attaches; the dialog uses the activity as its context.
        checkEmptyCart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_minipos_order_summary,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity.setToolbarTitle("Order Summary");

        cartList = view.findViewById(R.id.minipos_list_cart_items);
        emptyView = view.findViewById(R.id.layout_empty_view);
        dateView = view.findViewById(R.id.tv_pos_ordersum_overview_date);
        // The date is the day the view was built, formatted like 05 March 2024.
        String curDate = DateUtils.formatDate(new Date(),
                "dd MMMM yyyy");
        dateView.setText(curDate);

        cancelButton = view.findViewById(R.id.btn_pos_ordersum_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.btn_pos_ordersum_confirm);
        confirmButton.setOnClickListener(this);

        totalAmountView = view.findViewById(R.id.tv_pos_ordersum_totalamount);
        merchantCodeView = view.findViewById(R.id.tv_pos_ordersum_merchantcode);
        totalItemsView = view.findViewById(R.id.tv_pos_ordersum_total_items);

        // Also fills the totals through refreshTotals(true), which skips the empty check that
        // onAttach already made.
        showMerchantCode(activity.getApplicationContext());

        setupCartList(activity.getApplicationContext());

        // A no-argument Handler binds to the looper of the thread that creates it; onViewCreated
        // runs on the main thread, so handleMessage may touch the UI and start activities.
        resultHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle data = msg.getData();
                try {
                    // Only a created order ("posstate" 0) opens pay options. A failure carries
                    // whatever order was made before, which is never paid again, and shows the
                    // failure message instead.
                    if(data!=null && data.getInt("posstate", -1) == 0) {
                        if (data.containsKey("postrans")) {
                            // CreateOrderTask sends each created order under this key, so the field
                            // holds the order just created, not an earlier one.
                            transaction = data.getParcelable("postrans");

                        }
                        if(data.containsKey("posstate")){

                        }

                        if(null!=transaction){
                            Intent intent = new Intent(activity.getApplicationContext(), ActivityPayOptions.class);

                            // Pay options read a direct-pay order in a Bundle under "transinf".
                            Bundle orderBundle = new Bundle();
                            orderBundle.putParcelable("transinf", PaymentOrder.from(transaction));
                            intent.putExtra("transinf", orderBundle);
                            // Request code 881 is matched in onActivityResult, which clears the
                            // cart only on RESULT_OK.
                            startActivityForResult(intent, 881);
                        }
                    }else
                    {
                        // This branch also covers a message without "posstate", because the
                        // lookup's default of -1 fails the test.
                        DialogUtils.showMessage(MiniPOSOrderSummaryFragment.this.activity,
                                "Create transaction has been failed", false);
                    }

                } catch (Exception e)
                {
                    // Exceptions are only printed, so a failure while building or starting the pay
                    // intent leaves the screen unchanged with no message to the user.
                    e.printStackTrace();
                }
            }
        };
    }

    private void showMerchantCode(Context context) {
        SharedPreferences prefs = AppUtils.getPrefs(context);

        // If no merchant code is stored, the view shows an empty string.
        String merCode = prefs.getString("merchantcode","");
        merchantCodeView.setText(merCode);

        refreshTotals(true);
    }

    /**
     * Passing true skips the empty-cart dialog. Adapter edits and the first fill pass true, and
     * results from other screens pass false. The total is rounded half-up to two places, so 12.345
     * shows as 12.35 and 7 as 7.00, after the currency code and a space.
     */
    private void refreshTotals(boolean ignoreEmpty) {
        if(!ignoreEmpty){
            checkEmptyCart();
        }
        totalAmountView.setText(orderCart.getCurrencyCode()+" "+orderCart.getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
        totalItemsView.setText(String.valueOf(orderCart.getTotalQuantity()));
    }
    private void checkEmptyCart(){
        // The cart counts as empty only when both quantity and price are zero, so zero quantity
        // with a non-zero price raises no dialog.
        if(orderCart.getTotalQuantity() == 0 && orderCart.getTotalPrice().signum() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Have no order now. Please back to items list page to add Item");
            builder.setPositiveButton("Yes", this::onEmptyCartConfirmed);
            // The dialog cannot be dismissed by back or an outside tap, so "Yes" is the only way
            // out and it always returns to the grid.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    private void onEmptyCartConfirmed(DialogInterface dialog, int id) {
        dialog.dismiss();
        activity.showGrid();
    }

    private void setupCartList(Context context) {
        cartAdapter = new CartAdapter(com.nostra13.universalimageloader.core.ImageLoader.getInstance(),
                OrderItemUtils.toOrderItems(orderCart), this);
        // Selection mode makes a swipe mark a row for removal in onSwiped instead of removing it
        // at once.
        cartAdapter.setSelectionMode(true);
        cartList.setAdapter(cartAdapter);

        if (orderCart.getTotalQuantity() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        cartList.setLayoutManager(mLayoutManager);

        // Tells RecyclerView that its own size does not depend on the adapter's content, so item
        // changes skip a full relayout.
        cartList.setHasFixedSize(true);

        // Added before the move decoration, so separators are drawn first and the red move fill is
        // drawn over them.
        cartList.addItemDecoration(new CartAdapter.SeparatorDecoration(context));

        setupSwipeToDelete(context);
        setupMoveDecoration();
    }

    private void setupSwipeToDelete(final Context context) {
        ItemTouchHelper.SimpleCallback swipeHandler =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                    Drawable background;
                    Drawable deleteIcon;
                    int iconMargin;

                    boolean initiated;

                    // Drawables and margin are built on the first draw, from the application
                    // context passed to setupSwipeToDelete.
                    private void init() {
                        background = new ColorDrawable(Color.RED);
                        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_clear_24dp);
                        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        iconMargin = (int) context.getResources().getDimension(R.dimen.ic_clear_margin);
                        initiated = true;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                        int pos = viewHolder.getAdapterPosition();
                        CartAdapter adapter = (CartAdapter) cartList.getAdapter();

                        // In selection mode the row stays and is marked; otherwise it is removed
                        // from the adapter immediately.
                        if (adapter.isSelectionMode())
                            adapter.markForRemoval(pos);
                        else
                            adapter.remove(pos);
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        int pos = viewHolder.getAdapterPosition();
                        CartAdapter adapter = (CartAdapter) recyclerView.getAdapter();

                        // Returning 0 disables swiping for a row already pending removal, so it
                        // cannot be marked twice.
                        if (adapter.isSelectionMode() && adapter.isPendingRemoval(pos))
                            return 0;
                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        View itemView = viewHolder.itemView;

                        // A row already removed from the adapter has no position; returning early
                        // also skips super, so that frame is not translated.
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;

                        if (!initiated) {
                            init();
                        }

                        // For a left swipe dX is negative, so the red area runs from the right
                        // edge leftward by the swipe distance: right 1080 and dX -200 give bounds
                        // 880 to 1080.
                        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(),
                                itemView.getRight(), itemView.getBottom());
                        background.draw(c);

                        int itemHeight = itemView.getBottom() - itemView.getTop();
                        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                        int intrinsicHeight = deleteIcon.getIntrinsicWidth();

                        // The icon sits iconMargin in from the right edge and is centred
                        // vertically: top 100, row height 120 and icon size 24 give a top of 148
                        // and a bottom of 172.
                        int xMarkLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                        int xMarkRight = itemView.getRight() - iconMargin;
                        int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                        int xMarkBottom = xMarkTop + intrinsicHeight;
                        deleteIcon.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                        deleteIcon.draw(c);

                        // Super runs last, so the row, moved by dX, is drawn over the red
                        // background and icon.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                };

        new ItemTouchHelper(swipeHandler).attachToRecyclerView(cartList);
    }
    /**
     * While the item animator runs, for example after a row is removed, fills the gap between rows
     * sliding from above and below with red.
     */
    private void setupMoveDecoration() {
        cartList.addItemDecoration(new RecyclerView.ItemDecoration() {
            final Drawable d = new ColorDrawable(Color.RED);
            boolean init;

            private void init() {
                init = true;
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                if (!init) {
                    init();
                }
                // Outside animations nothing is drawn besides the default.
                if (parent.getItemAnimator().isRunning()) {
                    int width = parent.getWidth();
                    View moveToTop = null;
                    View moveFromBottom = null;

                    // find relevant translating views
                    int childCount = parent.getLayoutManager().getChildCount();
                    // The loop keeps the last child drawn above its final place and the first
                    // child drawn below it, which are the two rows bordering the gap.
                    for (int i = 0; i < childCount; ++i) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            moveToTop = child;
                        } else if (child.getTranslationY() > 0) {
                            if (moveFromBottom == null) {
                                // view is coming up
                                moveFromBottom = child;
                            }
                        }
                    }

                    // If no child is translated, the bounds stay 0 to 0 and the fill draws
                    // nothing.
                    int top = 0;
                    int bottom = 0;
                    if (moveToTop != null && moveFromBottom != null) {
                        // The gap runs from the upper row's drawn bottom to the lower row's drawn
                        // top: bottom 300 with translation -50 and top 400 with translation 60
                        // fill 250 to 460.
                        top = moveToTop.getBottom() + (int) moveToTop.getTranslationY();
                        bottom = moveFromBottom.getTop() + (int) moveFromBottom.getTranslationY();
                    } else if (moveToTop != null) {
                        // With only an upper row, the fill runs from its drawn bottom down to its
                        // final bottom.
                        top = moveToTop.getBottom() + (int) moveToTop.getTranslationY();
                        bottom = moveToTop.getBottom();
                    } else if (moveFromBottom != null) {
                        // With only a lower row, the fill runs from its final top down to where it
                        // is drawn.
                        top = moveFromBottom.getTop();
                        bottom = moveFromBottom.getTop() + (int) moveFromBottom.getTranslationY();
                    }

                    // The fill spans the full width of the list.
                    d.setBounds(0, top, width, bottom);
                    d.draw(canvas);
                }
                super.onDraw(canvas, parent, state);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pos_ordersum_cancel:{
                Intent intent = new Intent(activity.getApplicationContext(),
                        ActivityConfirmCancelOrderSum.class);

                // Request code 882 is matched in onActivityResult.
                startActivityForResult(intent, 882);
            }break;
            case R.id.btn_pos_ordersum_confirm:{
                // Each click builds and runs a new task over the whole cart; its outcome comes
                // back through resultHandler.
                CreateOrderTask createOrderTask = new CreateOrderTask(activity,resultHandler,orderCart);
                createOrderTask.execute();
            }break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(882 == requestCode){
            //confirmcancelorderactivity
            if(Activity.RESULT_OK == resultCode){
                // Only the value 1 confirms the cancel; a missing extra defaults to 2 and leaves
                // the cart as it is.
                int confirmCancel = data.getIntExtra("value", 2);
                if(confirmCancel == 1){
                    //clear order
                    if(null != orderCart){
                        // Clearing the cart and the adapter together keeps the list in line with
                        // the totals.
                        orderCart.clear();
                        cartAdapter.clearAll();
                    }

                    // Passing false lets the now-empty cart raise the dialog that returns the user
                    // to the grid.
                    refreshTotals(false);
                }
            }
        }
        else if(881 == requestCode){//order summary->pay options
            // Only RESULT_OK clears the cart; any other result keeps it, and the refresh below
            // then raises no dialog unless the cart is already empty.
            if (resultCode == Activity.RESULT_OK) {
                if(null != orderCart){
                    orderCart.clear();
                    cartAdapter.clearAll();
                }
            }
            refreshTotals(false);
        }
    }

    @Override
    public void onCartChanged() {
        refreshTotals(true);
    }
}

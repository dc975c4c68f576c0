/*
 * A RecyclerView adapter that lists cart items and deletes them with a short undo window.
 * markForRemoval puts an item into pendingRemovals, rebinds its row into the undo state and posts
 * a 2-second runnable. Undo cancels that runnable. When the delay ends, remove deletes the item
 * from the list and from the Cart, then tells the listener. The list, Cart, image loader and image
 * options sit in static fields, so every instance, and every view holder, uses whatever the most
 * recently built adapter set. A nested decoration draws a divider under each visible row.
 */
package my.com.zalvabex.qrpayment_collect.minpos.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.minpos.OrderCartHolder;
import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;
import my.com.zalvabex.qrpayment_collect.minpos.model.CartItem;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class CartAdapter extends RecyclerView.Adapter {
    private List<CartItem> pendingRemovals = new ArrayList<>(); //List of items pending removal
    private Handler handler = new Handler(); //Handler to run runnable actions
    /**
     * Keyed through CartItem's equals and hashCode, so an undo finds the runnable that was posted
     * for that same item.
     */
    private HashMap<CartItem, Runnable> pendingRunnables = new HashMap<>(); //Map items to their pending removal actions
    /**
     * Only stored and returned; nothing in this adapter reads it to change how rows are bound.
     */
    private boolean selectionMode;
    private CartChangeListener listener;

    public interface CartChangeListener {
        void onCartChanged();
    }

    /**
     * The list reference is kept as given, not copied, so remove and clearAll change the caller's
     * list directly.
     */
    public CartAdapter(ImageLoader imageLoader, List<CartItem> items, CartChangeListener listener) {
        this.listener = listener;
        cartItems = items;
        cartManager = OrderCartHolder.getInstance();
        CartAdapter.imageLoader = imageLoader;
        CartAdapter.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_app_logo)
                .showImageForEmptyUri(R.mipmap.ic_app_logo)
                .showImageOnFail(R.mipmap.ic_app_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Static: a second adapter's constructor replaces these values for any adapter that already
     * exists.
     */
    private static Cart cartManager;
    private static ImageLoader imageLoader; //To load images from url
    private static DisplayImageOptions imageOptions; //Options when using imageLoader
    private static List<CartItem> cartItems;

    public CartViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_minipos_cart_item, viewGroup, false);
        return new CartViewHolder(view);
    }

    /**
     * Each branch sets every visibility and the undo listener, so a recycled holder never keeps
     * the state of the row it showed before.
     */
    public void bindCartItem(CartViewHolder holder, int position) {
        final CartItem item = cartItems.get(position);
        // Set visible before the branch so the pending branch can leave it visible; the other
        // branch hides it again.
        holder.undoLayout.setVisibility(View.VISIBLE);
        if (pendingRemovals.contains(item)) {
            // Show the undo state and hide the item details if the item is in pending removals
            holder.showItem(item);
            holder.imageLayout.setVisibility(View.GONE);
            holder.descLayout.setVisibility(View.GONE);
            holder.undoButton.setVisibility(View.VISIBLE);

            // The listener captures the item, not the position, so undo still works after other
            // rows have shifted.
            holder.undoButton.setOnClickListener(view -> onUndoClicked(item, view));
        } else {
            holder.showItem(item);
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.descLayout.setVisibility(View.VISIBLE);
            holder.undoLayout.setVisibility(View.GONE);
            holder.undoButton.setVisibility(View.GONE);
            holder.undoButton.setOnClickListener(null);
        }
    }

    /**
     * The runnable is cancelled before the item leaves pendingRemovals, so it cannot fire and
     * delete a row the user has restored.
     */
    private void onUndoClicked(CartItem item, View view) {
        Runnable pendingRemovalRunnable = pendingRunnables.get(item);
        pendingRunnables.remove(item);
        if (pendingRemovalRunnable != null) handler.removeCallbacks(pendingRemovalRunnable);
        pendingRemovals.remove(item);
        // This will rebind the row using "bindCartItem" in adapter.
        notifyItemChanged(cartItems.indexOf(item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCartItem((CartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return cartItems.size();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    static class CartViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, unitPriceView, quantityView, totalPriceView;
        ImageView productImage;
        Button undoButton;

        //Undo layout
        RelativeLayout imageLayout;
        LinearLayout descLayout;
        LinearLayout undoLayout;

        private CartViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.img_cart_item_image);
            nameView = itemView.findViewById(R.id.tvCartItemName);
            unitPriceView = itemView.findViewById(R.id.tv_pos_ordersum_item_unitprice);
            quantityView = itemView.findViewById(R.id.tv_pos_ordersum_item_quantity);
            totalPriceView = itemView.findViewById(R.id.tv_pos_ordersum_item_totalprice);
            undoButton = itemView.findViewById(R.id.img_cart_item_undo_delete);

            undoLayout = itemView.findViewById(R.id.img_cart_item_undodelete_layout);
            imageLayout = itemView.findViewById(R.id.img_cart_item_image_layout);
            descLayout = itemView.findViewById(R.id.cart_item_desc_layout);
        }

        private void showItem(CartItem item) {
            nameView.setText(item.getProduct().getName());
            // Values are rounded half-up to two places: an amount of 2.345 shows as "2.35". The
            // unit price uses the raw currency code, but the total uses the symbol from AppUtils.
            unitPriceView.setText(String.valueOf(item.getProduct().getCurrencyCode() + " " + item.getProduct().getAmount().setScale(2, BigDecimal.ROUND_HALF_UP)));
            quantityView.setText(String.valueOf(item.getQuantity()));
            // Quantity goes through a String into BigDecimal so the product is exact. An amount of
            // 3.5 times quantity 2 shows as 7.00.
            totalPriceView.setText(AppUtils.getCurrencySymbol(item.getProduct().getCurrencyCode()) + " " + item.getProduct().getAmount().multiply(new BigDecimal(String.valueOf(item.getQuantity()))).setScale(2, BigDecimal.ROUND_HALF_UP));
            // An image is requested only for a non-empty URL; with none, the loader shows the
            // empty-URL image, so a recycled row drops the picture of the product it showed before.
            if (item.getProduct().getImagesPath() != null && item.getProduct().getImagesPath().length() > 0) {
                imageLoader.displayImage(item.getProduct().getImagesPath(), productImage, imageOptions);
            } else {
                imageLoader.displayImage(null, productImage, imageOptions);
            }
        }
    }

    /**
     * A second call for an item that is already pending does nothing, so no extra timer is posted
     * for it.
     */
    public void markForRemoval(int position) {
        final CartItem pendingRemoval = cartItems.get(position);
        if (!pendingRemovals.contains(pendingRemoval)) {
            pendingRemovals.add(pendingRemoval);
            //This will redraw row in "undo" state
            notifyItemChanged(position);
            //Let's wait some time and then remove item completely from list
            Runnable pendingRemovalRunnable = () -> expirePendingRemoval(pendingRemoval);
            // Fires after 2000 ms on the Handler's thread unless onUndoClicked removes it first.
            handler.postDelayed(pendingRemovalRunnable, 2000);
            // Saved so an undo can look the runnable up and cancel it.
            pendingRunnables.put(pendingRemoval, pendingRemovalRunnable);
        }
    }

    private void expirePendingRemoval(CartItem pendingRemoval) {
        // The position is looked up again when the delay ends, because other removals during the
        // wait may have shifted the index captured when the item was marked. An item that has
        // left the list meanwhile (the cart was cleared) has nothing left to remove.
        int position = cartItems.indexOf(pendingRemoval);
        if (position >= 0) {
            remove(position);
        } else {
            pendingRemovals.remove(pendingRemoval);
        }
    }

    /**
     * Pending runnables are not cancelled here; when they fire, the item is no longer found and
     * only its pendingRemovals entry is dropped. This method does not update the Cart or call the
     * listener.
     */
    public void clearAll() {
        if (cartItems != null) {
            cartItems.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The position must be valid for cartItems, or get throws. The item is removed by index, its
     * product is removed from the shared Cart, and the listener runs even when nothing was
     * removed.
     */
    public void remove(int position) {
        final CartItem item = cartItems.get(position);
        if (pendingRemovals.contains(item)) {
            pendingRemovals.remove(item);
        }
        if (cartItems.contains(item)) {
            cartItems.remove(position);
            cartManager.removeProduct(item.getProduct());
            notifyItemRemoved(position);
        }
        listener.onCartChanged();
    }

    /**
     * Answers for the item at that position; an out-of-range position throws from get.
     */
    public boolean isPendingRemoval(int position) {
        final CartItem item = cartItems.get(position);
        return pendingRemovals.contains(item);
    }

    /**
     * Draws over the rows rather than reserving space, so the divider can overlap whatever lies
     * just below each row.
     */
    public static class SeparatorDecoration extends RecyclerView.ItemDecoration {
        Drawable divider;

        public SeparatorDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.icsc_pos_ordersum_listitems_seperator);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the padded width, from the left padding to the width minus the
            // right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Starts below the child's bottom margin: with bottom 120, margin 4 and a 2-pixel
                // drawable, it covers 124 to 126.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}

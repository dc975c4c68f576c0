/*
 * Wires a GridItemsAdapter.GridProductHolder to its cell view: the constructor looks up the image,
 * name and price views by id and stores them in the holder's fields, and unbind clears them again.
 * ButterKnife.bind in the holder's constructor creates it.
 */
package my.com.zalvabex.qrpayment_collect.minpos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class GridItemsAdapter$GridProductHolder_ViewBinding implements Unbinder {
    private GridItemsAdapter.GridProductHolder target;

    public GridItemsAdapter$GridProductHolder_ViewBinding(GridItemsAdapter.GridProductHolder target, View source) {
        this.target = target;

        target.productImage = Utils.findRequiredViewAsType(source, R.id.grid_item_product_image, "field 'productImage'", ImageView.class);
        target.productName = Utils.findRequiredViewAsType(source, R.id.grid_item_product_name, "field 'productName'", TextView.class);
        target.productPrice = Utils.findRequiredViewAsType(source, R.id.grid_item_product_price, "field 'productPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        GridItemsAdapter.GridProductHolder target = this.target;
        // A second unbind fails here, because the first one already nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.productImage = null;
        target.productName = null;
        target.productPrice = null;
    }
}

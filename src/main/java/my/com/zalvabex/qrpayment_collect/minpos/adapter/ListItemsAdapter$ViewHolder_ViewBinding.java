/*
 * Wires a ListItemsAdapter.ViewHolder to its row: the constructor finds the image, name, price and
 * row-container views by id and stores them in the holder, and unbind sets all four back to null.
 * ButterKnife.bind in the holder's constructor creates it.
 */
package my.com.zalvabex.qrpayment_collect.minpos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ListItemsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ListItemsAdapter.ViewHolder target;

    public ListItemsAdapter$ViewHolder_ViewBinding(ListItemsAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the row layout lacks the id or the view has another type, so a
        // layout change surfaces at bind time.
        target.userImg = Utils.findRequiredViewAsType(source, R.id.userImg, "field 'userImg'", ImageView.class);
        target.tvItemsName = Utils.findRequiredViewAsType(source, R.id.tvItemsName, "field 'tvItemsName'", TextView.class);
        target.tvItemPrice = Utils.findRequiredViewAsType(source, R.id.tvItemPrice, "field 'tvItemPrice'", TextView.class);
        target.infoRowContainer = Utils.findRequiredViewAsType(source, R.id.infoRowContainer, "field 'infoRowContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ListItemsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userImg = null;
        target.tvItemsName = null;
        target.tvItemPrice = null;
        target.infoRowContainer = null;
    }
}

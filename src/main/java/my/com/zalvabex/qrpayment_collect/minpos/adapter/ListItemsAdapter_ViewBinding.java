/*
 * Connects a click on the infoRowContainer view inside the given source view to
 * ListItemsAdapter.onItemClick, through ButterKnife's debouncing click listener.
 */
package my.com.zalvabex.qrpayment_collect.minpos.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class ListItemsAdapter_ViewBinding implements Unbinder {
    private ListItemsAdapter target;

    /**
     * Kept so unbind can remove the listener set on it.
     */
    private View rowView;

    public ListItemsAdapter_ViewBinding(ListItemsAdapter target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.infoRowContainer, "method 'onItemClick'");
        rowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onItemClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Unbinding twice fails here, because the first call already nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        rowView.setOnClickListener(null);
        rowView = null;
    }
}

/*
 * Binds and clears FragmentPOSHistory's mHistoryTotalNum for ButterKnife. The constructor looks up
 * the history_qrcodepay_totalnum view and fails if it is missing or not a TextView. unbind clears
 * the field and throws if called a second time.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.zalvabex.qrpayment_collect.R;

public class FragmentPOSHistory_ViewBinding implements Unbinder {
    private FragmentPOSHistory target;

    public FragmentPOSHistory_ViewBinding(FragmentPOSHistory target, View source) {
        this.target = target;

        target.mHistoryTotalNum = Utils.findRequiredViewAsType(source, R.id.history_qrcodepay_totalnum, "field 'mHistoryTotalNum'", TextView.class);
    }

    @Override
    public void unbind() {
        FragmentPOSHistory target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target is what makes a second unbind call throw at the check above.
        this.target = null;

        target.mHistoryTotalNum = null;
    }
}

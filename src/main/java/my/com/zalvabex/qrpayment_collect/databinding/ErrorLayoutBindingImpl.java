/*
 * Binds an ErrorModel to the error screen: the model's title and message fill two text views, and
 * its wifi and mobile-data flags show or hide the matching sections. Every change sets bits in
 * mDirtyFlags and asks for a rebind. executeBindings then takes and clears those bits under the
 * lock and updates only the views whose mask they hit. setModel replaces the whole model, while
 * onFieldChange reacts to change notices from the current model, which is registered as local
 * field 0.
 */
package my.com.zalvabex.qrpayment_collect.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.error.model.ErrorModel;

public class ErrorLayoutBindingImpl extends ErrorLayoutBinding  {

    /**
     * No layouts are included here; the listed view ids fill slots 5 to 9 of the binding array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_msg_title, 5);
        sViewsWithIds.put(R.id.layout_msg_content, 6);
        sViewsWithIds.put(R.id.btnReauthorize, 7);
        sViewsWithIds.put(R.id.btn_mobile_data_setting, 8);
        sViewsWithIds.put(R.id.btn_wifi_setting, 9);
    }
    // views
    private final RelativeLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    /**
     * Starts with all bits set, and the constructor's invalidateAll then replaces this with 0x10.
     */
    private long mDirtyFlags = -1L;

    public ErrorLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Collects the root's views into a 10-slot array and hands it to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ErrorLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[9]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[4]
            );
        this.mobileDataLayout.setTag(null);
        this.wifiLayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass fills every view even when no model has been
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 lies inside every mask that executeBindings uses, so all four view updates
                // run.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // variable id of the model
        if (3 == variableId) {
            setModel((ErrorModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(ErrorModel Model) {
        // Moves the change listener to the new model as local field 0, so its later notices reach
        // onFieldChange.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // 0x1 is also in every mask, so a new model refreshes all four views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onModelFieldChanged((ErrorModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a model field id to the narrowest dirty bit. Field 0 sets 0x1, which refreshes all
     * views, and field 5 sets 0x2, which refreshes only the title. Field 1 sets 0x4 for the
     * mobile-data section, and field 4 sets 0x8 for the wifi section. Other ids are ignored and
     * return false.
     */
    private boolean onModelFieldChanged(ErrorModel Model, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 5: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 1: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 4: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the flags in one locked step, so changes that arrive during this pass
        // set fresh bits for the next one.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ErrorModel model = mModel;
        int wifiLayoutVisibility = 0;
        int mobileDataLayoutVisibility;
        java.lang.String msg;
        java.lang.String title;

        // 0x1f covers all five dirty bits; when none is set, nothing is read from the model.
        if ((dirtyFlags & 0x1fL) != 0) {
            // Example: after field 1 changes only 0x4 is set. Since 0x4 & 0x15 is non-zero, this
            // branch reads the mobile-data flag, and the wifi, title and message branches are
            // skipped.
            long mobileDataFlags = dirtyFlags & 0x15L;
            if (mobileDataFlags != 0) {
                boolean showMobileDataSetting;
                // With a null model both setting sections become GONE, and the title and message
                // are set to null.
                if (model != null) {
                    showMobileDataSetting = model.isShowMobileDataSetting();
                } else {
                    showMobileDataSetting = false;
                }
                if (mobileDataFlags != 0) {
                    if (showMobileDataSetting) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                mobileDataLayoutVisibility = showMobileDataSetting ? View.VISIBLE : View.GONE;
            } else {
                mobileDataLayoutVisibility = 0;
            }
            if ((dirtyFlags & 0x11L) != 0 && model != null) {
                msg = model.getMessage();
            } else {
                msg = null;
            }
            long wifiFlags = dirtyFlags & 0x19L;
            if (wifiFlags != 0) {
                boolean showWifiSetting;
                if (model != null) {
                    showWifiSetting = model.isShowWifiSetting();
                } else {
                    showWifiSetting = false;
                }
                if (wifiFlags != 0) {
                    if (showWifiSetting) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }
                // When the flag is true, wifiLayoutVisibility keeps its initial 0, which is
                // View.VISIBLE.
                if (!showWifiSetting) {
                    wifiLayoutVisibility = View.GONE;
                }
            }
            if ((dirtyFlags & 0x13L) != 0 && model != null) {
                title = model.getTitle();
            } else {
                title = null;
            }
        } else {
            title = null;
            msg = null;
            wifiLayoutVisibility = 0;
            mobileDataLayoutVisibility = 0;
        }
        // Each view is written only when its own mask is hit, using the values computed above.
        if ((dirtyFlags & 0x15L) != 0) {
            this.mobileDataLayout.setVisibility(mobileDataLayoutVisibility);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.wifiLayout.setVisibility(wifiLayoutVisibility);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, title);
        }
        // The message is refreshed only for a new model, a field 0 notice or a full invalidate
        // (0x11), never by field ids 1, 4 or 5.
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView2, msg);
        }
    }
}

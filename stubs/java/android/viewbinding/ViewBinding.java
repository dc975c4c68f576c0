// Stand-in for the viewbinding library's ViewBinding (not served), which data binding's ViewDataBinding implements.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

/*
 * Maps layout resource ids and view tags to data-binding classes for the one layout it knows,
 * activity_dialog_msg. The single-view getDataBinder looks up the layout, checks the root view's
 * tag and builds an ErrorLayoutBindingImpl. The view-array variant returns null on every path it
 * can finish. Binding-variable ids are turned into names from a fixed table, and the base adapters
 * mapper is listed as a dependency.
 */
package my.com.zalvabex.qrpayment_collect;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.databinding.ErrorLayoutBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps the layout resource id to local index 1. SparseIntArray.get returns 0 for a missing key,
   * so 0 means the layout is not handled here.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.activity_dialog_msg, 1);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // Layouts that are not in the table skip the tag check and fall through to null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly. For example, "layout/activity_dialog_msg_0" yields a
          // binding, while any other tag on this layout throws.
          if ("layout/activity_dialog_msg_0".equals(tag)) {
            return new ErrorLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_dialog_msg is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the layout lookup, so views[0] is only read when
    // it exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Even for a known layout with a tagged first view, this method ends here with null.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag, or a tag that is not in the table, gives 0.
    Integer tmpVal = LayoutIds.layoutNameToId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Ids 0 to 5 have names. SparseArray.get returns null for any other id.
    String tmpVal = BrIds.brIdToName.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is consulted as well for layouts this mapper does not handle.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class BrIds {
    static final SparseArray<String> brIdToName = new SparseArray<String>(7);
    static {
      // Id 0 is the "_all" entry, and the remaining ids match the binding variable names.
      brIdToName.put(0, "_all");
      brIdToName.put(1, "authenticationErr");
      brIdToName.put(2, "iMessageType");
      brIdToName.put(3, "msgitem");
      brIdToName.put(4, "networkConnectionErr");
      brIdToName.put(5, "strMessageTitle");
    }
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> layoutNameToId = new HashMap<String, Integer>(1);
    static {
      layoutNameToId.put("layout/activity_dialog_msg_0", R.layout.activity_dialog_msg);
    }
  }
}

/*
 * Collects the SDK's own resource ids in nested holders grouped by kind (layout, view id,
 * drawable, string), so screens built in code reference them in one place; each value equals the
 * matching R field.
 */
package my.com.cytania.ipayunitedsdk;

/**
 * The SDK's own resource ids used by the screens it builds in code (LoadingScreen and
 * PaymentWebView). Each one is the matching id of the SDK's R.
 */
public class AppResourceIds {

    public static class LayoutIds {
        public static final int tool_bar = R.layout.tool_bar;
    }

    public static class IdRes {
        public static final int iv_back = R.id.iv_back;
    }

    public static class DrawableIds {
        public static final int ic_ipay = R.drawable.ic_ipay;
    }

    public static class StringRes {
        public static final int msg_transition_empty = R.string.msg_transition_empty;
        public static final int strOK = R.string.strOK;
        public static final int msg_decode_error = R.string.msg_decode_error;
    }
}

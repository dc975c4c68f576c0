/*
 * Supplies ids for views built in code through View.generateViewId, which does not clash with
 * resource ids.
 */
package my.com.cytania.ipayunitedsdk;

import android.view.View;

/**
 * Gives the WebViews that PaymentWebView builds in code an id that no other view uses.
 */
public class ViewIdGenerator {

    public static int nextId() {
        return View.generateViewId();
    }
}

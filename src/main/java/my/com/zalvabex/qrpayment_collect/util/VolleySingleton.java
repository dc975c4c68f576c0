/*
 * Holds a single, lazily created Volley request queue behind a process-wide instance. Only the
 * context from the first getInstance call is kept; contexts passed later are ignored.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance = null;
    private RequestQueue mRequestQueue;
    private Context appContext;

    public VolleySingleton(Context context) {
        appContext = context;
    }

    /**
     * Synchronized so that two threads calling at the same time receive the same instance.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The queue is built from the application context, so it does not hold on to an
            // activity.
            mRequestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}

/*
 * Reports whether any network the system knows of is in the CONNECTED state, not only the active
 * one.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static boolean isAnyNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Service.CONNECTIVITY_SERVICE);
        // With no connectivity service or no network info it returns false. A network that is
        // still connecting does not count, unlike isNetworkConnected in AppUtils.
        if (cm == null) {
            return false;
        } else {
            //noinspection ConstantConditions
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;

    }

}

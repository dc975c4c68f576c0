/*
 * Stores whether the device has a connected network as the boolean "net_cnnt" in the application's
 * preferences, each time a broadcast arrives. From API 23 it tests the active network; below that
 * it tests the mobile and Wi-Fi networks.
 */
package my.com.zalvabex.qrpayment_collect.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;

public class ReceiverNetworkChanged extends BroadcastReceiver {
    SharedPreferences prefs;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Preferences are fetched on each broadcast before saveNetworkState uses the field.
        prefs = IPay88QRPayApplication.getPreferences();
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // No active network counts as disconnected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if(isConnected){
                saveNetworkState(true);
            }else {
                saveNetworkState(false);
            }
        } else{
            // A device without a mobile radio (or without Wi-Fi) has no network info of that type.
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) ) {
                saveNetworkState(true);
            } else {
                saveNetworkState(false);
            }
        }
    }
    private void saveNetworkState(boolean state){
        // commit writes synchronously on the receiver's thread and returns only after the write
        // finishes.
        prefs.edit().putBoolean("net_cnnt",state).commit();
    }
}

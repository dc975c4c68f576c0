/*
 * Static helpers with no state of their own, grouped by theme: device and permission checks, hex
 * digests, locale, the app's private preferences, restart, currency display and UI chores. Several
 * of them read or wipe the same private preferences file. The account name and authentication
 * value returned by getCurrentAccName and getAuthentication are therefore the ones clearPrefs
 * erases and that FragmentDirectPayment posts through getPrefs.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;

public class AppUtils {

    /**
     * Reads the platform's internal dimen id for the status bar by reflection, then resolves it to
     * pixels for this context. Any failure, such as the class or field not being found, is printed
     * and 0 is returned, so callers get 0 rather than an exception.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;

        try{
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");

            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    public static boolean hasCameraPermission(Activity activity) {
        return (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestCameraPermission(Activity activity) {
        // When the system asks for a rationale, only a toast is shown and no permission dialog
        // opens. Otherwise the system dialog is requested with request code 99, which arrives in
        // the activity's onRequestPermissionsResult.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA)) {

            Toast.makeText(activity,
                    "Camera permission needed. Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();

        } else {
            // Camera permission has not been granted yet, ask for it.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    99);
        }
    }


    /**
     * Generate the "MD5"
     */
    public static String md5(String s) {
        // Stays empty if the MD5 algorithm is unavailable, so callers get an empty string instead
        // of an exception.
        String md5Hash = "";
        try {

            final String MD5 = "MD5";
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // Uses the platform default charset, unlike sha256 below, which fixes UTF-8.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0 to 255, and the loop pads single
                // digits, e.g. byte 0x0A gives "a" then "0a". The result is always 32 lowercase
                // hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5Hash = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Hash;
    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // No active network gives false; a network that is still connecting counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null ? activeNetwork.isConnectedOrConnecting() : false ;
    }


    /**
     * Switches only when language is non-empty and differs from the current primary locale;
     * otherwise the context is wrapped unchanged. language must not be null, since equals is
     * called on it. Locale.setDefault also changes the process-wide default. Example: with the
     * device in English, passing "fr" returns a context whose resources resolve French strings.
     */
    public static ContextWrapper setAppLocale(Context context, String language) {

        Configuration config = context.getResources().getConfiguration();

        Locale savedLocale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the locale list is read, and its first entry is taken as the current
            // locale.
            savedLocale = config.getLocales().get(0);
        } else {
            savedLocale = config.locale;
        }

        if (!language.equals("") && !savedLocale.getLanguage().equals(language)) {

            Locale locale = new Locale(language);
            Locale.setDefault(locale);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
                context = context.createConfigurationContext(config);

            } else {
                config.setLocale(locale);
                context = context.createConfigurationContext(config);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(config);
            } else {
                context.getResources().updateConfiguration(config,
                        context.getResources().getDisplayMetrics());
            }


        }

        // Wraps the context whether or not the locale changed.
        return new ContextWrapper(context);
    }


    /**
     * Returns an empty string when no account name is saved, for example after clearPrefs.
     */
    public static String getCurrentAccName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "ipay88refs", Context.MODE_PRIVATE);
        return sp.getString("curr_accname", "");
    }

    public static String getAuthentication(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "ipay88refs", Context.MODE_PRIVATE);
        return sp.getString("authentication", "");
    }


    /**
     * Hashes the UTF-8 bytes and returns 64 lowercase hex characters. Unlike md5, a failure is
     * rethrown wrapped in a RuntimeException rather than returned as an empty string.
     */
    public static String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                // Pads a single hex digit with a leading zero, e.g. byte 5 becomes "05".
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }


    /**
     * clear runs last, so the file ends with no keys at all; apply updates the in-memory values at
     * once and writes to disk in the background.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "ipay88refs",
                Context.MODE_PRIVATE);
        sp.edit()
                .putString("authentication", "")
                .apply();

        sp.edit()
                .putString("curr_accname", "")
                .apply();

        sp.edit().clear().apply();
    }


    /**
     * Starts the package's launch activity with CLEAR_TOP and CLEAR_TASK set. launchIntent is used
     * without a null check, so the app must declare a launcher activity.
     */
    public static void restartApp(Context context) {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launchIntent);
    }

    /**
     * Preferences are cleared before the restart, so the relaunched app finds no saved account
     * name or authentication.
     */
    public static void clearPrefsAndRestart(Context context) {
        AppUtils.clearPrefs(context);
        AppUtils.restartApp(context);
    }


    static protected final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Maps a few ISO currency codes to display symbols and returns any other code unchanged, e.g.
     * "MYR" gives "RM" and "SGD" gives "SGD". A null code throws, because a switch on a String
     * needs a non-null value.
     */
    public static String getCurrencySymbol(String currencyCode) {

        switch (currencyCode) {
            case "AFN":
                return "\u060B";

            case "ALL":
                return "Lek";

            case "EUR":
                return "€";

            case "IDR":
                return "Rp";

            case "JPY":
                return "¥";

            case "MYR":
                return "RM";

            case "PHP":
                return "₱";

            case "THB":
                return "฿";

            case "TWD":
                return "NT$";

            case "USD":
                return "$";

            case "VND":
                return "₫";

            default:
                return currencyCode;

        }

    }



    /**
     * Sends the payment request through LocalBroadcastManager under the extra key "tdata", so only
     * receivers registered in this process for the same action string get it.
     */
    public static void sendEndPayTransBroadcast(Context context,
                                                PaymentRequest payRequest) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                context.getResources().getString(R.string.broadcast_action_endpaytrans_req));

        Bundle bundle = new Bundle();
        bundle.putParcelable("tdata", payRequest);
        broadcastIntent.putExtras(bundle);

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(broadcastIntent);

    }

    /**
     * The same private file the other preference helpers open.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
    }

    /**
     * Hides the soft keyboard for the focused view, and returns without effect when no view has
     * focus or there is no input manager.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
        );
        View v = activity.getCurrentFocus();
        if (v == null || imm == null) {
            return;
        }

        imm.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
        );
    }





}

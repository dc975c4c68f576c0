/*
 * Shows modal alert dialogs that ignore back and outside taps, so the single button is the only
 * way out. showError replaces a few codes with fixed string resources and otherwise shows the
 * caller's text. showMessage shows the given text under the app name and can finish the activity.
 */
package my.com.zalvabex.qrpayment_collect.ui.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class DialogUtils {


    /**
     * Code -9 gets its fixed text only when type is 1; with any other type, error_message is
     * shown. Only code -101 has a side effect on the button: it calls
     * AppUtils.clearPrefsAndRestart and then finishes the activity.
     */
    public static AlertDialog showError(final Activity activity, int type, final int code, final String error_message)
    {


        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setCancelable(false);
        if(-999 == code)
            b.setMessage(activity.getApplicationContext().getString(R.string.err_msg_unknow_cause));
        else if(-101 == code)
            b.setMessage(activity.getApplicationContext().getString(R.string.err_msg_couldnot_authenticate_user));
        else if(-9 == code && type == 1)
            b.setMessage( activity.getApplicationContext().getString(R.string.err_msg_transaction_not_exists));
        else
            b.setMessage(error_message);

        b.setPositiveButton(activity.getApplicationContext().getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();

            if(-101 == code)
            {
                AppUtils.clearPrefsAndRestart(activity.getApplicationContext());
                activity.finish();
            }

        });
        AlertDialog dialog = b.create();
        dialog.show();
        return dialog;
    }

    public static void showMessage(final Activity activity, String message, final boolean closeApp)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setCancelable(false);
        b.setMessage(message);
        b.setTitle(R.string.app_name);

        b.setPositiveButton(activity.getResources().getString(R.string.close), (dialog, which) -> {
            dialog.dismiss();
            if(closeApp)
            {
                activity.finish();
            }
        });
        b.create().show();
    }
}

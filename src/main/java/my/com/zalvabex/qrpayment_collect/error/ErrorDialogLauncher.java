/*
 * Opens the error screen and passes an integer error type in the "type" extra; ActivityDialogMsg
 * handles types 1 and 2.
 */
package my.com.zalvabex.qrpayment_collect.error;

import android.content.Context;
import android.content.Intent;

import my.com.zalvabex.qrpayment_collect.error.ui.ActivityDialogMsg;

public class ErrorDialogLauncher {
    public static void startErrorActivity(Context context, int type) {
        Intent intent = new Intent(context, ActivityDialogMsg.class);
        intent.putExtra("type", type);
        // The context may be a service or the application, and starting an activity from outside
        // an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Base for a background card read: doInBackground calls runReadTask, which runs the subclass's
 * readCard and returns null on success, or the logged exception as the task result.
 */
package my.com.zalvabex.qrpayment_collect.ui.nfc;

import android.os.AsyncTask;
import android.util.Log;

/**
 * A background task that perform APDU commands to Nfc card.
 */
public abstract class NfcReadTask extends AsyncTask<Void, Void, Object> {

    @Override
    protected Object doInBackground(Void... params) {
        return runReadTask(params);
    }

    protected Object runReadTask(Void... params) {
        Exception result = null;

        try {
            readCard();
        } catch (Exception e) {
            result = e;

            Log.e(NfcReadTask.class.getName(), e.getMessage(), e);
        }

        return result;
    }

    protected abstract void readCard();
}

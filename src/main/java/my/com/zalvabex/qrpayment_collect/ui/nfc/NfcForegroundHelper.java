package my.com.zalvabex.qrpayment_collect.ui.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.Build;

/**
 * A wrapper to take care of all the NFC specifics.
 */
public class NfcForegroundHelper {

    /**
     * While dispatch is on, only tags exposing IsoDep are delivered, and only through
     * ACTION_TECH_DISCOVERED.
     */
    private static final IntentFilter[] TECH_FILTERS = new IntentFilter[] {
            new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
    };

    private static final String[][] TECH_LISTS = new String[][] {
            new String[] { IsoDep.class.getName() },
    };

    private final Activity mActivity;

    private final NfcAdapter nfcAdapter;

    private final PendingIntent pendingIntent;

    public NfcForegroundHelper(Activity mActivity) {
        this.mActivity = mActivity;

        nfcAdapter = NfcAdapter.getDefaultAdapter(this.mActivity);

        // SINGLE_TOP routes each tap to onNewIntent of the running activity instead of starting a
        // new instance. From Android 12 on, a PendingIntent must say whether it is mutable (flags 0
        // throws); the system adds the tag to this one, so it is mutable.
        pendingIntent = PendingIntent.getActivity(
                this.mActivity, 0, new Intent(this.mActivity, this.mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    /**
     * Both a null adapter and UnsupportedOperationException count as not available.
     */
    public static boolean isNfcAvailable(Context context) {
        boolean hasFeature = false;

        try {
            hasFeature = NfcAdapter.getDefaultAdapter(context) != null;
        } catch (UnsupportedOperationException e) {
            // ignore
        }

        return hasFeature;
    }

    /**
     * Callers check isNfcAvailable first, because a device without an adapter would fail here on
     * the null returned by getDefaultAdapter.
     */
    public static boolean isNfcEnabled(Context context) {
        boolean enabled = false;

        try {
            enabled = NfcAdapter.getDefaultAdapter(context).isEnabled();
        } catch (UnsupportedOperationException e) {

        }

        return enabled;
    }

    /**
     * Does nothing on devices without an adapter, as does enableNfcDispatch.
     */
    public void disableNfcDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(mActivity);
        }
    }

    public void enableNfcDispatch() {
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(mActivity, pendingIntent, TECH_FILTERS, TECH_LISTS);
        }
    }
}

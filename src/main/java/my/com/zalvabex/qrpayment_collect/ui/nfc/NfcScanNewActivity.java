/*
 * Reads a contactless EMV card over NFC and returns its number, expiry and holder name to the
 * caller. While the activity is resumed, NfcForegroundHelper routes IsoDep taps to onNewIntent.
 * onNewIntent starts an NfcReadTask that reads the card through EmvTemplate, using the shared
 * NfcLogBuffer as transport. onPostExecute then reports failures by toast, or sets result 1001
 * with a CardDetails extra and finishes.
 */
package my.com.zalvabex.qrpayment_collect.ui.nfc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.CardDetails;

import com.github.devnied.emvnfccard.model.EmvCard;
import com.github.devnied.emvnfccard.model.enums.CardStateEnum;
import com.github.devnied.emvnfccard.parser.EmvTemplate;
import com.github.devnied.emvnfccard.utils.AtrUtils;

import fr.devnied.bitlib.BytesUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class NfcScanNewActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {


    private static final String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS };
    private static final String[] nfcPermissions = new String[] { Manifest.permission.NFC };

    private NfcForegroundHelper nfcHelper;
    /**
     * The provider handed to EmvTemplate: it is given each connected IsoDep before the read, and
     * its log builder is emptied when each task starts.
     */
    private NfcLogBuffer logBuffer = new NfcLogBuffer();

    private ProgressDialog progressDialog;

    /**
     * Taken from the historical bytes or the hi-layer response; null if the tag was not connected.
     */
    private byte[] cardAtr;
    /**
     * Cleared at the start of each read and set only when the card has a non-blank number.
     */
    private EmvCard cardInfo;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nfc_scan);

        nfcHelper = new NfcForegroundHelper(this);

        // Request code 101 identifies this request in the permission callbacks, which do nothing
        // here.
        if (!EasyPermissions.hasPermissions(this, nfcPermissions)) {
            EasyPermissions.requestPermissions(this,
                    "NFC permission",
                    101,
                    nfcPermissions);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        nfcHelper.enableNfcDispatch();

        // Without an adapter, OK finishes the activity; the return skips the enabled check.
        if (!NfcForegroundHelper.isNfcAvailable(getApplicationContext())) {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("Info");
            alertBuilder.setMessage("NFC not available!");
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertBuilder.setCancelable(false);
            alertDialog = alertBuilder.show();
            return;

        } else if (!NfcForegroundHelper.isNfcEnabled(getApplicationContext())) {

            // The adapter is present but turned off. OK opens the NFC settings screen, or wireless
            // settings below API 16. The activity stays open, so onResume runs these checks again
            // when the user comes back.
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle("Info");
            alertBuilder.setMessage("NFC not enable!");
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent;

                    if (Build.VERSION.SDK_INT >= 16) {
                        intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    } else {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    }

                    dialog.dismiss();
                    startActivity(intent);

                }
            });
            alertBuilder.setCancelable(false);
            alertDialog = alertBuilder.show();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        nfcHelper.disableNfcDispatch();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (tag != null) {

            // These fields belong to the task: readCard writes them on the worker thread, and
            // onPostExecute reads them after it ends.
            NfcReadTask t = new NfcReadTask() {
                private EmvCard card;

                private boolean readFailed;

                private IsoDep isoDep;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    logBuffer.getLog().setLength(0);

                    if (progressDialog == null) {

                        progressDialog = new ProgressDialog(NfcScanNewActivity.this);
                        progressDialog.setMessage("Reading...");

                    } else {
                        progressDialog.show();
                    }

                }

                @Override
                protected void readCard() {

                    // Returns null for a tag without ISO-DEP support. Then readFailed stays false
                    // and card stays null, so onPostExecute shows the unknown-card toast.
                    isoDep = IsoDep.get(tag);

                    if(isoDep == null)
                    {
                        Toast.makeText(getBaseContext(), "Error communication NFC", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    readFailed = false;

                    try {

                        cardInfo = null;

                        isoDep.connect();

                        // Read right after connect, since readCardAtr returns null unless the tag
                        // is connected.
                        cardAtr = readCardAtr(isoDep);

                        // EmvTemplate sends its commands through logBuffer, so it must hold this
                        // connection before the read starts.
                        logBuffer.setIsoDep(isoDep);

                        this.card = EmvTemplate.Builder()
                                .setProvider(logBuffer)
                                .setConfig(EmvTemplate.Config().setContactLess(true))
                                .build()
                                .readEmvCard();

                        if (this.card != null) {
                            this.card.setAtrDescription(parseAtr(cardAtr));
                        }

                    } catch (IOException e) {
                        // Only an IOException counts as a communication failure. Any other
                        // exception is logged by runReadTask, leaves readFailed false and card
                        // null, and ends as the unknown-card toast.
                        readFailed = true;
                    } finally {
                        // Runs on every path, so the tag is closed even when the read throws.
                        IOUtils.closeQuietly(isoDep);
                    }

                }

                @Override
                protected void onPostExecute(Object result) {

                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }

                    // The checks run in order: communication failure, no card, number present,
                    // locked state. A card with a blank number that is not locked ends with no
                    // message.
                    if(readFailed)
                    {
                        Toast.makeText(getBaseContext(), "Error communication NFC", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(this.card == null)
                    {
                        Toast.makeText(getBaseContext(), "Error card unknown", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(StringUtils.isNotBlank(this.card.getCardNumber()))
                    {
                        cardInfo = this.card;

                        // Gives a two-digit month and a two-digit year separated by a slash.
                        SimpleDateFormat desiredFormat = new SimpleDateFormat("MM/yy");
                        desiredFormat.format(this.card.getExpireDate());

                        CardDetails cardDetails = new CardDetails();
                        cardDetails.cardNumber = this.card.getCardNumber();
                        cardDetails.expiry = desiredFormat.format(this.card.getExpireDate());

                        // Joins both name parts, skipping missing ones
                        String holder = "";
                        // Each name part is added only if it is non-null and not the literal text
                        // "null". The parts are joined with no separator, so with both parts
                        // missing the holder is an empty string.
                        if(this.card.getHolderFirstname() != null && !"null".equals(this.card.getHolderFirstname()))
                            holder += this.card.getHolderFirstname();

                        if(this.card.getHolderLastname() != null && !"null".equals(this.card.getHolderLastname()))
                            holder += this.card.getHolderLastname();

                        cardDetails.cardHolder = holder;

                        Intent resultIntent = new Intent();

                        resultIntent.putExtra("card", cardDetails);
                        // The caller receives result code 1001 with a CardDetails object under the
                        // "card" extra.
                        setResult(1001, resultIntent);
                        finish();

                    }
                    else if(this.card.getState() == CardStateEnum.LOCKED)
                    {
                        Toast.makeText(getBaseContext(), "NFC locked", Toast.LENGTH_SHORT).show();
                    }
                }
            };

            t.execute();
        }

    }

    /**
     * Prefers the historical bytes and falls back to the hi-layer response.
     */
    private byte[] readCardAtr(IsoDep isoDep) {
        byte[] result = null;

        if (isoDep.isConnected()) {
            result = isoDep.getHistoricalBytes();

            if (result == null) {
                result = isoDep.getHiLayerResponse();
            }
        }

        return result;
    }

    public Collection<String> parseAtr(byte[] atr) {
        return AtrUtils.getDescriptionFromAts(BytesUtils.bytesToString(atr));
    }

    /**
     * Both callbacks are empty, so the screen behaves the same whether the permission is granted
     * or denied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

}

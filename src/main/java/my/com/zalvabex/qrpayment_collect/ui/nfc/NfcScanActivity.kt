/*
 * Reads a contactless EMV payment card over NFC and returns a summary to the calling screen as an
 * activity result. onCreate checks the NFC permission and then runs checkNfcAvailability, which
 * gets the adapter and builds a PendingIntent that relaunches this same activity single-top.
 * onResume turns on foreground dispatch with that intent, so a tapped tag arrives in onNewIntent.
 * There a CardReadTask talks to the card over IsoDep on a background thread through the shared
 * companion session. Its onPostExecute then builds CardDetails, sets the result and finishes;
 * dispatch enabled in onResume is turned off again in onPause.
 */
package my.com.zalvabex.qrpayment_collect.ui.nfc

import android.Manifest
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Window
import com.github.devnied.emvnfccard.model.EmvCard
import com.github.devnied.emvnfccard.parser.EmvTemplate
import fr.devnied.bitlib.BytesUtils
import my.com.zalvabex.qrpayment_collect.R
import my.com.zalvabex.qrpayment_collect.model.CardDetails
import my.com.zalvabex.qrpayment_collect.ui.nfc.contract.NfcContract
import my.com.zalvabex.qrpayment_collect.ui.nfc.presenter.NfcPresenter
import org.apache.commons.io.IOUtils
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import java.io.IOException
import java.text.SimpleDateFormat

class NfcScanActivity : AppCompatActivity(), NfcContract.NfcView, EasyPermissions.PermissionCallbacks {

    /**
     * Set only by checkNfcAvailability and null on devices without NFC, so the ?. calls in
     * onResume and onPause then do nothing.
     */
    private var nfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    private var presenter: NfcPresenter? = null
    /**
     * Used only for the request code 0 flow in onRequestPermissionsResult, where the number of
     * grant results is compared with this array's size.
     */
    private val requiredPermissions = arrayOf(Manifest.permission.NFC, Manifest.permission.READ_PHONE_STATE)
    private val nfcPermissions = arrayOf(Manifest.permission.NFC)

    override fun attachPresenter(presenter: Any ) {
        // Any argument that is not an NfcPresenter throws ClassCastException here.
        setPresenter( presenter as NfcPresenter )
    }

    fun setPresenter(presenter: NfcPresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nfc_scan)

        // The new presenter is not assigned here; the presenter field is filled only through
        // attachPresenter or setPresenter.
        NfcPresenter(this)

        // Request code 101 matches @AfterPermissionGranted(101), so checkNfcPermission runs again
        // once the user grants it.
        if (!EasyPermissions.hasPermissions( this, *nfcPermissions)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this, "NFC permission",
                101, * nfcPermissions)
        } else {
            // Have permission, do the thing!
            checkNfcAvailability()
        }
    }

    override fun onResume() {
        super.onResume()
        if (EasyPermissions.hasPermissions( this, * nfcPermissions)) {
            // Null filters send every discovered tag to this activity while it is in front;
            // pendingIntent is built in the same call that sets a non-null adapter.
            nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
        } else {
            checkNfcAvailability()
        }

        Log.d(TAG, "intent: ${intent.action}")
    }

    override fun onPause() {
        super.onPause()
        // Same condition as in onResume, so dispatch is only disabled when it could have been
        // enabled.
        if (EasyPermissions.hasPermissions( this, * nfcPermissions))
            nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Intents without EXTRA_TAG give a null tag and are ignored.
        val tag = intent!!.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag != null) {
            // Each tap starts a new task holding a reference to this activity.
            val cardReader = CardReadTask( this , tag)
            cardReader.execute()
        }
    }

    class CardReadTask(private val activity: NfcScanActivity , private val tag : Tag) : AsyncTask<Void?, Void?, EmvCard?>() {
        /**
         * Reset at the start of every read, so an earlier failure does not carry over.
         */
        private var failed = false
        lateinit var isoDep: IsoDep
        lateinit var card : EmvCard

        override fun doInBackground(vararg params: Void?): EmvCard? {
            // A tag without IsoDep gives no card: the screen waits for another tap.
            isoDep = IsoDep.get(tag) ?: return null
            failed = false

            try {
                isoDep.connect()
                // Stores the ATS or higher-layer response in the companion's lastResponse; the !!
                // requires one of them to be present.
                lastResponse = readResponseBytes(isoDep)!!
                // session is the single companion provider that EmvTemplate uses to exchange
                // commands with the card; each read points it at the new IsoDep.
                session.setIsoDep(isoDep)
                card = EmvTemplate.Builder()
                    .setProvider(session)
                    .setConfig(EmvTemplate.Config().setContactLess(true))
                    .build()
                    .readEmvCard()
                // Also kept in the companion field, which outlives this activity.
                NfcScanActivity.card = card
            } catch (e: IOException) {
                e.printStackTrace()
                failed = true
            } finally {
                // Runs after both success and IOException; errors while closing are swallowed.
                IOUtils.closeQuietly(isoDep)

            }
            // A failed read leaves card unset, so no card is returned.
            return if (failed) null else card
        }

        /**
         * Runs on the main thread with the value returned by doInBackground.
         */
        override fun onPostExecute(card: EmvCard?) {
            super.onPostExecute(card)
            // Null covers non-IsoDep tags and failed reads; the activity stays open for another
            // tap.
            if (card == null) return
            // Two-digit month and year, so month 3 prints with a leading zero as 03.
            val sdf = SimpleDateFormat("MM/yy")
            sdf.format(card!!.expireDate)
            // The first application's AID is printed as hex without spaces; a missing application
            // prints as null.
            var output = "Aid: ${card.applications.firstOrNull()?.aid?.let { BytesUtils.bytesToStringNoSpace(it) }}"
            // Only the last four digits of the card number are logged
            output += "\nCard Number: ${card.cardNumber?.let { "****" + it.takeLast(4) }}"
            output += "\nExpire Date: ${sdf.format(card.expireDate)}"
            output += "\nApplication Label: ${card.applications.firstOrNull()?.applicationLabel}"
            output += "\nHolder First Name: ${card.holderFirstname}"
            output += "\nHolder Last Name: ${card.holderLastname}"
            // These three lines log each decoded service code digit from track 2 with its
            // attributes.
            output += "\nServiceCode1: ${card.track2.service.serviceCode1}\t ${card.track2.service.serviceCode1.key}\t ${card.track2.service.serviceCode1.technology}\t ${card.track2.service.serviceCode1.interchange}"
            output += "\nServiceCode2: ${card.track2.service.serviceCode2}\t ${card.track2.service.serviceCode2.key}\t ${card.track2.service.serviceCode2.authorizationProcessing}\t ${card.track2.service.serviceCode2.ordinal}"
            output += "\nServiceCode3: ${card.track2.service.serviceCode3}\t ${card.track2.service.serviceCode3.key}\t ${card.track2.service.serviceCode3.allowedServices}\t ${card.track2.service.serviceCode3.pinRequirements}"
            output += "\nType: ${card.type}"
            output += "\nLeftPinTry: ${card.applications.firstOrNull()?.leftPinTry}"

            Log.d(TAG, "card information: $output")
            var cardDetails = CardDetails()
            cardDetails.cardNumber = card.cardNumber
            cardDetails.expiry = sdf.format(card.expireDate)
            // Starts empty so the appends below work; names are joined without a separator, so
            // first name AB and last name CD give ABCD, and a name equal to the text "null" is
            // skipped.
            cardDetails.cardHolder = ""
            if ( card.holderFirstname != null && "null" != card.holderFirstname )
                cardDetails.cardHolder += card.holderFirstname
            if ( card.holderLastname != null && "null" != card.holderLastname )
                cardDetails.cardHolder += card.holderLastname

            val resultIntent = Intent()
            resultIntent.putExtra( "card" , cardDetails )
            // The caller reads result code 1001 and the CardDetails under the "card" key.
            activity.setResult(1001,   resultIntent )

            // Finishing right after setResult delivers the result to the caller.
            activity.finish()
        }

    }

    /**
     * Only closes the dialog; the activity stays open.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    fun checkNfcAvailability() {
        // Returns null on hardware without NFC.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // From Android 12 on, a PendingIntent must say whether it is mutable (flags 0 throws); the
        // system adds the tag to this one, so it is mutable.
        pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)

        // No adapter: the dialog only informs, and no foreground dispatch can be enabled.
        if (nfcAdapter == null) {
            AlertDialog.Builder(this)
                .setTitle("NFC is not available!")
                .setMessage("Your device not support NFC!")
                .setNeutralButton("Close", DismissListener)
                .show()
        } else if (!nfcAdapter!!.isEnabled) {
            // NFC is off: Settings opens the system NFC screen, and on return onResume enables
            // dispatch with the adapter already stored.
            AlertDialog.Builder(this)
                .setTitle("NFC is not enabled!")
                .setMessage("Please turn on NFC!")
                .setPositiveButton("Settings", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
                    }
                })
                .show()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        /**
         * Shared by every CardReadTask, so reads are routed through one provider instance.
         */
        val session = NfcLogBuffer()
        val TAG = NfcScanActivity::class.java.simpleName
        /**
         * Overwritten on every read; reading it before any tap throws
         * UninitializedPropertyAccessException.
         */
        lateinit var lastResponse: ByteArray
        lateinit var card : EmvCard

        /**
         * Returns historical bytes from the ATS when present, otherwise the higher-layer response;
         * null when not connected or when neither is available.
         */
        fun readResponseBytes(pIso: IsoDep): ByteArray? {
            if (pIso.isConnected) {
                var bytes = pIso.historicalBytes // Try ATS first
                if (bytes == null) {
                    // Try HiLayer
                    bytes = pIso.hiLayerResponse
                }
                return bytes
            } else
                return null
        }

    }


    /**
     * EasyPermissions calls this once every permission for request 101 is granted.
     */
    @AfterPermissionGranted( 101 )
    fun checkNfcPermission() {
        if (EasyPermissions.hasPermissions(this, * nfcPermissions)) {
            // Have permission, do the thing!
            checkNfcAvailability()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "NFC permission",
                101, * nfcPermissions
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        // Only code 0, the requiredPermissions request made from the dialog's Cancel button, is
        // handled here; 101 is left to EasyPermissions.
        if (requestCode == 0)
        {
            val permsAllGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

            // The size check catches an empty grant array, which passes all{} vacuously, and
            // results for fewer than the two required permissions.
            if (!permsAllGranted || grantResults.size != requiredPermissions.size) {
                // Permission denied
                // Build alert to give permission
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                val alert = AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("Error")
                    .setPositiveButton(android.R.string.ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // OK gives up and closes the screen without a result.
                                finish()
                            }
                        })
                    .setNegativeButton(android.R.string.cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Cancel asks again with code 0, which comes back into this
                                // method.
                                ActivityCompat.requestPermissions(
                                    this@NfcScanActivity, requiredPermissions, 0)
                            }
                        })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create()
                // Must be requested before show, so the dialog is shown without a title bar.
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                alert.show()
            }
            else {
                // Permission granted
                checkNfcAvailability()
            }
        }
    }

}

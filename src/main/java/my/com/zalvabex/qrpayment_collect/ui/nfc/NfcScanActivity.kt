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
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Window
import com.github.b.a.d.c_2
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

    private var nfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null
    private var presenter: NfcPresenter? = null
    private val requiredPermissions = arrayOf(Manifest.permission.NFC, Manifest.permission.READ_PHONE_STATE)
    private val nfcPermissions = arrayOf(Manifest.permission.NFC)

    override fun attachPresenter(presenter: Any ) {
        setPresenter( presenter as NfcPresenter )
    }

    fun setPresenter(presenter: NfcPresenter) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nfc_scan)

        NfcPresenter(this)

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
            nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
        } else {
            checkNfcAvailability()
        }

        Log.d(TAG, "intent: ${intent.action}")
    }

    override fun onPause() {
        super.onPause()
        if (EasyPermissions.hasPermissions( this, * nfcPermissions))
            nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val tag = intent!!.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag != null) {
            val cardReader = CardReadTask( this , tag)
            cardReader.execute()
        }
    }

    class CardReadTask(private val activity: NfcScanActivity , private val tag : Tag) : AsyncTask<Void?, Void?, c_2?>() {
        private var failed = false
        lateinit var isoDep: IsoDep
        lateinit var card : c_2

        override fun doInBackground(vararg params: Void?): c_2? {
            isoDep = IsoDep.get(tag)
            failed = false

            try {
                isoDep.connect()
                lastResponse = readResponseBytes(isoDep)!!
                session.attachIsoDep(isoDep)
                card = com.github.b.a.e.a_2(session, true).xP()
                NfcScanActivity.card = card
            } catch (e: IOException) {
                e.printStackTrace()
                failed = true
            } finally {
                IOUtils.closeQuietly(isoDep)

            }
            return card
        }

        override fun onPostExecute(card: c_2?) {
            super.onPostExecute(card)
            val sdf = SimpleDateFormat("MM/yy")
            sdf.format(card!!.xw())
            var output = "Aid: ${card.xt()}"
            // Only the last four digits of the card number are logged
            output += "\nCard Number: ${card.cardNumber?.let { "****" + it.takeLast(4) }}"
            output += "\nExpire Date: ${sdf.format(card.xw())}"
            output += "\nApplication Label: ${card.xy()}"
            output += "\nHolder First Name: ${card.xv()}"
            output += "\nHolder Last Name: ${card.xu()}"
            output += "\nServiceCode1: ${card.xA().xE()}\t ${card.xA().xE().xI()}\t ${card.xA().xE().xL()}\t ${card.xA().xE().xK()}"
            output += "\nServiceCode2: ${card.xA().xF()}\t ${card.xA().xF().xI()}\t ${card.xA().xF().xM()}\t ${card.xA().xF().ordinal}"
            output += "\nServiceCode3: ${card.xA().xG()}\t ${card.xA().xG().xI()}\t ${card.xA().xG().xN()}\t ${card.xA().xG().xO()}"
            output += "\nType: ${card.xx()}"
            output += "\nLeftPinTry: ${card.xz()}"

            Log.d(TAG, "card information: $output")
            var cardDetails = CardDetails()
            cardDetails.cardNumber = card.cardNumber
            cardDetails.expiryDate = sdf.format(card.xw())
            cardDetails.cardHolder = ""
            if ( card.xv() != null && "null" != card.xv() )
                cardDetails.cardHolder += card.xv()
            if ( card.xu() != null && "null" != card.xu() )
                cardDetails.cardHolder += card.xu()

            val bundle = Intent()
            bundle.putExtra( "card" , cardDetails )
            activity.setResult(1001,   bundle )

            activity.finish()
        }

    }

    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    fun checkNfcAvailability() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0)

        if (nfcAdapter == null) {
            AlertDialog.Builder(this)
                .setTitle("NFC is not available!")
                .setMessage("Your device not support NFC!")
                .setNeutralButton("Close", DismissListener)
                .show()
        } else if (!nfcAdapter!!.isEnabled) {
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
        val session = NfcLogBuffer()
        val TAG = NfcScanActivity::class.java.simpleName
        lateinit var lastResponse: ByteArray
        lateinit var card : c_2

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


    @AfterPermissionGranted( 101 )
    fun methodRequiresTwoPermission() {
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

    override fun c(requestCode: Int, perms: List<String>) {
    }

    override fun d(requestCode: Int, perms: List<String>) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        if (requestCode == 0)
        {
            val permsAllGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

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
                                finish()
                            }
                        })
                    .setNegativeButton(android.R.string.cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                ActivityCompat.requestPermissions(
                                    this@NfcScanActivity, requiredPermissions, 0)
                            }
                        })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create()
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

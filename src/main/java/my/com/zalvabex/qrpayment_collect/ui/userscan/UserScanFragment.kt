/*
 * Shows the e-wallets a merchant may use for a direct payment and starts a payment for the one
 * tapped. newInstance packs the order and a map keyed by payment-channel id. onCreateView reads
 * them back, turns each recognised id into a TransactionParams row, sorts the rows by display name
 * and binds them to an EwalletAdapter. A tap builds a PaymentRequester for that channel. When its
 * result returns under payRequestCode with a "success" status, the QR content goes to
 * QrCodeActivity. Status, QR content and error text are read from companion fields shared by all
 * instances, and showQrCode clears them after use.
 */
package my.com.zalvabex.qrpayment_collect.ui.userscan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import my.com.zalvabex.qrpayment_collect.R
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder
import my.com.zalvabex.qrpayment_collect.model.PaymentMethod
import my.com.zalvabex.qrpayment_collect.model.TransactionParams
import my.com.zalvabex.qrpayment_collect.pay.EwalletAdapter
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequester
import my.com.zalvabex.qrpayment_collect.ui.PaymentSelectionFragment
import my.com.zalvabex.qrpayment_collect.ui.qr_code.QrCodeActivity
import java.util.Collections

class UserScanFragment : PaymentSelectionFragment() {

    /**
     * Filled by readArguments and handed to every PaymentRequester. It stays null when the key is
     * absent.
     */
    private var directPayOrder: PaymentOrder? = null
    private var orderObjectJson: String? = null
    private var recyclerView: RecyclerView? = null
    var eWallets: ArrayList<TransactionParams>? = null
    private var paymentTypeList: String? = null
    /**
     * Maps channel id to PaymentMethod. Only its keys decide which wallets are listed.
     */
    private var idMap: HashMap<Int, PaymentMethod>? = null
    private var adapter: EwalletAdapter? = null
    private var cache: HashMap<*, *>? = null
    private var paymentMethodCode: String? = null
    private var dividerItemDecoration: DividerItemDecoration? = null
    private var payRequest: PaymentRequester? = null
    private var cancelButton: Button? = null
    /**
     * Handed to PaymentRequester. onActivityResult compares the incoming request code with
     * payRequestCode to recognise the payment result.
     */
    private val payRequestCode = 1808
    private val permissionRequestCode = 3974
    /**
     * Overwritten while the list is built and again on each tap. showQrCode sends whatever value
     * it holds at that moment as key_pay_type.
     */
    var paymentType: String = ""

    companion object {
        /**
         * Companion fields, so one value is shared by every instance of this fragment and outlives
         * any single one of them.
         */
        var errorMessage: String? = null
        var qrCodeContent: String? = null
        var transactionStatus: String? = null
        /**
         * Request code of the QrCodeActivity launch in showQrCode. That launch goes through the
         * activity, so the host activity receives the result.
         */
        val requestCode = 1000
        private val orderObjectKey = "direct_order_object"
        private val paymentTypeListKey = "list_payment_type"

        /**
         * The order is put as a Parcelable and the map as a Serializable, and readArguments reads
         * them back with the matching getters under the same keys.
         */
        fun newInstance(directPayOrderObject: PaymentOrder, idHashMap: HashMap<Int, PaymentMethod>): UserScanFragment {
            val fragment = UserScanFragment()
            val args = Bundle()
            args.putParcelable(orderObjectKey, directPayOrderObject)
            args.putSerializable(paymentTypeListKey, idHashMap)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getArguments() != null) {
            orderObjectJson = getArguments()!!.getString(orderObjectKey)
            paymentTypeList = getArguments()!!.getString(paymentTypeListKey)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_ipay_user_scan, container, false)
        // A new list is made on every view creation, so recreating the view does not append
        // duplicate wallets.
        eWallets = ArrayList<TransactionParams>()
        recyclerView = view.findViewById(R.id.rv_ewallets)
        cancelButton = view.findViewById(R.id.btn_ewallet_cancel)
        // Cancel finishes the whole host activity, not just this fragment.
        cancelButton!!.setOnClickListener({
            activity!!.finish()
        })
        // Build ewallet list
        readArguments()
        // Without the id map, no adapter is attached and the list stays empty. Only the cancel
        // button works then.
        if (idMap != null) buildPaymentOptions(view)
        return view
    }

    /**
     * String.compareTo is case-sensitive, so capital letters sort before lowercase. For example,
     * "eMoney" lands after "WeChatPay" because 'e' (101) is greater than 'W' (87).
     */
    private object EWalletNameComparator : Comparator<TransactionParams> {

        override fun compare(lhs: TransactionParams, rhs: TransactionParams): Int {
            return lhs.ewalletName.compareTo(rhs.ewalletName)
        }

    }

    /**
     * Appends one row per recognised id, so the list holds at most thirteen entries. Each row's id
     * is the value later passed to PaymentRequester. For example, a map holding only keys 233 and
     * 347 yields exactly two rows, and any other id in the map is ignored. eWallets must already
     * exist, which onCreateView ensures by creating it before this runs.
     */
    private fun buildPaymentOptions(view: View) {
        // Only the presence of each id key is checked. The PaymentMethod values are not read here,
        // and ids not listed below are never shown.
        if (idMap!!.containsKey(233)) {
            // Each branch sets paymentType and paymentMethodCode before the add so the new row
            // gets them. Afterwards both fields keep the values of the last id that matched.
            paymentType = "Alipay"
            paymentMethodCode = "A"
            eWallets!!.add(TransactionParams(233, R.drawable.ic_payoption_alipay_present, "AliPay", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(291)) {
            paymentType = "vCash"
            paymentMethodCode = "VCA"
            eWallets!!.add(TransactionParams(291, R.drawable.vcash_logo, "VCash", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(327)) {
            paymentType = "Boost"
            paymentMethodCode = "BOO"
            eWallets!!.add(TransactionParams(327, R.drawable.boost_logo, "Boost", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(289)) {
            paymentType = "EWallet"
            paymentMethodCode = "EWL"
            eWallets!!.add(TransactionParams(289, R.drawable.ipay_ewallet_logo, "Ipay EWallet", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(339)) {
            paymentType = "UnionPay"
            paymentMethodCode = "UNI"
            eWallets!!.add(TransactionParams(339, R.drawable.unionpay, "UnionPay", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(317)) {
            paymentType = "WeChat"
            paymentMethodCode = "WCH"
            eWallets!!.add(TransactionParams(317, R.drawable.wechatpay_logo, "WeChatPay", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(328)) {
            paymentType = "MCash"
            paymentMethodCode = "MCA"
            eWallets!!.add(TransactionParams(328, R.drawable.mcash_logo_new, "MCash", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(345)) {
            paymentType = "MayBank"
            paymentMethodCode = "MAYBANK"
            eWallets!!.add(TransactionParams(345, R.drawable.maybank, "MayBank", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(84)) {
            paymentType = "Rabbit Line Pay"
            paymentMethodCode = "RABBITLINEPAY"
            eWallets!!.add(TransactionParams(84, R.drawable.rabbit_line_pay, "Rabbit Line Pay", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(521)) {
            paymentType = "MyRapidPay"
            paymentMethodCode = "MRT"
            eWallets!!.add(TransactionParams(521, R.mipmap.ic_rapid_tap, "MyRapidTap", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(59)) {
            paymentType = "PiPay"
            paymentMethodCode = "PIPAY"
            eWallets!!.add(TransactionParams(59, R.drawable.ic_pipay, "PiPay", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(58)) {
            paymentType = "eMoney"
            paymentMethodCode = "EMONEY"
            eWallets!!.add(TransactionParams(58, R.drawable.e_money_icon, "eMoney", paymentMethodCode, null, null, paymentType))
        }
        if (idMap!!.containsKey(347)) {
            paymentType = "GrabPay"
            paymentMethodCode = "GRABPAY"
            eWallets!!.add(TransactionParams(347, R.drawable.ic_grabpay, "GrabPay", paymentMethodCode, null, null, paymentType))
        }

        // Sorting by display name makes the list order independent of the order of the id checks
        // above. Click positions index into this sorted list.
        Collections.sort(eWallets, EWalletNameComparator)

        // Built after sorting, so the adapter's positions match the indices the click listener
        // uses on eWallets.
        adapter = EwalletAdapter(context, this, eWallets)
        recyclerView!!.setLayoutManager(LinearLayoutManager(getContext()))
        // Tells the RecyclerView that item changes don't alter its own size, so it can skip a
        // relayout on updates.
        recyclerView!!.setHasFixedSize(true)

        // context!! relies on the fragment being attached, which holds during onCreateView, the
        // only caller of this method.
        dividerItemDecoration = DividerItemDecoration(context!!, DividerItemDecoration.VERTICAL)
        recyclerView!!.addItemDecoration(dividerItemDecoration!!)
        recyclerView!!.setAdapter(adapter)
        adapter!!.notifyDataSetChanged()

        //        ClickListener allows us to handle click events on each item
        adapter!!.setOnEwalletClickListener(object : EwalletAdapter.OnEwalletClickListener {
            // The fragment argument is not used. The position is looked up in this fragment's own
            // sorted list.
            override fun onEwalletClick(fragment: PaymentSelectionFragment, position: Int) {
                Log.d("position", "" + position)
                Log.d("paymentID", eWallets!![position].paymentId.toString())

                // While the list is built, paymentType is overwritten by every matching id and
                // ends up holding the last one. Resetting it here makes showQrCode pass the wallet
                // the user actually tapped.
                paymentType = eWallets!![position].paymentMethod
                // Each tap starts a new requester with the tapped row's id and paymentType,
                // replacing the reference kept from any earlier tap.
                startPayment(eWallets!![position].paymentId,
                        eWallets!![position].paymentType)
            }
        })
    }

    private fun startPayment(paymentId: Int, type: String) {
        // A new requester is built on each tap, using the order read from the arguments. That
        // order may be null if the key was absent.
        payRequest = PaymentRequester(this, directPayOrder, null,
                payRequestCode, permissionRequestCode, paymentId, type, "E", "U")
        // Called straight after construction, so the payment flow starts on the tap itself. The
        // null argument and the "E" and "U" values are the same on every tap.
        payRequest!!.resume()
    }

    private fun readArguments() {
        // This assumes arguments were set, as newInstance does. A fragment created without them
        // fails here.
        val bundle = getArguments()!!
        // Each key is checked on its own, so either value can be absent without affecting the
        // other.
        if (bundle.containsKey(orderObjectKey))
            directPayOrder = bundle.getParcelable(orderObjectKey)
        if (bundle.containsKey(paymentTypeListKey))
            // If the key is missing, idMap stays null and buildPaymentOptions is skipped.
            idMap = bundle.getSerializable(paymentTypeListKey) as HashMap<Int, PaymentMethod>?
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the PaymentRequester launch are handled here. Cancelled or other
        // request codes are left to the super call.
        if (requestCode == payRequestCode) {
            // Any result code other than RESULT_OK is ignored here. With RESULT_OK, the outcome
            // itself is read from the shared transactionStatus.
            if (resultCode == Activity.RESULT_OK) {
                // The match ignores case, and a null status is not a match. Anything but
                // "success", including a missing status, falls through to the dialog showing
                // qrCodeContent.
                if ("success".equals(transactionStatus, true)) {
                    showQrCode()
                } else {
                    // activity!! requires the fragment to be attached when the result arrives.
                    // qrCodeContent.toString() turns a null value into the text "null".
                    val builder = MaterialDialog.Builder(activity!!)
                    builder.title(R.string.app_name)
                            .content(qrCodeContent.toString())
                            .positiveText(R.string.ok)
                            .show()
                }
            }
        }
    }

    private fun showQrCode() {
        val intent = Intent(getContext(), QrCodeActivity::class.java)
        // The extras take the current field values. paymentType is the one set by the most recent
        // tap.
        intent.putExtra("key_qr_code", qrCodeContent)
        intent.putExtra("key_pay_type", paymentType)
        intent.putExtra("key_ref_no", paymentRequest.refNo)
        // This is started from the activity, so its result reaches the hosting activity under
        // requestCode 1000, not this fragment's payRequestCode branch.
        activity!!.startActivityForResult(intent, UserScanFragment.requestCode)
        // These are companion fields shared by every instance. Clearing them after launch stops a
        // later result from reusing this QR content or status.
        qrCodeContent = null
        transactionStatus = null
    }

    /**
     * Does nothing while cache is null.
     */
    fun clearCache() {
        if (cache != null) cache!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is tied to the view's lifetime and is emptied whenever the view is torn down.
        clearCache()
    }

}

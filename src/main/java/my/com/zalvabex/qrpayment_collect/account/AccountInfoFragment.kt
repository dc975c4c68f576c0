/*
 * Shows the signed-in account's name, merchant code, full name and profile picture from shared
 * preferences, and routes button taps to the hosting ActivityAccountInfo for PIN and password
 * changes or to logout. Tapping the profile area opens a popup menu that picks a gallery image,
 * takes a camera photo or shows the current picture in a full-screen zoomable overlay. Picking or
 * capturing an image first passes through a runtime permission check; the chosen menu item is
 * remembered so the action can resume once permission is granted. A new image becomes a 200-pixel
 * thumbnail in the view and is uploaded by ImageUploadTask, which saves the returned image URL
 * back into preferences. The hosting activity calls navigateBack, which closes the preview overlay
 * if one is open and otherwise finishes the activity.
 */
package my.com.zalvabex.qrpayment_collect.account

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v7.widget.PopupMenu
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.github.chrisbanes.photoview.PhotoView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.utils.DiskCacheUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication
import my.com.zalvabex.qrpayment_collect.R
import my.com.zalvabex.qrpayment_collect.pay.his.HistoryItemDetailActivity
import my.com.zalvabex.qrpayment_collect.services.ApiServiceFactory
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils
import my.com.zalvabex.qrpayment_collect.util.AppUtils
import my.com.zalvabex.qrpayment_collect.util.BitmapResizer
import my.com.zalvabex.qrpayment_collect.util.BitmapUtils
import my.com.zalvabex.qrpayment_collect.util.FileHelper
import my.com.zalvabex.qrpayment_collect.util.ImageEncoder
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton
import org.json.JSONException
import org.json.JSONObject

class AccountInfoFragment : Fragment(), View.OnClickListener, NavigationCallback {

    private var rootView: ViewGroup? = null

    /**
     * Login values are read once in onViewCreated and reused for the PIN reset request; later
     * changes to preferences are not picked up until the view is created again.
     */
    private var accountName: String? = null
    private var merchantCode: String? = null
    private var authentication: String? = null

    private var accountInfoActivity: ActivityAccountInfo? = null

    private var prefs: SharedPreferences? = null

    private var accountNameView: TextView? = null
    private var merchantCodeView: TextView? = null
    private var fullNameView: TextView? = null
    private var profileImageView: ImageView? = null

    private var popupAnchorView: View? = null

    /**
     * Null whenever no preview overlay exists; navigateBack relies on this to decide between
     * closing the overlay and finishing the activity.
     */
    private var previewImageView: PhotoView? = null

    /**
     * Full-size picked image kept next to the 200-pixel thumbnail, so the preview can swap to the
     * sharper version after its zoom-in animation ends.
     */
    private var pickedBitmap: Bitmap? = null
    private var thumbnailBitmap: Bitmap? = null

    private var popupMenu: PopupMenu? = null

    /**
     * Menu item id of the last popup choice, read in onRequestPermissionsResult to resume the same
     * action after the user grants permissions.
     */
    private var pendingMenuAction: Int = 0

    /**
     * Target file for the camera app's output; it must still be set when onActivityResult runs,
     * because the captured image is read from this URI rather than from the result intent.
     */
    private var cameraImageUri: Uri? = null

    private val requestCodeCamera = 111
    private val requestCodeGallery = 112

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_account_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the session values from the "ipay88refs" preference file through the application
        // context, so the preference handle does not depend on the activity's lifetime.
        prefs = activity!!.applicationContext.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE)
        accountName = prefs?.getString("curr_accname", "")
        merchantCode = prefs?.getString("merchantcode", "")
        authentication = prefs?.getString("authentication", "")

        view.findViewById<Button>(R.id.account_info_changepasswd).setOnClickListener(this)
        view.findViewById<Button>(R.id.account_info_logout).setOnClickListener(this)

        // The change-PIN button stays visible only while the static useVoidPin flag on
        // HistoryItemDetailActivity is true.
        if (!HistoryItemDetailActivity.useVoidPin) {
            view.findViewById<Button>(R.id.account_info_change_pin).visibility = View.GONE
        }

        (view.findViewById<Button>(R.id.account_info_reset_pin)).visibility = View.GONE

        view.findViewById<Button>(R.id.account_info_change_pin).setOnClickListener(this)
        view.findViewById<Button>(R.id.account_info_reset_pin).setOnClickListener(this)

        accountNameView = view.findViewById(R.id.account_info_accname)
        merchantCodeView = view.findViewById(R.id.account_info_merchant_code)
        fullNameView = view.findViewById(R.id.account_info_fullname)

        popupAnchorView = view.findViewById(R.id.view_show_popup)

        profileImageView = view.findViewById(R.id.iv_profile)
        view.findViewById<LinearLayout>(R.id.ll_profile).setOnClickListener(this)

        // The cast ties this fragment to ActivityAccountInfo as its host; the onClick and
        // navigateBack calls through this field depend on it.
        accountInfoActivity = activity as ActivityAccountInfo?

        updateAccountViews()

        // rootView is the host for the preview overlay, so the inflated layout's root must be a
        // ViewGroup; the later RelativeLayout params suggest a RelativeLayout root.
        rootView = view as ViewGroup
    }

    /**
     * Copies the cached login values into the text views and loads the stored profile image URL,
     * if any, through the shared ImageLoader instance.
     */
    private fun updateAccountViews() {
        accountNameView!!.text = accountName
        merchantCodeView!!.text = merchantCode

        val imgUrl = prefs!!.getString("image_profile", "")

        if (!TextUtils.isEmpty(imgUrl)) {
            // drop the cached copy so the current profile image is loaded again
            DiskCacheUtils.removeFromCache(imgUrl, ImageLoader.getInstance().diskCache)
            ImageLoader.getInstance().displayImage(imgUrl, profileImageView!!)
        }
        fullNameView!!.text = prefs!!.getString("FullName", "")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_info_change_pin -> accountInfoActivity!!.showChangePinFragment()
            R.id.account_info_changepasswd -> accountInfoActivity!!.showChangePasswordFragment()
            // Logout goes through AppUtils with the application context rather than this
            // fragment's activity.
            R.id.account_info_logout -> AppUtils.clearPrefsAndRestart(IPay88QRPayApplication.getAppContext())
            R.id.account_info_reset_pin -> resetPin()
            R.id.ll_profile -> {
                // The popup is kept in a field so the permission-denied dialog can dismiss it
                // later.
                popupMenu = showProfileMenu(popupAnchorView!!)
            }
        }
    }

    /**
     * Asks the server to reset the PIN and reports the outcome in a dialog while a progress dialog
     * blocks the screen.
     */
    fun resetPin() {
        val progressDialog = ProgressDialog(activity)
        progressDialog.setMessage("Please wait...")
        progressDialog.show()
        // subscribeOn moves the network call onto the IO scheduler and observeOn delivers both
        // callbacks on the main thread, which the dialogs need; each callback dismisses the
        // progress dialog.
        ApiServiceFactory().createClient().requestPinReset(accountName, merchantCode, authentication)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ rsp ->
                    if (rsp.errorCode == "0") {
                        // An errorCode of the string "0" counts as success; any other value shows
                        // the server's errorMessage text instead.
                        MaterialDialog.Builder(activity!!)
                                .title(R.string.change_pin)
                                .content(getString(R.string.pin_reset_message))
                                .positiveText(R.string.ok)
                                .show()
                    } else {
                        MaterialDialog.Builder(activity!!)
                                .title(R.string.change_pin)
                                .content(rsp.errorMessage.toString())
                                .positiveText(R.string.ok)
                                .show()
                    }
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }
                }, { throwable ->
                    MaterialDialog.Builder(activity!!)
                            .title(R.string.change_pin)
                            .content(throwable.message.toString())
                            .positiveText(R.string.ok)
                            .show()
                    if (progressDialog.isShowing) {
                        progressDialog.dismiss()
                    }

                })
    }

    /**
     * If an overlay exists and is visible it plays zoom-out and is removed, and the field is
     * cleared so the next back press finishes the activity; an existing but hidden overlay leaves
     * both untouched.
     */
    override fun navigateBack() {
        if (previewImageView != null) {
            if (previewImageView!!.visibility == View.VISIBLE) {
                val zoomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_out)
                previewImageView!!.startAnimation(zoomOutAnimation)
                rootView!!.removeView(previewImageView)
                previewImageView = null
            }
        } else {
            accountInfoActivity!!.finish()
            accountInfoActivity!!.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Builds and shows the profile popup anchored at the given view; its click handler records the
     * item id before branching, and each handled item returns true to consume the click.
     */
    private fun showProfileMenu(view: View): PopupMenu {
        val popup = PopupMenu(activity!!, view, Gravity.LEFT)
        val menuInflater = popup.menuInflater
        menuInflater.inflate(R.menu.menu_profile_picture_account, popup.menu)
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(item: MenuItem): Boolean {
                pendingMenuAction = item.itemId
                when (item.itemId) {
                    R.id.action_select_picture -> {

                        // Gallery and camera both need all three permissions; when any is missing,
                        // the action is deferred to onRequestPermissionsResult under
                        // permissionRequestCode.
                        if (!checkPermissions(requiredPermissions)) {
                            requestPermissions(requiredPermissions, permissionRequestCode)
                        } else {
                            // execute image select task
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "image/*"
                            startActivityForResult(intent, requestCodeGallery)
                        }
                        return true
                    }
                    R.id.action_take_picture -> {

                        if (!checkPermissions(requiredPermissions)) {
                            requestPermissions(requiredPermissions, permissionRequestCode)
                        } else {
                            // execute image capture task
                            launchCamera()
                        }
                        return true
                    }
                    R.id.action_view_picture_profile -> {

                        // A fresh PhotoView is added to rootView on each preview request and
                        // assigned to previewImageView.
                        addPreviewOverlay(rootView!!)

                        // The cast assumes the profile view currently holds a BitmapDrawable,
                        // whether from the image loader or from setImageBitmap with a picked
                        // thumbnail.
                        val drawable = profileImageView!!.drawable as BitmapDrawable
                        val bitmap = drawable.bitmap
                        previewImageView!!.setImageBitmap(bitmap)
                        previewImageView!!.visibility = View.VISIBLE

                        val zoomInAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoom_in)
                        previewImageView!!.animation = zoomInAnimation
                        previewImageView!!.animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation) {

                            }

                            // Once zoom-in ends, the low-resolution thumbnail is replaced by the
                            // full-size picked image when one was chosen in this fragment
                            // instance.
                            override fun onAnimationEnd(animation: Animation) {
                                if (pickedBitmap != null) {
                                    previewImageView!!.setImageBitmap(pickedBitmap)
                                }
                            }

                            override fun onAnimationRepeat(animation: Animation) {

                            }
                        })
                        return true
                    }

                    else -> return false
                }
            }
        })

        popup.show()

        return popup
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Camera results carry no image data in the intent here; the bitmap is decoded from
        // cameraImageUri, which launchCamera set before starting the capture.
        if (requestCode == requestCodeCamera && resultCode == Activity.RESULT_OK) {
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, cameraImageUri)
                setProfileBitmap(bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // Gallery results are read from the content URI returned in data; cancelled or empty
        // results are skipped by the RESULT_OK and null checks.
        if (requestCode == requestCodeGallery && resultCode == Activity.RESULT_OK && data != null) {

            val selectedImageUri = data.data

            var bitmap: Bitmap? = null
            try {
                bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, selectedImageUri)
                setProfileBitmap(bitmap)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Creates a full-screen black PhotoView matching the parent and adds it on top of the existing
     * content, which supplies the pinch-zoom preview.
     */
    private fun addPreviewOverlay(rootView: ViewGroup) {
        previewImageView = PhotoView(activity)
        previewImageView!!.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        previewImageView!!.setBackgroundColor(resources.getColor(android.R.color.black))
        rootView.addView(previewImageView)
    }

    /**
     * Keeps the full-size bitmap for the preview, shows a copy scaled with a 200-pixel maximum
     * side, and starts the upload with the full-size bitmap rather than the thumbnail.
     */
    private fun setProfileBitmap(bitmap: Bitmap) {
        pickedBitmap = bitmap
        thumbnailBitmap = BitmapResizer.scaleToMaxSide(bitmap, 200)
        profileImageView!!.setImageBitmap(thumbnailBitmap)

        ImageUploadTask(activity!!, bitmap).execute()
    }

    /**
     * Returns true below Android M, where permissions are granted at install, and for a null
     * array; otherwise it stops at the first permission not granted, so if CAMERA is granted but
     * WRITE_EXTERNAL_STORAGE is denied the result is false at the second entry.
     */
    private fun checkPermissions(permissions: Array<String>?): Boolean {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null) {
                for (permission in permissions) {
                    if (activity!!.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
        }

        return true
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraImageUri = Uri.fromFile(FileHelper.createImageFile())
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        startActivityForResult(intent, requestCodeCamera)
    }

    /**
     * Handles only this fragment's permission request code; a grant resumes the action stored in
     * pendingMenuAction, while a denial shows a blocking dialog offering exit or retry.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {

            val allPermissionsGranted = grantResults.all { p -> p == PackageManager.PERMISSION_GRANTED }

            // The size check matters because all() returns true on an empty array, which is what
            // an interrupted request delivers; with three required permissions, exactly three
            // GRANTED results are needed to proceed.
            if (grantResults.size == requiredPermissions.size && allPermissionsGranted) {
                if (pendingMenuAction == R.id.action_take_picture) {
                    launchCamera()
                } else if (pendingMenuAction == R.id.action_select_picture) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "image/*"
                    startActivityForResult(intent, requestCodeGallery)
                }

            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)

                val dlgBuilder = AlertDialog.Builder(activity)
                // Cancelable is false, so the user must pick a button; Retry re-requests with the
                // same code, which brings control back into this method.
                val dlg = dlgBuilder.setCancelable(false)
                        .setMessage(getString(R.string.msg_failed_to_grant_app_permission))
                        .setPositiveButton(getString(R.string.exit), DialogInterface.OnClickListener { di, i -> popupMenu!!.dismiss() })
                        .setNegativeButton(getString(R.string.retry), DialogInterface.OnClickListener { dialogInterface, i ->
                            requestPermissions(requiredPermissions, permissionRequestCode)
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).create()

                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dlg.show()
            }
        }
    }

    /**
     * Uploads the picked bitmap as a Base64 form field and stores the returned image URL; it holds
     * the activity, not the fragment, so its dialogs attach to the activity window.
     */
    private class ImageUploadTask(
            private val ownerActivity: Activity, private val bitmap: Bitmap) : AsyncTask<Void, Void, Void>() {

        private var progressDialog: ProgressDialog? = null
        private val requestQueue: RequestQueue
        private val preferences: SharedPreferences

        /**
         * The Volley queue and preferences are fetched at construction on the calling thread,
         * before execute starts the background step.
         */
        init {
            requestQueue = VolleySingleton.getInstance(ownerActivity).requestQueue
            preferences = AppUtils.getPrefs(ownerActivity.applicationContext)
        }

        /**
         * Runs on the main thread before the background work and shows a non-cancelable progress
         * dialog, closed later by hideProgress from a Volley callback.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog = ProgressDialog(ownerActivity)
            progressDialog!!.setMessage("Updating item ...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }

        /**
         * Scales and encodes the bitmap off the main thread, then only queues the request and
         * returns; the upload finishes later in Volley's listeners, which run on the main thread,
         * not in this method.
         */
        override fun doInBackground(vararg params: Void): Void? {

            var bitmapString = ""

            try {
                // If scaling or encoding throws, the exception is printed and the request is still
                // queued with bitmapString left at its initial value.
                val bitmapScaled = BitmapUtils.scaleToFileSize(bitmap, 2048.0)
                bitmapString = ImageEncoder.bitmapToBase64(bitmapScaled)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Success requires a non-empty JSON body with an ErrorMessage field and ErrorCode 0;
            // on that path ErrorMessage holds the new image URL. A body without ErrorMessage just
            // closes the progress dialog without any message.
            val stringRequest = object : StringRequest(Request.Method.POST, "https://qrsvr.paygate.example/MobilePayApi/QrPayment/UploadProfileImage", Response.Listener { response ->
                if (response != null && response.length > 0) {
                    try {
                        val jsonResponse = JSONObject(response)
                        if (jsonResponse.has("ErrorMessage")) {

                            if (jsonResponse.getInt("ErrorCode") == 0) {

                                val profileImageUrl = jsonResponse.getString("ErrorMessage")
                                // Saving under image_profile lets updateAccountViews load the
                                // uploaded image from its URL the next time the view is built.
                                preferences.edit().putString("image_profile", profileImageUrl).apply()

                                val builder = AlertDialog.Builder(ownerActivity)
                                builder.setMessage("Item has been updated successfully!")
                                builder.setCancelable(false)
                                builder.setPositiveButton("Close", DialogInterface.OnClickListener { dialog, which -> onUploadSuccessClosed() })
                                val dialog = builder.create()
                                dialog.show()

                            } else {
                                DialogUtils.showMessage(ownerActivity, "Update item has been failed!", false)
                            }
                        }
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        DialogUtils.showMessage(ownerActivity, "Update item has been failed!", false)
                    }

                }

                hideProgress()
            }, Response.ErrorListener { error ->
                hideProgress()
                DialogUtils.showMessage(ownerActivity, "Update item has been failed!", false)
            }) {
                // Volley calls this when building the POST body, so the user name and
                // authentication are read from preferences at send time and sent as form fields
                // with the encoded image.
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()

                    params["imgStr"] = bitmapString

                    params["userName"] = preferences.getString("curr_accname", "")

                    params["Authentication"] = preferences.getString("authentication", "")

                    return params
                }
            }

            // 20000 ms timeout with 0 retries means one attempt that may wait up to 20 seconds
            // before the error listener runs.
            stringRequest.setRetryPolicy(DefaultRetryPolicy(
                    20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))

            requestQueue.add(stringRequest)

            return null
        }

        /**
         * Dismisses the progress dialog only if it was created and is still showing, so the
         * response and error paths can each call it.
         */
        private fun hideProgress() {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }

        private fun onUploadSuccessClosed() {
        }
    }

    companion object {

        /**
         * Shared request code used both when asking for permissions and when matching the result
         * in onRequestPermissionsResult.
         */
        private var permissionRequestCode = 113

        /**
         * The same three permissions are checked before the gallery or camera opens and are
         * requested together, so the grant count compared in onRequestPermissionsResult is three.
         */
        private val requiredPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}

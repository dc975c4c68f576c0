/*
 * Collects a product's name, code, price, description and picture, and sends them to the server as
 * a new product or as an edit of the ProductItem passed in the intent. Every step writes into that
 * one product object. The picture comes from the gallery or the camera through a popup menu,
 * behind a permission request whose result resumes the action kept in pendingMenuItemId. The image
 * URI goes on the product, while a full-size and a thumbnail bitmap feed the form and a
 * full-window zoom view that back press closes. The Add button validates the fields and starts
 * ProductUploadTask, which Base64-encodes the image, posts everything with Volley and finishes the
 * activity after a successful reply.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;
import my.com.zalvabex.qrpayment_collect.util.BitmapResizer;
import my.com.zalvabex.qrpayment_collect.util.DataFileUtils;
import my.com.zalvabex.qrpayment_collect.util.FileHelper;
import my.com.zalvabex.qrpayment_collect.util.ImageEncoder;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;
import my.com.zalvabex.qrpayment_collect.ui.BaseActivity;
import my.com.zalvabex.qrpayment_collect.ui.dialog.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddOrEditItem extends BaseActivity{
    private static final String TAG = ActivityAddOrEditItem.class.getSimpleName();
    /**
     * All three permissions are requested together with request code 113, whichever picture source
     * is chosen. onRequestPermissionsResult counts a grant only when all three come back granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    Toolbar toolbar;
    ImageView toolbarBackButton;

    Button addProductButton;
    EditText productNameField;
    EditText productCodeField;
    EditText priceField;
    EditText descriptionField;
    ImageView productImageView;
    PhotoView zoomImageView;
    RelativeLayout uploadImageLayout;
    View popupAnchorView;
    LinearLayout editPictureLayout;

    ProductItem product;
    private boolean isEditMode;
    private ViewGroup rootView;
    /**
     * File URI the camera app is told to write to. onActivityResult reads the captured picture
     * back from this file, not from the returned intent.
     */
    private Uri cameraImageUri;
    /**
     * These two codes tell apart the camera and gallery results in onActivityResult. Permission
     * requests use 113, so they don't collide with either.
     */
    private final int REQUEST_CAMERA = 111;
    private final int REQUEST_PICK_IMAGE = 112;
    /**
     * selectedBitmap is the full decoded picture, which the zoom view shows once zoom-in ends.
     * thumbnailBitmap is the scaled copy shown in the form and swapped into the zoom view as it
     * shrinks. Both stay null until a picture is picked on this screen.
     */
    Bitmap selectedBitmap;
    Bitmap thumbnailBitmap;
    /**
     * Id of the last picture menu item chosen. It is kept so a later permission grant knows
     * whether to open the camera or the gallery.
     */
    int pendingMenuItemId;
    /**
     * Kept so the Exit button of the permission-denied dialog can dismiss the menu.
     */
    PopupMenu pictureMenu;
    ActivityAddOrEditItem activity =this;

    @Override
    protected void setupViews() {
        super.setupViews();

        setContentView(R.layout.activity_merchant_additem);
        if(getIntent().getExtras()!= null){
            // isEditMode stays false unless the extras carry it.
            isEditMode = getIntent().getExtras().getBoolean("isEditMode");
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.product = (ProductItem) extras.getSerializable("mProduct");
        }else{
            // Without any extras, a blank product is used for a new item.
            this.product =new ProductItem();
        }

        toolbar = findViewById(R.id.apptoolbar);
        setSupportActionBar(toolbar);
        toolbarBackButton = toolbar.findViewById(R.id.main_toolbar_backbtn);
        toolbarBackButton.setOnClickListener(this);

        addProductButton = findViewById(R.id.btn_add_product);
        addProductButton.setOnClickListener(this);
        uploadImageLayout = findViewById(R.id.rl_upload_product_img);
        uploadImageLayout.setOnClickListener(this);
        productNameField = findViewById(R.id.edtAddItemProdName);
        productCodeField = findViewById(R.id.edtAddItemProdCode);
        priceField = findViewById(R.id.edtAddItemProdPrice);
        descriptionField = findViewById(R.id.edtAddItemProdDesc);
        productImageView = findViewById(R.id.img_addnew_item_image);
        popupAnchorView = findViewById(R.id.view_show_popup);
        editPictureLayout = findViewById(R.id.ll_edit_picture);
        // product is null only when extras exist but hold no "mProduct" entry.
        if(product != null){
            populateFields(product);
        }
        // The view counts as having a picture whenever it holds any drawable. After populateFields
        // this includes the transparent placeholder, even before the remote image arrives.
        editPictureLayout.setVisibility(productImageView.getDrawable()==null?View.GONE:View.VISIBLE);
        // The window's root view hosts the zoom view and anchors the snackbar.
        rootView =(ViewGroup) getWindow().getDecorView().getRootView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add_product: {
                AppUtils.hideKeyboard(this);
                String priceStr = priceField.getText().toString();
                String productName =productNameField.getText().toString();
                String productCode = productCodeField.getText().toString();
                String description = descriptionField.getText().toString();
                // All four fields must be non-empty. A field holding only spaces counts as filled.
                if(priceStr.length() ==0 || productName.length() ==0
                        || productCode.length() ==0 || description.length() ==0  ) {
                    DialogUtils.showMessage(this, "Need to fill all required fields before continue uploading", false);
                }else{
                    // Grouping commas are stripped, so "1,234.50" parses as 1234.50. Other text
                    // that is no number, such as a lone ".", gets a message and is not uploaded.
                    try {
                        product.setProductPrice(new BigDecimal(priceStr.replaceAll(",", "")));
                    } catch (NumberFormatException e) {
                        DialogUtils.showMessage(this, "Price is not a valid number", false);
                        break;
                    }
                    product.setProductName(productName);
                    product.setDescription(description);
                    product.setProductCode(productCode);
                    // The task gets the same product instance, so the image URI stored by
                    // onActivityResult goes with it. The upload runs after onClick returns.
                    new ProductUploadTask(this,product,isEditMode).execute();
                }
                break;
            }
            case R.id.main_toolbar_backbtn:{
                AppUtils.hideKeyboard(this);
                onBackPressed();
                break;
            }
            case R.id.rl_upload_product_img:{
                pictureMenu =showPictureMenu(popupAnchorView);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press first closes an attached zoom view. The screen is left only when no zoom view
        // exists.
        if(zoomImageView !=null) {
            if (zoomImageView.getVisibility() == View.VISIBLE) {
                // The zoom-in had hidden the Add button, so it is shown again here.
                addProductButton.setVisibility(View.VISIBLE);
                Animation animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
                zoomImageView.setAnimation(animZoomOut);
                zoomImageView.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Shrinking starts from the thumbnail. If no picture was picked on this
                        // screen, thumbnailBitmap is null and the zoom view goes blank as it
                        // shrinks.
                        zoomImageView.setImageBitmap(thumbnailBitmap);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        zoomImageView.setVisibility(View.GONE);
                        // removeZoomView also nulls zoomImageView, so the next back press leaves
                        // the screen.
                        removeZoomView(rootView);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }else {
            super.onBackPressed();
        }
    }

    private  void populateFields(ProductItem product) {
        productNameField.setText(product.getProductName());
        if(product.getAmount() != null) {
            // Shown with two decimals, rounded HALF_UP: 12.345 shows as "12.35" and 5 as "5.00".
            // With no amount, the field stays empty.
            priceField.setText(String.valueOf(product.getAmount().setScale(2, RoundingMode.HALF_UP)));
        }
        productCodeField.setText(product.getProductCode());
        descriptionField.setText(product.getDescription());
        // The transparent placeholder clears the view before ImageLoader fills it asynchronously
        // from getImagesPath.
        productImageView.setImageResource(android.R.color.transparent);
        ImageLoader.getInstance().displayImage(product.getImagesPath(), productImageView);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK){
            try {
                // The camera wrote its picture to cameraImageUri, set in startCameraCapture. If
                // decoding throws, the thumbnail is not updated, but the URI below is still stored
                // on the product.
                Bitmap bitmapImage =  MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraImageUri);
                postBitmapToUi(bitmapImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
            product.setImageUri(cameraImageUri);
        }
        // The gallery result needs the returned intent, because the picked image's URI is in its
        // data.
        if(requestCode  == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data !=null){
            Uri uri = data.getData();
            try {
                Bitmap bitmapImage = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                postBitmapToUi(bitmapImage);
                product.setImageUri(uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private void postBitmapToUi(final Bitmap bitmapImage) {
        // onActivityResult already runs on the main thread, and there runOnUiThread runs the
        // action at once.
        runOnUiThread(() -> applyBitmap(bitmapImage));
    }

    private void applyBitmap(Bitmap bitmapImage) {
        selectedBitmap= bitmapImage;
        // The form shows the copy made by BitmapResizer with a limit of 200. The full bitmap is
        // kept for the zoom view.
        thumbnailBitmap = BitmapResizer.scaleToMaxSide(selectedBitmap,200);
        productImageView.setImageBitmap(thumbnailBitmap);
        editPictureLayout.setVisibility(selectedBitmap==null ?View.GONE: View.VISIBLE);
    }
    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new file from FileHelper. Its URI is kept in the field because the
        // result arrives in a later callback.
        cameraImageUri = Uri.fromFile(FileHelper.createImageFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent,REQUEST_CAMERA);
    }

    private PopupMenu showPictureMenu(View v) {
        // The menu is anchored to popupAnchorView rather than to the tapped layout.
        PopupMenu popup = new PopupMenu(activity,v, Gravity.LEFT);
        popup.getMenuInflater().inflate(R.menu.menu_profile_picture_account, popup.getMenu());
        // The returned boolean tells the menu whether the click was handled.
        popup.setOnMenuItemClickListener(item -> onPictureMenuItemSelected(item));
        popup.show();
        return popup;
    }

    private boolean onPictureMenuItemSelected(MenuItem item) {
        // Stored before the permission check. Both picture actions use request code 113, so this
        // id is the only thing that tells onRequestPermissionsResult which one to resume.
        pendingMenuItemId = item.getItemId();
        switch (item.getItemId()){
            case R.id.action_select_picture:{
                // The gallery also needs camera permission here, because REQUIRED_PERMISSIONS is
                // shared.
                if (!hasPermissions(REQUIRED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, 113);
                }else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
                return true;
            }
            case R.id.action_take_picture:{
                if (!hasPermissions(REQUIRED_PERMISSIONS)) {
                    ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, 113);
                } else {
                    startCameraCapture();
                }
                return true;
            }
            case R.id.action_view_picture_profile:{
                // Until a picture has arrived the view holds no bitmap (nothing, or the
                // transparent colour set by populateFields), and there is nothing to zoom.
                if (!(productImageView.getDrawable() instanceof BitmapDrawable)) {
                    Snackbar.make(rootView, "No photo mProduct, please upload it!", Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    // The zoom view starts with whatever bitmap the form shows: the thumbnail, or
                    // the image ImageLoader loaded. Once zoom-in ends, it switches to the full
                    // selectedBitmap if one was picked on this screen.
                    addZoomView(rootView);
                    BitmapDrawable drawable = (BitmapDrawable) productImageView.getDrawable();
                    zoomImageView.setImageBitmap(drawable.getBitmap());
                    zoomImageView.setVisibility(View.VISIBLE);
                    Animation animZoomIn = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
                    zoomImageView.setAnimation(animZoomIn);
                    zoomImageView.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The Add button is hidden only after zoom-in has finished.
                            // onBackPressed shows it again.
                            addProductButton.setVisibility(View.GONE);
                            if(selectedBitmap !=null) {
                                zoomImageView.setImageBitmap(selectedBitmap);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                return true;
            }
            default:
                // Returning false leaves unknown ids unhandled.
                return false;
        }
    }
    private void addZoomView(ViewGroup rootView) {
        // A new PhotoView is made on each open and dropped again by removeZoomView.
        zoomImageView = new PhotoView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        zoomImageView.setLayoutParams(layoutParams);
        zoomImageView.setBackgroundColor(getResources().getColor(android.R.color.black));
        // Added to the window's root, so it covers the toolbar and the form.
        rootView.addView(zoomImageView);
    }

    private void removeZoomView(ViewGroup rootView) {
        rootView.removeView(zoomImageView);
        zoomImageView = null;
    }
    private boolean hasPermissions(String[] permissions) {
        // Runtime permission checks only apply from API 23 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null) {
            return true;
        }
        // One denied permission is enough to return false. A null or empty array returns true.
        for (String p : permissions) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 113) {
            boolean permissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }

            // A cancelled request returns an empty grantResults, which the loop alone would pass.
            // This check requires exactly three results. For example, camera granted but storage
            // denied fails in the loop, and two results fail here.
            if (grantResults.length != REQUIRED_PERMISSIONS.length) {
                permissionsGranted = false;
            }

            if (permissionsGranted) {
                // The action picked before the prompt is resumed. Any other pending id does
                // nothing.
                if(pendingMenuItemId == R.id.action_take_picture){
                    startCameraCapture();
                }else {
                    if (pendingMenuItemId == R.id.action_select_picture) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                    }
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // The dialog cannot be cancelled, so the user must choose. Exit dismisses the
                // picture menu. Retry asks again, and the answer comes back here with code 113.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setMessage(getString(R.string.msg_failed_to_grant_app_permission))
                        .setPositiveButton(getString(R.string.exit),(di,i)->{pictureMenu.dismiss();})
                        .setNegativeButton(getString(R.string.retry),(di,i)->{ ActivityCompat.requestPermissions(activity, REQUIRED_PERMISSIONS, 113);})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();

            }
        }
    }
    // Uploads the product details in the background
    private static class ProductUploadTask extends AsyncTask<Void,Void,Void>{
        /**
         * The task holds the activity for its dialogs and for finishing it. product is the
         * activity's own instance, not a copy.
         */
        RequestQueue requestQueue;
        ProductItem product;
        ProgressDialog progressDialog;
        boolean isEditMode;
        Activity  activity;
        SharedPreferences prefs;
        ProductUploadTask (Activity activity, ProductItem product,boolean isEditMode){
            this.requestQueue = VolleySingleton.getInstance(activity).getRequestQueue();
            this.product = product;
            this.activity = activity;
            this.isEditMode =isEditMode;
            this.prefs =AppUtils.getPrefs(activity.getApplicationContext());
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, and not closed in onPostExecute. Only dismissProgress, called from
            // the Volley callbacks, removes it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Updating item ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reading and encoding the image file is the only work done on the background thread.
            // The request itself goes to Volley's queue.
            final String encodedImage = ImageEncoder.encodeImageFromUri(activity.getApplicationContext(), product.getImageUri());
            String url ="";
            // Edits and new products go to different endpoints on the same API.
            if (isEditMode){
                url ="https://server.example/MobilePayApi/MiniPos/MiniPos_EditBase64Product";
            }else {
                url ="https://server.example/MobilePayApi/MiniPos/MiniPos_UploadBase64Product";
            }
            // Volley delivers both callbacks on the main thread, so they can show dialogs and
            // finish the activity.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,url,this::onUploadResponse,this::onUploadError){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String , String > params = new HashMap<>();
                    String fileName = "";
                    if(product.getImageUri()!= null) {
                        // The file name comes from DataFileUtils. If that is empty, it falls back
                        // to FileHelper working on the URI's path. With no image URI, the name
                        // stays empty.
                        fileName = DataFileUtils.getFileName(activity.getApplicationContext(), product.getImageUri());
                        if (fileName.isEmpty()) {
                            fileName = FileHelper.getFileNameFromPath(product.getImageUri().getPath());
                        }
                    }
                    // In edit mode, a null encoding is sent as an empty string.
                    if(isEditMode && encodedImage ==null){
                        params.put("ImageBase64", "");
                    }else{
                        params.put("ImageBase64", encodedImage);
                    }
                    if(fileName!=null && fileName.length() > 0){
                        params.put("fileName",fileName);
                    }else{
                        params.put("fileName","");
                    }
                    // Only edits carry productId. A new product has none yet.
                    if(isEditMode) {
                        params.put("productId", product.getProductId());
                    }
                    params.put("productName",product.getProductName());
                    params.put("productCategory","");
                    // Sent with two decimals, rounded HALF_UP: 1234.5 becomes "1234.50" and 9.999
                    // becomes "10.00".
                    params.put("price",String.valueOf(product.getProductPrice().setScale(2, RoundingMode.HALF_UP)));
                    params.put("currency","MYR");
                    params.put("description",product.getDescription());
                    params.put("productCode",product.getProductCode());
                    // Account name, authentication value and merchant code come from the app
                    // preferences, defaulting to empty strings.
                    params.put("UserName", prefs.getString("curr_accname", ""));
                    params.put("Authentication", prefs.getString("authentication", ""));
                    params.put("merchantCode", prefs.getString("merchantcode",""));
                    return params;
                }
            };
            // 20 s timeout with zero retries, so a POST that times out is not sent a second time.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
            // Returns as soon as the request is queued. The result is handled only in
            // onUploadResponse or onUploadError.
            return null;
        }

        private void onUploadResponse(String response) {
            // An empty or null body shows no message and only closes the progress dialog.
            if (response!=null && response.length() >0) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Success needs an "ErrorMessage" key and an "ErrorCode" of 0. JSON without
                    // "ErrorMessage" shows nothing. A missing or non-integer "ErrorCode" throws
                    // and shows the failure message.
                    if (jsonObj.has("ErrorMessage")) {
                        int errorCode = jsonObj.getInt("ErrorCode");
                        if(errorCode ==0) {
                            // A static flag on FragmentPOSProductItems is set before the success
                            // dialog appears.
                            FragmentPOSProductItems.productsChanged = true;
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setMessage("Item has been updated successfully!");
                            dialog.setCancelable(false);
                            // The dialog cannot be cancelled, so Close, which finishes the
                            // activity, is the only way out.
                            dialog.setPositiveButton("Close",(di,i)->onSuccessOk(di,i));
                            dialog.create().show();
                        }else{
                            DialogUtils.showMessage(activity,"Update item has been failed!",false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showMessage(activity,"Update item has been failed!",false);
                }
            }
            // Runs on every path of a response, success or not.
            dismissProgress();
        }

        private void onSuccessOk(DialogInterface dialog, int i) {
            finishActivity();
        }

        /**
         * Called for any Volley failure, including the 20 s timeout.
         */
        private void onUploadError(VolleyError error) {
            dismissProgress();
            DialogUtils.showMessage(activity,"Update item has been failed!",false);
        }

        private void finishActivity() {
            activity.finish();
        }

        private void dismissProgress() {
            // The checks let this run more than once, or before the dialog exists, without error.
            if (progressDialog !=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

}

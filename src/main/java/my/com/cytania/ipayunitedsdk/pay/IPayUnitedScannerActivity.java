/*
 * Full-screen QR and barcode scanner that returns the decoded text and its format to the launching
 * activity. onCreate checks the camera and phone-state permissions. If both are granted it starts
 * the camera; otherwise it requests the missing ones, and onRequestPermissionsResult either starts
 * scanning or shows an Exit plus Retry or Settings dialog. onPause stops the camera and later
 * onResume calls restart it. isScanning decides whether startScanning opens the camera or only
 * resumes the preview. A decoded result finishes with RESULT_OK, and back press takes the cancel
 * path.
 */
package my.com.cytania.ipayunitedsdk.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.cytania.ipayunitedsdk.R;

public class IPayUnitedScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private static final String TAG = IPayUnitedScannerActivity.class.getSimpleName();
    /**
     * Both permissions must be granted before the camera starts; a denial of either blocks
     * scanning.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.CAMERA",
            "android.permission.READ_PHONE_STATE"
    };
    private ZXingScannerView scannerView;
    private Button flashlightButton;
    /**
     * True from startCamera until stopScanning. It decides whether startScanning opens the camera
     * or only resumes the preview.
     */
    private boolean isScanning;
    /**
     * Lets the first onResume skip scanning, because onCreate has already started the camera or
     * asked for permissions.
     */
    private boolean firstResume = true;

    private int paymentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scanner_activity);
        scannerView = findViewById(R.id.scanner_view);
        flashlightButton = findViewById(R.id.bt_flashlight);

        if (getIntent() != null){
            // Defaults to 0 when the launching intent has no PARAM_PAYMENT_ID extra.
            paymentId = getIntent().getIntExtra("PARAM_PAYMENT_ID", 0);
        }

        // When false, a permission request is pending, and scanning starts only from
        // onRequestPermissionsResult.
        boolean allPermissionGranted = checkAndRequestPermissions();
        if (allPermissionGranted) {
            startScanning();
        }

        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flashOn = false;
                // The button's selected state records whether the flash is on. It shows
                // ic_flash_off while lit and ic_flash_on while off.
                if (!flashlightButton.isSelected()){ // currently off
                    flashlightButton.setSelected(true);
                    flashOn = true;
                    flashlightButton.setBackgroundResource(R.drawable.ic_flash_off);
                } else {
                    flashlightButton.setSelected(false);
                    flashOn = false;
                    flashlightButton.setBackgroundResource(R.drawable.ic_flash_on);
                }
                setFlash(flashOn);
            }
        });
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume reopens it.
        stopScanning();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();

        // Example: launch leads to onCreate, which starts scanning; the first onResume only clears
        // the flag. After backgrounding, onPause stops the camera, and the next onResume restarts
        // it.
        if (!firstResume) {
            startScanning();
        }
        firstResume = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 0 matches the request made in checkAndRequestPermissions.
            case 0: {
                int finalDenied = 0;
                HashMap<String, Integer> deniedPermissions = new HashMap<>();
                // Only denied entries are collected; finalDenied counts them.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        finalDenied++;
                        deniedPermissions.put(permissions[i], grantResults[i]);
                    }
                }

                if (finalDenied == 0) {
                    startScanning();
                } else {
                    String denyPermission = null;
                    // Keeps whichever denied permission the HashMap iterates last. The order is
                    // unspecified, so with both denied either one may be checked.
                    for (Map.Entry<String, Integer> entryData : deniedPermissions.entrySet()) {
                        denyPermission = entryData.getKey();
                    }
                    AlertDialog.Builder builder = null;
                    String buttonName = null;
                    DialogInterface.OnClickListener onClickListener = null;

                    // The rationale check is true when the user denied without choosing not to be
                    // asked again, so a Retry can still show the system prompt. False leads to the
                    // Settings route.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, denyPermission)) {
                        builder = new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setMessage("This app needs Camera and Read Phone State to continue further")
                                .setPositiveButton(getString(R.string.label_exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        finish();
                                    }
                                });

                        buttonName = getString(R.string.label_retry);
                        onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Re-requests the still-missing permissions, so the result comes
                                // back through this method again.
                                checkAndRequestPermissions();
                            }
                        };
                    } else {
                        builder = new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setMessage("This app needs Camera and Read Phone State to continue further. Go to Settings and allow permissions")
                                .setPositiveButton(getString(R.string.label_exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        finish();
                                    }
                                });

                        buttonName = "Go to SETTINGS";
                        onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Opens this app's details page in system Settings, then finishes.
                                // Returning to Settings does not restart scanning here.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        };
                    }

                    // Exit is the positive button in both branches and Retry or Settings the
                    // negative one. setCancelable(false) forces the user to pick one.
                    AlertDialog dialog = builder.setNegativeButton(buttonName, onClickListener)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .create();
                    // The title feature must be requested before show(), since window features
                    // cannot change once the dialog is displayed.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns true only if every required permission is already granted. Otherwise it asks for
     * just the missing subset with request code 0 and returns false.
     */
    private boolean checkAndRequestPermissions() {
        boolean allPermissionGranted = true;

        List<String> permissionLack = new ArrayList<>();

        for(String permission : REQUIRED_PERMISSIONS){
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED){
                permissionLack.add(permission);
            }
        }

        if (!permissionLack.isEmpty()){
            String[] requestPermissions = permissionLack.toArray(new String[permissionLack.size()]);
            ActivityCompat.requestPermissions(this, requestPermissions, 0);
            allPermissionGranted = false;
        }

        return allPermissionGranted;
    }

    /**
     * The first call attaches this activity as result handler and opens the camera. Later calls
     * while isScanning is still true only resume the preview.
     */
    private void startScanning() {
        // open QR Code scanning
        if (scannerView != null) {
            if (isScanning) {
                scannerView.resumeCameraPreview(this);
            } else {
                scannerView.setResultHandler(this);
                scannerView.startCamera();// Start camera
                isScanning = true;
            }
        }
    }

    private void cancelAndFinish() {
        // close QR Code scanning
        stopScanning();

        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void setFlash(final boolean flashOn) {
        // The flash change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scannerView.setFlash(flashOn);
            }
        });
    }

    /** Stop QR Code Scanning */
    public void stopScanning() {
        if (scannerView != null) {
            scannerView.stopCamera();
        }
        isScanning = false;
    }

    @Override
    public void handleResult(Result result) {
        Log.d(TAG, "code: " + result.getText());
        Log.d(TAG, "format: " + result.getBarcodeFormat().toString());

        Intent intentData = new Intent();
        intentData.putExtra("SCANNER_RESULT", result.getText());
        intentData.putExtra("SCANNER_RESULT_FORMAT", result.getBarcodeFormat().toString());
        setResult(RESULT_OK, intentData);
        stopScanning();

        finish();
    }
}

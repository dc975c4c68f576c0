/*
 * Owns the single Camera instance used for scanning and the order of calls around it. openDriver
 * opens and configures the camera, startPreview begins frames and autofocus, requestPreviewFrame
 * asks for one frame to be sent to a Handler, stopPreview halts both, and closeDriver releases the
 * camera. These five methods are synchronized, so calls from different threads see one camera and
 * one previewing flag. Configuration goes through CameraConfigManager, which is shared with
 * PreviewFrameHandler so that each delivered frame carries the configured resolution.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Wraps the Camera object and manages its configuration and preview.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

	 private static final String TAG = CameraManager.class.getSimpleName();

	    /**
	     * Preview and autofocus quantities:
	     */
	    private boolean configured;
	    private Camera camera;
	    private AutoFocusManager autoFocus;
	    private boolean previewing;
	    /**
	     * -1 makes openDriver use CameraOpener.open() with no id; nothing in this class assigns
	     * another value.
	     */
	    private int cameraId = -1 ;

	    private final Context context;
	    private final CameraConfigManager configManager;
	    private final PreviewFrameHandler previewCallback;

	    public CameraManager(Context context) {
	        this.context =  context;
	        this.configManager = new CameraConfigManager(context);
	        previewCallback = new PreviewFrameHandler(configManager);

	    }

	    // Opens the camera if needed and applies the configuration, falling back to the saved parameters if rejected
	    public synchronized void openDriver(SurfaceHolder holder, String flashMode) throws IOException {
	        Camera theCamera = camera;
	        if (theCamera == null) {
	            theCamera = cameraId >= 0 ? CameraOpener.open(cameraId) : CameraOpener.open();
	            if (theCamera == null) {
	                // A null from the opener means no camera could be opened; the caller gets an
	                // IOException and the field stays null.
	                throw new IOException();
	            }
	            camera = theCamera;
	        }
	        // The preview surface is set on each call, even when the camera was already open.
	        theCamera.setPreviewDisplay(holder);

	        // initFromCameraParameters runs once per manager, even after closeDriver and a later
	        // reopen.
	        if (!configured) {
	            configured = true;
	            configManager.initFromCameraParameters(theCamera);
	        }

	        Camera.Parameters parameters = theCamera.getParameters();
	        // The flattened text is a snapshot taken before any change, so a rejected
	        // configuration can be rolled back.
	        String parametersFlattened = parameters == null ? null : parameters.flatten(); // Save these, temporarily
	        try {
	            configManager.setDesiredCameraParameters(theCamera, false,flashMode);
	        } catch (RuntimeException re) {
	            Log.w(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
	            Log.i(TAG, "Resetting to saved camera params: " + parametersFlattened);
	            // Reset:
	            if (parametersFlattened != null) {
	                parameters = theCamera.getParameters();
	                // Restores the snapshot and retries with the second argument true. If that
	                // also throws, the camera is left as the hardware holds it and openDriver
	                // still returns normally.
	                parameters.unflatten(parametersFlattened);
	                try {
	                    theCamera.setParameters(parameters);
	                    configManager.setDesiredCameraParameters(theCamera, true,flashMode);
	                } catch (RuntimeException re2) {
	                    // Well, darn. Give up
	                    Log.w(TAG, "Camera rejected even safe-mode parameters! No configuration");
	                }
	            }
	        }

	    }

	    public synchronized boolean isOpen() {
	        return camera != null;
	    }

	    /**
	     * Closes the camera driver if still in use.
	     */
	    public synchronized void closeDriver() {
	        if (camera != null) {
	            camera.release();
	            // Clearing the field lets the next openDriver open a fresh camera.
	            camera = null;
	        }
	    }

	    /**
	     * Asks the camera hardware to begin drawing preview frames to the screen.
	     */
	    public synchronized void startPreview() {
	        Camera theCamera = camera;
	        if (theCamera != null && !previewing) {
	            theCamera.startPreview();
	            previewing = true;
	            // A new AutoFocusManager is made each time preview starts, and stopPreview stops
	            // it.
	            autoFocus = new AutoFocusManager(context, camera);
	        }
	    }

	    /**
	     * Tells the camera to stop drawing preview frames.
	     */
	    public synchronized void stopPreview() {
	        if (autoFocus != null) {
	            autoFocus.stop();
	            autoFocus = null;
	        }
	        if (camera != null && previewing) {
	            camera.stopPreview();
	            // Clearing the callback's handler drops any frame that arrives after stopping.
	            previewCallback.setHandler(null, 0);
	            previewing = false;
	        }
	    }

	    /**
	     * Requests a single preview frame to be delivered to the given handler.
	     */
	    public synchronized void requestPreviewFrame(Handler handler, int message) {
	        Camera theCamera = camera;
	        if (theCamera != null && previewing) {
	            previewCallback.setHandler(handler, message);
	            // One-shot, so at most one frame is delivered per call and the caller must ask
	            // again for each frame.
	            theCamera.setOneShotPreviewCallback(previewCallback);
	        }
	    }

	    public  Point getCameraResolution(){
	        return configManager.getCameraResolution();
	    }


	    public Camera.Size getPreviewSize(){
	        Camera theCamera = camera;
	        // Returns null when the camera is closed; this reads the live parameters, not the
	        // configured resolution.
	        if(theCamera != null) return theCamera.getParameters().getPreviewSize();
	        return null ;
	    }


	    public String getFlashMode(){
	        Camera theCamera = camera;
	        // Returns an empty string when the camera is closed.
	        return theCamera != null ? theCamera.getParameters().getFlashMode() : "";
	    }


}

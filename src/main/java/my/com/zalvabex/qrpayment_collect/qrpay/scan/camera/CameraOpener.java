/*
 * Wraps Camera.open with a choice of camera. An explicit id is opened only if it exists, while
 * open() searches for the first back-facing camera and falls back to camera 0.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.scan.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens a camera by index, or the first back-facing one.
 */
@SuppressWarnings("deprecation")
public class CameraOpener {

	private static final String TAG = CameraOpener.class.getSimpleName();

	/**
	 * Opens the requested camera. A negative id selects the first back-facing camera, or camera 0
	 * when there is none. Returns null when the device has no camera or the requested one does
	 * not exist.
	 */
	public static Camera open(int cameraId) {
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras == 0) {
			Log.w(TAG, "No cameras!");
			return null;
		}

		boolean explicitRequest = cameraId >= 0;
		if (!explicitRequest) {
			// The search stops at the first back-facing camera. If there is none, index ends equal
			// to numCameras, which the check below treats as not found.
			int index = 0;
			while (index < numCameras) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(index, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					break;
				}
				index++;
			}
			cameraId = index;
		}

		if (cameraId < numCameras) {
			Log.i(TAG, "Opening camera #" + cameraId);
			return Camera.open(cameraId);
		}
		if (explicitRequest) {
			Log.w(TAG, "Requested camera does not exist: " + cameraId);
			return null;
		}
		Log.i(TAG, "No camera facing back; returning camera #0");
		// Reached only on the search path. For example, a device with just a front camera gets
		// camera 0.
		return Camera.open(0);
	}

	public static Camera open() {
		return open(-1);
	}
}

/*
 * Configures the camera for a portrait scanner. initFromCameraParameters must run first: it
 * measures the screen, swaps its sides to landscape and picks a preview size into
 * cameraResolution. setDesiredCameraParameters then writes flash, focus and that size to the
 * camera, rotates the display 90 degrees and adopts whatever size the camera actually kept.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Picks the preview size for the screen and applies the preview size, focus and flash settings.
 * The preview is shown in portrait, so the camera resolution (landscape) has its sides crosswise
 * to the screen.
 */
@SuppressWarnings("deprecation")
public class CameraConfigManager {

	private static final String TAG = CameraConfigManager.class.getSimpleName();

	/**
	 * Preview sizes with fewer pixels than this are too small to decode from.
	 */
	private static final int MIN_PREVIEW_PIXELS = 480 * 320;

	private final Context context;
	/**
	 * Landscape width and height of the chosen preview. setDesiredCameraParameters overwrites it
	 * with the size the camera really uses when the two differ.
	 */
	private Point cameraResolution;

	public CameraConfigManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads the screen size and chooses the camera resolution from the sizes the camera offers.
	 */
	public void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point screenResolution = new Point();
		display.getSize(screenResolution);
		Log.i(TAG, "Screen resolution: " + screenResolution);

		// Preview sizes are given in landscape, so a portrait screen is compared with its sides
		// swapped.
		Point screenForCamera = new Point(screenResolution.x, screenResolution.y);
		// For example, a 1080x1920 portrait screen is compared as 1920x1080.
		if (screenResolution.x < screenResolution.y) {
			screenForCamera.x = screenResolution.y;
			screenForCamera.y = screenResolution.x;
		}
		cameraResolution = findBestPreviewSize(parameters, screenForCamera);
		Log.i(TAG, "Camera resolution: " + cameraResolution);
	}

	/**
	 * Applies the flash mode, the preview size and (outside safe mode) auto focus, and turns the
	 * preview to portrait. If the camera keeps another preview size, that size becomes the camera
	 * resolution.
	 */
	public void setDesiredCameraParameters(Camera camera, boolean safeMode, String flashMode) {
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null) {
			Log.w(TAG, "Device error: no camera parameters are available. Proceeding without configuration.");
			return;
		}

		List<String> flashModes = parameters.getSupportedFlashModes();
		// A null or unsupported flash mode is ignored, leaving the camera's current mode.
		if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
		}

		// Safe mode skips the focus change and leaves the camera's focus mode as it was.
		if (!safeMode) {
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}

		// Requires initFromCameraParameters to have run; while cameraResolution is null, this line
		// throws a NullPointerException.
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
		// Rotates only the on-screen preview. Preview frames still arrive in landscape, which is
		// why DecodeThread rotates them itself.
		camera.setDisplayOrientation(90);

		// The parameters are read again so that cameraResolution matches the frames the camera
		// actually delivers, which frame decoding depends on.
		Camera.Size afterSize = camera.getParameters().getPreviewSize();
		if (afterSize != null && (cameraResolution.x != afterSize.width || cameraResolution.y != afterSize.height)) {
			Log.w(TAG, "Camera said it supported preview size " + cameraResolution.x + 'x' + cameraResolution.y
					+ ", but after setting it, preview size is " + afterSize.width + 'x' + afterSize.height);
			cameraResolution.x = afterSize.width;
			cameraResolution.y = afterSize.height;
		}
	}

	/**
	 * Null until initFromCameraParameters has run.
	 */
	public Point getCameraResolution() {
		return cameraResolution;
	}

	/**
	 * An exact match of the screen wins; otherwise the size whose shape is closest to the
	 * screen's, the larger one on a tie. Falls back to the camera's current preview size.
	 */
	private Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
		Camera.Size defaultSize = parameters.getPreviewSize();
		List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
		if (supportedSizes == null) {
			return new Point(defaultSize.width, defaultSize.height);
		}

		// For example, a 1920x1080 target has a ratio of about 1.778. A 1280x720 size has
		// distortion 0 and beats 800x480, whose ratio of 1.667 gives a distortion of about 0.111.
		double screenAspectRatio = (double) screenResolution.x / (double) screenResolution.y;
		Camera.Size best = null;
		double bestDistortion = Double.MAX_VALUE;
		for (Camera.Size size : supportedSizes) {
			if (size.width == screenResolution.x && size.height == screenResolution.y) {
				return new Point(size.width, size.height);
			}
			// Sizes under 153600 pixels are skipped: 480x320 passes, but 320x240 does not.
			if (size.width * size.height < MIN_PREVIEW_PIXELS) {
				continue;
			}
			double distortion = Math.abs((double) size.width / (double) size.height - screenAspectRatio);
			// The first eligible size is taken, a smaller distortion replaces it, and an equal
			// distortion replaces it only when the new size has more pixels.
			if (best == null || distortion < bestDistortion
					|| (distortion == bestDistortion && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDistortion = distortion;
			}
		}

		if (best == null) {
			best = defaultSize;
		}
		return new Point(best.width, best.height);
	}
}

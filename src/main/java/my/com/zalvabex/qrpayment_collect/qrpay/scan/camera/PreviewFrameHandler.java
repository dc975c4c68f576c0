/*
 * Receives a preview frame from the camera and forwards it once to the Handler set by
 * CameraManager, tagged with the resolution from CameraConfigManager.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.scan.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

@SuppressWarnings("deprecation")
public class PreviewFrameHandler implements Camera.PreviewCallback {

	private static final String TAG = PreviewFrameHandler.class.getSimpleName();

	private Handler previewHandler;
	private int previewMessage;
	private final CameraConfigManager configManager;

	public PreviewFrameHandler(CameraConfigManager cmanager) {
		this.configManager = cmanager;
	}

	public void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		Handler thePreviewHandler = previewHandler;
		// The frame is dropped when no resolution is known or no handler is set.
		if (cameraResolution != null && thePreviewHandler != null) {
			// arg1 and arg2 carry the resolution's x and y, and obj carries the raw frame bytes.
			Message message = thePreviewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y,
					data);
			message.sendToTarget();
			// Clearing the handler means each setHandler call yields at most one message.
			previewHandler = null;
		}
	}
}

/*
 * Drives a repeating focus loop. The constructor reads the focus mode and calls start, start asks
 * the camera to focus, and the onAutoFocus callback posts start again two seconds later. The
 * synchronized stopped and focusing flags block a second request while one is in flight and end
 * the loop after stop.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.scan.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps the camera focusing while the preview runs: after each focus pass another one is started
 * a little later, until stop is called. Cameras whose focus mode needs no calls are left alone.
 */
@SuppressWarnings("deprecation")
public class AutoFocusManager implements Camera.AutoFocusCallback {

	private static final String TAG = AutoFocusManager.class.getSimpleName();

	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
	/**
	 * Only these modes need explicit autoFocus calls; for any other mode, start never calls the
	 * camera.
	 */
	private static final Collection<String> FOCUS_MODES_CALLING_AF;

	static {
		FOCUS_MODES_CALLING_AF = new ArrayList<>(2);
		FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_AUTO);
		FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_MACRO);
	}

	private boolean stopped;
	/**
	 * Set when a focus request is issued and cleared in onAutoFocus.
	 */
	private boolean focusing;
	private final boolean useAutoFocus;
	private final Camera camera;
	private final Handler handler;
	private final Runnable focusTask;

	public AutoFocusManager(Context context, Camera camera) {
		this.camera = camera;
		this.handler = new Handler();
		this.focusTask = () -> start();
		String currentFocusMode = camera.getParameters().getFocusMode();
		useAutoFocus = FOCUS_MODES_CALLING_AF.contains(currentFocusMode);
		Log.i(TAG, "Current focus mode '" + currentFocusMode + "'; use auto focus? " + useAutoFocus);
		// Focusing begins at construction, so callers need no separate start call.
		start();
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		focusing = false;
		autoFocusAgainLater();
	}

	private synchronized void autoFocusAgainLater() {
		if (!stopped) {
			handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
		}
	}

	private synchronized void start() {
		if (useAutoFocus && !stopped && !focusing) {
			try {
				camera.autoFocus(this);
				// Set only after autoFocus returns, so a call that throws leaves the flag false
				// for the retry.
				focusing = true;
			} catch (RuntimeException re) {
				// Some cameras throw here; the next pass is still scheduled so focusing goes on.
				Log.w(TAG, "Unexpected exception while focusing", re);
				autoFocusAgainLater();
			}
		}
	}

	public synchronized void stop() {
		stopped = true;
		// With the pending task removed and stopped set, no later start or callback schedules
		// another pass.
		handler.removeCallbacks(focusTask);
		if (useAutoFocus) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException re) {
				Log.w(TAG, "Unexpected exception while cancelling focusing", re);
			}
		}
	}
}

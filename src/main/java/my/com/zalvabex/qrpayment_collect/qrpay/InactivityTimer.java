/*
 * Finishes the host activity 300000 ms (five minutes) after the last onActivity or onResume call,
 * while onPause and shutdown cancel the pending finish. The task runs on the Looper of the thread
 * that built the timer.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import android.app.Activity;
import android.os.Handler;

/**
 * Finishes the scanner activity after a period without scans, so the camera is not left running.
 */
final class InactivityTimer {

  private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

  private final Activity activity;
  private final Handler handler;
  private final Runnable finishTask;

  InactivityTimer(Activity activity) {
    this.activity = activity;
    this.handler = new Handler();
    this.finishTask = () -> this.activity.finish();
  }

  /**
   * Starts the countdown again from now.
   */
  synchronized void onActivity() {
    // Removing the old task first keeps at most one finish pending, so repeated calls push the
    // deadline back instead of queueing several finishes.
    cancel();
    handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
  }

  synchronized void onPause() {
    cancel();
  }

  synchronized void onResume() {
    onActivity();
  }

  void shutdown() {
    cancel();
  }

  private void cancel() {
    handler.removeCallbacks(finishTask);
  }
}

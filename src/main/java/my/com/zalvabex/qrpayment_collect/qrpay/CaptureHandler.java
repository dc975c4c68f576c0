/*
 * Coordinates the camera preview with a separate DecodeThread on the thread that creates this
 * handler. The constructor starts the decode thread and the preview, then requests the first frame
 * for the decode thread's handler. A failed decode immediately requests another frame. A
 * successful one hands the result to the fragment and leaves scanning paused until restart_preview
 * arrives. The state field lets restartPreviewAndDecode request a frame only after a success.
 * quitSynchronously stops the preview, tells the decode thread to quit and drops queued results.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.Result;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.qrpay.decode.DecodeThread;
import my.com.zalvabex.qrpayment_collect.qrpay.scan.camera.CameraManager;
import my.com.zalvabex.qrpayment_collect.qrpay.ui.ActivityQRPayScanner;

/**
 * Processing image data decoded captured command
 */

public class CaptureHandler extends Handler {

    private final QrPayScannerFragment fragment;
    private final ActivityQRPayScanner activity;
    private final DecodeThread decodeThread;
    private DecodeState state;
    private final CameraManager camera;

    public CaptureHandler(ActivityQRPayScanner activity, QrPayScannerFragment fragment, CameraManager cameraManager, int decodeMode) {
        Log.e("CaptureActivityHandler", "Init CaptureActivityHandler");
        this.activity = activity;
        this.fragment = fragment;
        decodeThread = new DecodeThread(this.fragment, decodeMode);
        decodeThread.start();

        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
        // request the first frame.
        state = DecodeState.SUCCESS;

        camera = cameraManager;
        // The preview must run before frames can be requested from it.
        camera.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                restartPreviewAndDecode();
                break;
            case R.id.decode_succeeded:
                // Marking SUCCESS lets a later restart_preview request the next frame.
                state = DecodeState.SUCCESS;
                Bundle bundle = message.getData();

                fragment.onDecodeSucceeded((Result) message.obj, bundle);
                break;
            case R.id.decode_failed:
                state = DecodeState.PREVIEW;
                // A failed decode stays in PREVIEW and asks for the next frame straight away.
                camera.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;
            // Unlike decode_succeeded, this leaves the state unchanged.
            case R.id.return_scan_result:
                bundle = message.getData();
                fragment.onDecodeSucceeded((Result) message.obj, bundle);
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        state = DecodeState.DONE;
        camera.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms; if the thread is still alive, shutdown continues anyway.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Be sure to clear all buffered messages about decoding
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // Only from SUCCESS: in PREVIEW a frame is already pending, and after DONE no frame may be
        // requested.
        if (state == DecodeState.SUCCESS) {
            state = DecodeState.PREVIEW;
            camera.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    private enum DecodeState {
        PREVIEW,
        SUCCESS,
        DONE
    }
}

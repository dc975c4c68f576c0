/*
 * Runs ZXing decoding off the UI thread. The constructor turns the decode mode into the reader's
 * format list. run prepares a Looper, builds the DecodeHandler and opens the latch so that
 * getHandler can return it. Frames posted to that handler are rotated to portrait and decoded
 * inside the fragment's crop rectangle, and the outcome is sent to the capture handler; R.id.quit
 * stops the loop.
 */
package my.com.zalvabex.qrpayment_collect.qrpay.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.qrpay.QrPayScannerFragment;

/**
 * Decodes preview frames on its own thread. Each R.id.decode message carries one frame (obj is
 * the YUV bytes, arg1 and arg2 the camera resolution); the answer goes to the fragment's capture
 * handler as R.id.decode_succeeded (obj is the Result) or R.id.decode_failed. R.id.quit ends the
 * thread.
 */
public class DecodeThread extends Thread {

    private static final String TAG = DecodeThread.class.getSimpleName();

    /**
     * Decode modes: one-dimensional barcodes, QR codes, or both (768).
     */
    public static final int BARCODE_MODE = 0x100;
    /**
     * The modes are bit flags tested with & in the constructor, so one mode value can request
     * either group or both.
     */
    public static final int QRCODE_MODE = 0x200;
    public static final int ALL_MODE = BARCODE_MODE | QRCODE_MODE;

    private final QrPayScannerFragment fragment;
    private final Map<DecodeHintType, Object> hints;
    /**
     * Assigned on the decode thread in run and read by other threads only after the latch opens.
     */
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    public DecodeThread(QrPayScannerFragment fragment, int decodeMode) {
        this.fragment = fragment;
        handlerInitLatch = new CountDownLatch(1);

        Collection<BarcodeFormat> decodeFormats = new ArrayList<>();
        // Mode 0x100 adds the one-dimensional formats below. With ALL_MODE (0x300) both blocks
        // run, and QR_CODE is added last.
        if ((decodeMode & BARCODE_MODE) != 0) {
            decodeFormats.add(BarcodeFormat.UPC_A);
            decodeFormats.add(BarcodeFormat.UPC_E);
            decodeFormats.add(BarcodeFormat.EAN_13);
            decodeFormats.add(BarcodeFormat.EAN_8);
            decodeFormats.add(BarcodeFormat.CODABAR);
            decodeFormats.add(BarcodeFormat.CODE_39);
            decodeFormats.add(BarcodeFormat.CODE_93);
            decodeFormats.add(BarcodeFormat.CODE_128);
            decodeFormats.add(BarcodeFormat.ITF);
            decodeFormats.add(BarcodeFormat.RSS_14);
            decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        // Only POSSIBLE_FORMATS is set. A mode with neither bit gives an empty format list.
        hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }

    /**
     * Waits until the thread has built its handler, so it may be called right after start().
     */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // Interrupted while waiting; the handler is returned as it stands.
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before the handler is built, because a Handler created without a
        // Looper argument binds to the current thread's Looper. loop then blocks here until quit.
        Looper.prepare();
        handler = new DecodeHandler(fragment, hints);
        // Counted down only after handler is assigned, so a getHandler that returns from await
        // sees the field set.
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private static class DecodeHandler extends Handler {

        private final QrPayScannerFragment fragment;
        /**
         * One reader for this thread, reused for every frame and reset after each attempt.
         */
        private final MultiFormatReader multiFormatReader;
        /**
         * Cleared by R.id.quit, so frames still queued behind it are dropped.
         */
        private boolean running = true;

        DecodeHandler(QrPayScannerFragment fragment, Map<DecodeHintType, Object> hints) {
            this.fragment = fragment;
            multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            if (!running) {
                return;
            }
            if (message.what == R.id.decode) {
                decode((byte[]) message.obj, message.arg1, message.arg2);
            } else if (message.what == R.id.quit) {
                running = false;
                // Quitting the Looper lets loop return, so run ends and the thread finishes.
                Looper.myLooper().quit();
            }
        }

        /**
         * The frame is turned to portrait first, as the crop rectangle is measured on the
         * portrait screen; then only the part inside the crop rectangle is decoded.
         */
        private void decode(byte[] data, int width, int height) {
            // Rotates 90 degrees clockwise: pixel (x, y) of the landscape frame lands at row x,
            // column height-1-y of the portrait frame. With width 4 and height 2, pixel (0, 0)
            // goes to index 1 and (3, 1) to index 6. Only the first width*height bytes (the
            // luminance plane) are moved; the rest of the new array stays zero.
            byte[] rotatedData = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // After the swap, width and height describe the portrait frame that the luminance
            // source is built on.
            int tmp = width;
            width = height;
            height = tmp;

            Result rawResult = null;
            // With no crop rectangle nothing is decoded, and the frame is reported as
            // decode_failed.
            Rect rect = fragment.getCropRect();
            if (rect != null) {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData, width, height,
                        rect.left, rect.top, rect.width(), rect.height(), false);
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = multiFormatReader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // No code in this frame; reported as decode_failed below.
                } finally {
                    // Reset runs in finally, so no state from this frame's attempt carries into
                    // the next frame.
                    multiFormatReader.reset();
                }
            }

            // The capture handler is read when the reply is sent. If the fragment has none, the
            // result or failure is dropped without notice.
            Handler handler = fragment.getCaptureHandler();
            if (rawResult != null) {
                Log.d(TAG, "Found barcode");
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_failed);
                    message.sendToTarget();
                }
            }
        }
    }
}

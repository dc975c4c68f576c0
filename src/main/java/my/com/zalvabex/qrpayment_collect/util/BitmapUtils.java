/*
 * Shrinks bitmaps toward a target size by measuring their PNG size and dividing each side by the
 * square root of the overshoot, since pixel count grows with area.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    private BitmapUtils() {
        throw new Error("Do not need instantiate!");
    }

    /**
     * PNG is lossless, so the quality of 70 has no effect. The size is rounded down to whole KB.
     * Example: 8192 KB against 2048 gives ratio 4, so each side is halved. A bitmap at or under
     * the limit is returned as is.
     */
    public static Bitmap scaleToFileSize(Bitmap bitmap, double sizeInKb) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream);
        long length = outputStream.toByteArray().length / 1024;

        double ratio = (double) length / sizeInKb;

        if(ratio > 1) {
            bitmap = scaleTo(bitmap, bitmap.getWidth() / Math.sqrt(ratio), bitmap.getHeight() / Math.sqrt(ratio));
        }

        return bitmap;
    }


    /**
     * Scale a bitmap to a specific size
     *
     * @param bitmap Original bitmap
     * @param w new width
     * @param h new height
     * @return scaled bitmap
     */
    public static Bitmap scaleTo(Bitmap bitmap, double w, double h) {
        float width  = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scales the whole source through a matrix, so the result's size follows w and h after
        // rounding by createBitmap.
        matrix.postScale((float)w / width, (float)h / height);
        return Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, true);
    }
}

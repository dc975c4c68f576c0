/*
 * Scales a bitmap, down or up, so that its longer side equals maxSide while keeping the aspect
 * ratio.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.graphics.Bitmap;

public class BitmapResizer {

    public static Bitmap scaleToMaxSide(Bitmap source, int maxSide) {
        float aspect = (float) source.getWidth() / (float) source.getHeight();
        int newWidth = maxSide;
        int newHeight = maxSide;

        // Example: 400x200 with maxSide 100 gives aspect 2, so 100x50; a square keeps both sides
        // at maxSide.
        if (aspect > 1)
            newHeight = (int) (newWidth / aspect);
        else
            newWidth = (int) (newHeight * aspect);

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }
}

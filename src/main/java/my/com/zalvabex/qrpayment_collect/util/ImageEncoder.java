/*
 * Turns an image behind a content URI into a Base64 string: it decodes the image, shrinks it
 * toward 2048 KB of PNG size through BitmapUtils, then compresses it as JPEG at quality 100 and
 * encodes it.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageEncoder {

    public static String encodeImageFromUri(Context context, Uri uri) {
        String base64string = "";
        // The stream is closed on every path, the failing ones included.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // If decoding fails, the bitmap is null and this call throws, which the catch below
            // turns into an empty result.
            Bitmap scaledBitmap = BitmapUtils.scaleToFileSize(bitmap, 2048.00);
            base64string = bitmapToBase64(scaledBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return base64string;
    }


    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] bytes = out.toByteArray();
        // DEFAULT wraps the output into lines of 76 characters, so the string contains newlines.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}

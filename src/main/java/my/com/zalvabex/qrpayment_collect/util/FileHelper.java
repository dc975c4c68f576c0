/*
 * Builds a timestamped image path in the public pictures folder and extracts file names from
 * paths.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileHelper {

    /**
     * Returns null when the folder is missing and cannot be created. Only a path is built and no
     * file is written, so two calls within the same second get the same name.
     */
    public static File createImageFile() {
        File folder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "qrpayment");

        if(!folder.exists() && !folder.mkdirs()) {
            return null;
        }

        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        return new File(folder.getPath() + File.separator + "IMG_PRODUCT_" + date + ".jpg");
    }

    /**
     * Null or empty input is returned as is; e.g. "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }

        int separatorPosition = path.lastIndexOf(File.separator);

        if (separatorPosition != -1) {
            path = path.substring(separatorPosition + 1);
        }

        return path;
    }
}

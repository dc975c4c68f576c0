/*
 * Looks up a content URI's display name through the content resolver and trims it to the part
 * after the last path separator.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class DataFileUtils {
    public static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        String columnName = "_data";
        String fileName = "";
        try {
            String[] projection = {columnName,"_display_name"};
            // Any failure, such as a null cursor, a missing column or no rows, is logged and
            // leaves the name as an empty string; the cursor is closed in finally either way.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow("_display_name");
            cursor.moveToFirst();
            fileName = cursor.getString(column_index);
        } catch (Exception e) {
            Log.d("DataFileUtils", e.getStackTrace().toString());
            // Eat it
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    public static String getFileName(Context context, Uri uri) {
        String fileName = "";
        String fullPath = getDisplayName(context, uri);
        if(fullPath != null && fullPath.length() > 0) {
            // Example: "docs/a.pdf" yields "a.pdf", and a name with no separator comes back whole.
            String[] parts = fullPath.split(File.separator);
            fileName = parts[parts.length - 1];
        }
        return fileName;
    }
}

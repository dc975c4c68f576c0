/*
 * Formats a date with a SimpleDateFormat pattern in the default locale, either letting errors
 * propagate or printing them and returning null.
 */
package my.com.zalvabex.qrpayment_collect.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    public static String formatDateOrThrow(Date date, String pattern) throws Exception {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * A bad pattern or a null date gives null.
     */
    public static String formatDate(Date date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

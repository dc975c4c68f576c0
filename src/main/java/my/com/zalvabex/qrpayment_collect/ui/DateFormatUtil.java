/*
 * Rewrites a date text into day-first order by trying each input pattern in turn and formatting
 * with the first one that parses.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns the date texts that payments carry into the form shown on the result screens. Payment
 * dates come as "yyyy/MM/dd HH:mm:ss" (push result), "yyyy-MM-dd" (history) or
 * "yyyy-MM-dd'T'HH:mm:ss" (server).
 */
public class DateFormatUtil {

    /**
     * Longer patterns come first, because parse accepts a text that only starts with the pattern.
     */
    private static final String[][] FORMATS = {
            {"yyyy-MM-dd'T'HH:mm:ss", "dd-MM-yyyy HH:mm:ss"},
            {"yyyy/MM/dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss"},
            {"yyyy-MM-dd", "dd-MM-yyyy"}
    };

    /**
     * Returns null for null, and the text unchanged when it matches none of the known patterns.
     */
    public static String formatDate(String date) {
        if (date == null)
            return null;

        for (String[] format : FORMATS) {
            try {
                // A fresh SimpleDateFormat is made for each attempt. For example, a history text
                // in year-month-day form fails the first two patterns, which throw, and is parsed
                // by the third.
                Date parsed = new SimpleDateFormat(format[0]).parse(date);
                // Each output pattern matches its input: texts that carry a time keep HH:mm:ss,
                // and the date-only form is written without one.
                return new SimpleDateFormat(format[1]).format(parsed);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return date;
    }
}

/*
 * Offers only two lookups, chosen like the other tables: debugMode first, then region 1, then any
 * other region. The debug strings match EncodedTable's, while the region-1 and other-region
 * strings differ from every other table.
 */
package my.com.cytania.ipayunitedsdk.encoded;

import my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder;

/**
 * Each method picks the encoded value for the debug server, region 1, or any other region.
 */

public class ShortEncodedTable {

    public static String primaryValue(int paymentRegion) {
        if (PaymentIntentBuilder.debugMode) {
            return "aHR0cDovLzQzLjI0Ni4xNjYuMTI5OjgwODAvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfbW9iaWxlX2luLmpzcA==";
        } else if (paymentRegion == 1) {
            return "aHR0cHM6Ly91YXQtbW9iaWxlLXBheW1lbnQuaXBheTg4LmNvbTo4MjQzL1BheW1lbnRHYXRld2F5L2lwYXlfbW9iaWxlX2luLmpzcA==";
        } else {
            return "aHR0cHM6Ly9tb2JpbGUuaXBheTg4LmNvbS5raDo4MjQzL1BheW1lbnRHYXRld2F5L2lwYXlfbW9iaWxlX2luLmpzcA==";
        }
    }


    /**
     * Example: with debugMode false, region 3 returns the last literal and region 1 returns the
     * middle one.
     */
    public static String secondaryValue(int paymentRegion) {
        if (PaymentIntentBuilder.debugMode) {
            return "aHR0cDovLzQzLjI0Ni4xNjYuMTI5OjgwODAvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfZXdhbGxldC5qc3A=";
        } else if (paymentRegion == 1) {
            return "aHR0cHM6Ly91YXQtbW9iaWxlLXBheW1lbnQuaXBheTg4LmNvbTo4MjQzL1BheW1lbnRHYXRld2F5L2lwYXlfZXdhbGxldC5qc3A=";
        } else {
            return "aHR0cHM6Ly9tb2JpbGUuaXBheTg4LmNvbS5raDo4MjQzL1BheW1lbnRHYXRld2F5L2lwYXlfZXdhbGxldC5qc3A=";
        }
    }
}

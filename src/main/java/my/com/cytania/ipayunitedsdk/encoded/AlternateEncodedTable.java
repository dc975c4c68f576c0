/*
 * Each method returns one of three fixed encoded strings. debugMode is tested before the region,
 * so in debug mode paymentRegion is ignored. Otherwise only the value 1 selects the second string,
 * and every other int, including 0 or a negative value, selects the third. The static flag is read
 * on each call, so a change takes effect at once.
 */
package my.com.cytania.ipayunitedsdk.encoded;

import my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder;

/**
 * Each method picks the encoded value for the debug server, region 1, or any other region.
 */

public class AlternateEncodedTable {

    /**
     * These three strings differ from EncodedTable.primaryValue. The other three methods here
     * return the same strings as their EncodedTable counterparts.
     */
    public static String primaryValue(int paymentRegion) {
        if (PaymentIntentBuilder.debugMode) {
            return "aHR0cDovLzQzLjI0Ni4xNjYuMTI5OjgwODAvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfbW9iaWxlX2luX3YyLmpzcA==";
        } else if (paymentRegion == 1) {
            return "aHR0cHM6Ly9tb2JpbGUtc3ZyMi5pcGF5ODguY29tOjgyNDMvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfbW9iaWxlX2luX3YyLmpzcA==";
        } else {
            return "aHR0cHM6Ly9tb2JpbGUuaXBheTg4LmNvbS5raDo4MjQzL0lQYXlNb2JpbGVQYXltZW50R2F0ZXdheS9pcGF5X21vYmlsZV9pbl92Mi5qc3A=";
        }
    }

    /**
     * Example: with debugMode false and region 2, the region-1 test fails and the last literal is
     * returned.
     */
    public static String secondaryValue(int paymentRegion) {
        if (PaymentIntentBuilder.debugMode) {
            return "aHR0cDovLzQzLjI0Ni4xNjYuMTI5OjgwODAvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfZXdhbGxldC5qc3A=";
        } else if (paymentRegion == 1) {
            return "aHR0cHM6Ly9tb2JpbGUtc3ZyMi5pcGF5ODguY29tOjgyNDMvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfZXdhbGxldC5qc3A=";
        } else {
            return "aHR0cHM6Ly9tb2JpbGUuaXBheTg4LmNvbS5raDo4MjQzL0lQYXlNb2JpbGVQYXltZW50R2F0ZXdheS9pcGF5X2V3YWxsZXQuanNw";
        }
    }

    public static String tertiaryValue(int paymentRegion) {
        if (PaymentIntentBuilder.debugMode) {
            return "aHR0cDovLzQzLjI0Ni4xNjYuMTI5OjgwODAvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfZXdhbGxldF92Mi5qc3A=";
        } else if (paymentRegion == 1) {
            return "aHR0cHM6Ly9tb2JpbGUtc3ZyMi5pcGF5ODguY29tOjgyNDMvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfZXdhbGxldF92Mi5qc3A=";
        } else {
            return "aHR0cHM6Ly9tb2JpbGUuaXBheTg4LmNvbS5raDo4MjQzL0lQYXlNb2JpbGVQYXltZW50R2F0ZXdheS9pcGF5X2V3YWxsZXRfdjIuanNw";
        }
    }

    /**
     * Every branch ends in a literal, so callers never get null.
     */
    public static String quaternaryValue(int paymentRegion) {
        if (PaymentIntentBuilder.debugMode) {
            return "aHR0cDovLzQzLjI0Ni4xNjYuMTI5OjgwODAvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfbW9iaWxlX3ZvaWQuanNw";
        } else if (paymentRegion == 1) {
            return "aHR0cHM6Ly9tb2JpbGUtc3ZyMi5pcGF5ODguY29tOjgyNDMvSVBheU1vYmlsZVBheW1lbnRHYXRld2F5L2lwYXlfbW9iaWxlX3ZvaWQuanNw";
        } else {
            return "aHR0cHM6Ly9tb2JpbGUuaXBheTg4LmNvbS5raDo4MjQzL0lQYXlNb2JpbGVQYXltZW50R2F0ZXdheS9pcGF5X21vYmlsZV92b2lkLmpzcA==";
        }
    }
}

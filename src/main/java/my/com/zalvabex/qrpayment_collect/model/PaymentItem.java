/*
 * Exposes the amount, name and currency code that each Mini POS cart line reads from its item.
 */
package my.com.zalvabex.qrpayment_collect.model;

import java.math.BigDecimal;

/**
 * One thing that can be put in the Mini POS cart. The cart keys its lines by the item, so
 * implementors decide equality through equals and hashCode.
 */
public interface PaymentItem {

    BigDecimal getAmount();

    String getName();

    String getCurrencyCode();
}

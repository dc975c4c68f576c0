/*
 * An AppCompatEditText that adds no behaviour of its own. It attaches no watcher itself, and its
 * constructors only pass their arguments on.
 */
package my.com.zalvabex.qrpayment_collect.ui.widget.ccedittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Card number field. It is a plain text field; CardNumberWatcher groups the digits as they are
 * typed.
 */
public class CreditCardEditText extends AppCompatEditText {

    public CreditCardEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument form, so the field can be declared in XML.
     */
    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

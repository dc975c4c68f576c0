/*
 * Reformats the whole field after every edit. afterTextChanged rebuilds the text from its digits
 * alone, putting a space before each group of four after the first, and writes it back only when
 * the result differs. The formatting flag stops the nested call that Editable.replace makes on
 * this same watcher.
 */
package my.com.zalvabex.qrpayment_collect.ui.widget.ccedittext;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a card number in groups of four digits split by one space, the form card.io's formatted
 * number has: "4111111111111111" becomes "4111 1111 1111 1111". Anything but digits is dropped.
 */
public class CardNumberWatcher implements TextWatcher {

    private static final int GROUP_SIZE = 4;

    /**
     * Set while this watcher rewrites the text, so the change it makes itself is not handled again.
     */
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }

        StringBuilder grouped = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                // digits counts the digits already appended. At the 5th digit it is 4, so a space
                // goes in first. The digits > 0 check keeps a space from going in before the very
                // first digit.
                if (digits > 0 && digits % GROUP_SIZE == 0) {
                    grouped.append(' ');
                }
                grouped.append(c);
                digits++;
            }
        }

        // A text that is already formatted is left alone, which also ends the nested pass. Text
        // with no digits becomes empty.
        if (!grouped.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
        }
    }
}

/*
 * Holds a shared list of the integers 1 through 10, filled once at class load, and an enabled flag
 * set to true.
 */
package my.com.zalvabex.qrpayment_collect.constants;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static final List<Integer> values;
    public static final Boolean enabled = true;

    static {
        values = new ArrayList<>();

        // Runs for i from 1 while i < 11, adding the ten values 1 to 10.
        for (int i = 1 ; i< 11 ; i++)
            values.add(i);
    }
}

/*
 * Keeps one process-wide Cart that every caller shares and mutates. getInstance recreates it only
 * if the field is null.
 */
package my.com.zalvabex.qrpayment_collect.minpos;

import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;

public class OrderCartHolder {

    private static Cart instance = new Cart();

    public static Cart getInstance(){
        if(instance == null){
            instance = new Cart();
        }

        return instance;
    }
}

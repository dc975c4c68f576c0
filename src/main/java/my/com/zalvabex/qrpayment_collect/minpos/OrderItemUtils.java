/*
 * Helpers that read or change a Cart's product-to-quantity map, matching entries by product id.
 * Every key is cast to ProductItem.
 */
package my.com.zalvabex.qrpayment_collect.minpos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;
import my.com.zalvabex.qrpayment_collect.minpos.model.CartItem;
import my.com.zalvabex.qrpayment_collect.model.PaymentItem;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.error.ProductNotFoundException;

public class OrderItemUtils {
    
    /**
     * Builds one CartItem per map entry, in the map's iteration order. A key that is not a
     * ProductItem throws ClassCastException.
     */
    public static List<CartItem> toOrderItems(Cart orderCart){
        
        List<CartItem> orderList = new ArrayList<>();
        for(Map.Entry<PaymentItem, Integer> order : orderCart.getProductQuantities().entrySet()){
            
            CartItem item = new CartItem();
            item.setProduct((ProductItem) order.getKey());
            item.setQuantity(order.getValue());
            
            orderList.add(item);
        }
        
        return orderList;
    }

    /**
     * Scans every entry and keeps the last one whose id matches. Removal happens only after the
     * loop, so the map is never changed while it is being iterated. Throws
     * ProductNotFoundException when no entry matches, including on an empty cart.
     */
    public static void removeItem(Cart orderCart, String productId) throws ProductNotFoundException {
        
        boolean itemFound = false;
        PaymentItem itemToRemove = null;
        
        for(Map.Entry<PaymentItem, Integer> order : orderCart.getProductQuantities().entrySet()){

            if(((ProductItem)order.getKey()).getProductId().equals(productId)){
                itemFound = true;
                itemToRemove = order.getKey();
            }
        }
        
        if(itemFound && itemToRemove!=null) {
            orderCart.removeProduct(itemToRemove);
        } else {
            throw new ProductNotFoundException();
        }
    }
    
    
    /**
     * Returns true if any entry's id matches. Any exception during the scan, such as a failed cast
     * or a null product id, is printed, and the result found so far is returned.
     */
    public static boolean containsItem(Cart orderCart, String productId) throws ProductNotFoundException{
        
        Map<PaymentItem, Integer> orderItems = orderCart.getProductQuantities();
        
        boolean hasItem = false;
        
        try{
            for(Map.Entry<PaymentItem, Integer> order : orderItems.entrySet()){

                if(((ProductItem)order.getKey()).getProductId().equals(productId)){
                    hasItem = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return hasItem;
    }
}

/*
 * Shows one product, taken from the "mProduct" extra together with its list position "pos", and
 * lets the user pick a quantity. The user can add the product to the shared cart from
 * OrderCartHolder, remove it, or ask for more details. The caller reads "item_sl_ac_ret" from the
 * result: 2 after add-and-pay, or 1 with "item_sl_pos" for more info.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.minpos.OrderCartHolder;
import my.com.zalvabex.qrpayment_collect.minpos.OrderItemUtils;
import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;
import my.com.zalvabex.qrpayment_collect.error.ProductNotFoundException;

public class ActivityDialogItemSelected extends Activity implements View.OnClickListener {
    private static final String TAG =ActivityDialogItemSelected.class.getSimpleName();
    ImageView cancelImage;
    RelativeLayout moreInfoLayout;
    RelativeLayout removeItemLayout;
    TextView removeFromCartText;
    ImageView decreaseQuantityButton;
    ImageView increaseQuantityButton;
    Button addToBillButton;
    Button addToBillAndPayButton;
    TextView quantityText;
    /**
     * Quantity starts at 1 and changes only through the two buttons.
     */
    int quantity =1;
    ProductItem product;
    /**
     * Used only in the more-info result, so the caller can find the item in its list.
     */
    int position =0;
    Cart cart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_item_selected);

        Bundle bundle = this.getIntent().getExtras();
        product = (ProductItem) bundle.getSerializable("mProduct");
        position = bundle.getInt("pos");
        // Without a product, the screen closes before any view is bound, so onClick never runs.
        if(product == null){
            Log.e(TAG,"Get PRODUCT FAILED");
            finish();
            return;
        }
        cancelImage = findViewById(R.id.img_itemselected_cacel);
        cancelImage.setOnClickListener(this);
        moreInfoLayout = findViewById(R.id.itemselected_moreinfo_layout);
        moreInfoLayout.setOnClickListener(this);
        removeItemLayout = findViewById(R.id.itemselected_removeitem_layout);
        removeItemLayout.setOnClickListener(this);
        removeFromCartText = findViewById(R.id.tv_remove_from_cart);
        decreaseQuantityButton = findViewById(R.id.img_itemselected_decrea_quantity);
        decreaseQuantityButton.setOnClickListener(this);
        increaseQuantityButton = findViewById(R.id.img_itemselected_increa_quantity);
        increaseQuantityButton.setOnClickListener(this);
        quantityText = findViewById(R.id.tv_itemselected_item_quantity);
        addToBillButton = findViewById(R.id.btn_itemselected_add2bill);
        addToBillButton.setOnClickListener(this);
        addToBillAndPayButton = findViewById(R.id.btn_itemselected_add2bill_and_pay);
        addToBillAndPayButton.setOnClickListener(this);
        // The cart is the shared OrderCartHolder instance, so additions and removals here change
        // the same cart other screens use.
        cart = OrderCartHolder.getInstance();
        if(!OrderItemUtils.containsItem(cart,product.getProductId())){
            // This must follow setOnClickListener, which makes a view clickable again. The gray
            // text marks the option as off when the product is not in the cart.
            removeItemLayout.setClickable(false);
            removeFromCartText.setTextColor(getResources().getColor(R.color.gray2));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_itemselected_cacel:{
                    finish();
                break;
            }
            case R.id.img_itemselected_decrea_quantity:{
                    // The count stops at 0: one tap from 1 gives 0, and further taps leave it at
                    // 0. The add buttons then pass 0 to the cart.
                    if(quantity >=1){
                        quantity--;
                    }
                    quantityText.setText(String.valueOf(quantity));
                break;
            }
            case R.id.img_itemselected_increa_quantity:{
                    // There is no upper bound on the count.
                    quantity++;
                    quantityText.setText(String.valueOf(quantity));
                break;
            }
            case R.id.btn_itemselected_add2bill:{
                // Finishes without setResult, so the caller sees RESULT_CANCELED.
                cart.addProduct(product,quantity);
                Toast.makeText(getApplicationContext(),"Added to shopping cart",Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
            case R.id.btn_itemselected_add2bill_and_pay:{
                // The cart is updated before the result 2 is returned.
                cart.addProduct(product,quantity);
                Intent resultIntent =new Intent();
                resultIntent.putExtra("item_sl_ac_ret",2);
                setResult(Activity.RESULT_OK,resultIntent);
                finish();
                break;
            }
            case R.id.itemselected_moreinfo_layout:{
                // More info leaves the cart unchanged and returns code 1 with the list position.
                Intent it = new Intent();
                it.putExtra("item_sl_ac_ret",1);
                it.putExtra("item_sl_pos",position);
                setResult(Activity.RESULT_OK,it);
                finish();
                break;
            }
            case R.id.itemselected_removeitem_layout:{
                try {
                    // A product missing from the cart makes removeItem throw. The screen then
                    // stays open after the message.
                    OrderItemUtils.removeItem(cart,product.getProductId());
                    Toast.makeText(getApplicationContext(),"Item removed from cart",Toast.LENGTH_SHORT).show();
                    finish();
                } catch (ProductNotFoundException e) {
                    Toast.makeText(getApplicationContext(),"Item not in cart",Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}

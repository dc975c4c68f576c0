/*
 * Shows one product passed in the launching intent and lets the user choose a quantity and add the
 * product to the cart from OrderCartHolder. onCreate reads the product, wires the toolbar, binds
 * the views and fills them, and onClick then dispatches every tap by view id. One add button stays
 * on screen and shows a toast. The other adds, returns RESULT_OK to the caller and closes. The
 * edit icon opens ActivityAddOrEditItem in edit mode for the same product.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;
import my.com.zalvabex.qrpayment_collect.minpos.OrderCartHolder;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivityItemMoretInfo extends AppCompatActivity implements View.OnClickListener{

    /**
     * Cart taken from OrderCartHolder.getInstance() in onCreate and used by the add-and-pay
     * button; the order button calls getInstance() again instead.
     */
    Cart billManager;

    Toolbar toolbar;
    ImageView imgBackBtn;
    ImageView imgEdit;
    TextView tvProductName;
    TextView tvProductDesc;
    ImageView imgProduct;
    TextView tvProductPrice;
    TextView tvProductCode;
    Button btnOrder, btnAddBillAndPay;
    ProductItem product;
    private ImageLoader imageLoader;
    /**
     * Quantity sent to the cart. It starts at 1 and has no upper bound. It never goes below 0:
     * from 1, one decrease gives 0, and a second decrease leaves 0 because 0 >= 1 is false.
     */
    int quantity = 1;
    ImageView imgIncreaseQuantity, imgDecreaseQuantity;
    TextView tvQuantity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);

        Intent intent = getIntent();
        Bundle extras =intent.getExtras();
        // The intent must carry extras with a ProductItem under "mProduct"; with no extras at all,
        // getExtras() returns null and this line throws.
        product = (ProductItem) extras.getSerializable("mProduct");

        toolbar = findViewById(R.id.toolbar_item_moreinfo);
        setSupportActionBar(toolbar);

        imgBackBtn = toolbar.findViewById(R.id.toolbar_item_moreinfo_backbtn);
        imgBackBtn.setOnClickListener(this);

        billManager = OrderCartHolder.getInstance();

        // bindViews must run before showProduct, which writes into the views it finds.
        bindViews();
        showProduct(product);
    }

    private void bindViews() {
        tvProductName = findViewById(R.id.tv_product_name);
        tvProductDesc = findViewById(R.id.tv_product_desc);
        imgProduct = findViewById(R.id.iv_product_image);
        tvProductCode = findViewById(R.id.tv_product_code);
        tvProductPrice = findViewById(R.id.tv_product_price);
        btnOrder = findViewById(R.id.btn_order);
        btnOrder.setOnClickListener(this);
        imgEdit = findViewById(R.id.img_item_moreinfo_edit);
        imgEdit.setOnClickListener(this);
        btnAddBillAndPay = findViewById(R.id.btn_add_bill_and_pay);
        btnAddBillAndPay.setOnClickListener(this);

        imgIncreaseQuantity = findViewById(R.id.img_iteminfo_increa_quantity);
        imgIncreaseQuantity.setOnClickListener(this);
        imgDecreaseQuantity = findViewById(R.id.img_iteminfo_decrea_quantity);
        imgDecreaseQuantity.setOnClickListener(this);
        tvQuantity = findViewById(R.id.tv_moreinfo_item_quantity);
        // Shows the starting quantity of 1 before any tap.
        tvQuantity.setText(String.valueOf(quantity));
    }

    private void showProduct(ProductItem product) {
        tvProductName.setText(product.getName());
        tvProductDesc.setText(product.getDescription());
        tvProductCode.setText(product.getProductCode());
        // Rounded half up to two places, so 12.345 shows as 12.35 and 12.344 as
        // 12.34.
        tvProductPrice.setText(AppUtils.getCurrencySymbol(product.getCurrency()) +" "+product.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));

        imageLoader = ImageLoader.getInstance();
        // Universal Image Loader fetches the image from the product's path and sets it on
        // imgProduct.
        imageLoader.displayImage(product.getImagesPath(), imgProduct);
    }

    private void showAddedToCartToast() {
        Toast.makeText(getApplicationContext(), "Added to shopping cart",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Adds the chosen quantity, then returns "item_sl_ac_ret" = 2 with RESULT_OK to the
            // activity that started this one for a result, and closes.
            case R.id.btn_add_bill_and_pay:
                billManager.addProduct(product, quantity);
                Intent i = new Intent();
                i.putExtra("item_sl_ac_ret", 2);
                setResult(Activity.RESULT_OK, i);
                finish();
                break;
            case R.id.btn_order:
                // Adds and stays open, so each further tap adds the same quantity again.
                OrderCartHolder.getInstance().addProduct(product, quantity);
                showAddedToCartToast();
                break;
            case R.id.toolbar_item_moreinfo_backbtn:
                onBackPressed();
                break;
            case R.id.img_item_moreinfo_edit:
                Intent intent = new Intent(getApplicationContext(), ActivityAddOrEditItem.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("mProduct", product);
                intent.putExtras(mBundle);
                intent.putExtra("isEditMode", true);
                // Needed because the edit screen is started from the application context rather
                // than from this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                break;
            case R.id.img_iteminfo_increa_quantity:
                quantity++;
                tvQuantity.setText(String.valueOf(quantity));
                break;
            case R.id.img_iteminfo_decrea_quantity:
                // Keeps the quantity from dropping below zero.
                if (quantity >= 1){
                    quantity--;
                }
                tvQuantity.setText(String.valueOf(quantity));
                break;
        }
    }
}

/*
 * Backs a product grid in which each cell shows a ProductItem's image, name and price. getView
 * inflates a cell once and keeps a GridProductHolder in its tag. On every call it binds the
 * product at that position, so a recycled cell is fully overwritten. The product list is shared
 * with the ArrayAdapter superclass and is changed only in place, by setProducts.
 */
package my.com.zalvabex.qrpayment_collect.minpos.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;

public class GridItemsAdapter extends ArrayAdapter {
    private Context mContext;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ArrayList<ProductItem> products;

    public GridItemsAdapter(Context context, ArrayList<ProductItem> products) {
        super(context, R.layout.griditem_product_items, products);
        mContext = context;
        // The shared Universal Image Loader instance, which must have been initialised with init
        // before displayImage is called.
        imageLoader = ImageLoader.getInstance();
        this.products = products;
        // The app logo shows while loading, for an empty path and on failure, and loaded images
        // are cached both in memory and on disk.
        displayOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.mipmap.ic_app_logo)
                .showImageForEmptyUri(R.mipmap.ic_app_logo)
                .showImageOnFail(R.mipmap.ic_app_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    /**
     * No bounds check: a position outside 0 to getCount() - 1 throws from List.get.
     */
    public ProductItem getProduct(int position) {
        return products.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        GridProductHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the grid's layout params apply to
            // the cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_product_items, parent, false);
            holder = new GridProductHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridProductHolder) convertView.getTag();
        }

        ProductItem product = products.get(position);
        holder.bind(product);

        return convertView;
    }

    public ArrayList<ProductItem> getProducts() {
        return this.products;
    }

    /**
     * Clears and refills the same list object so the superclass still sees it; passing
     * getProducts() itself therefore leaves the list empty, because clear runs first.
     */
    public void setProducts(List<ProductItem> products) {
        this.products.clear();
        this.products.addAll(products);
    }

    class GridProductHolder{

        @BindView(R.id.grid_item_product_image)
        ImageView productImage;

        @BindView(R.id.grid_item_product_name)
        TextView productName;

        @BindView(R.id.grid_item_product_price)
        TextView productPrice;

        /**
         * ButterKnife fills the three annotated views from the cell through
         * GridItemsAdapter$GridProductHolder_ViewBinding.
         */
        GridProductHolder(View view){
            ButterKnife.bind(this,view);
        }

        void bind(ProductItem product){
            productName.setText(product.getName());
            // Rounded half up to two places, so 12.345 shows as "MYR 12.35" when
            // the currency is MYR.
            productPrice.setText(product.getCurrencyCode() + " " + product.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));

            String path = product.getImagesPath();
            if(path!=null && path.length()>0) {
                imageLoader.displayImage(product.getImagesPath(), productImage, displayOptions);
            }else{
                Log.e("GridItemsAdapter","Image path null or lenght 0");
                // The empty-URL image replaces the picture a recycled cell showed before.
                imageLoader.displayImage(null, productImage, displayOptions);
            }

        }
    }
}

/*
 * Fetches the merchant's product list from the MiniPos endpoint and fills both a list adapter and
 * a grid adapter with it. loadProducts shows the progress bar and posts credentials plus filters
 * on the shared Volley queue. onProductsResponse parses the reply with Gson into
 * ProductListResponse, sorts the products and hands them to the adapters and the callback. Every
 * failure path only hides the progress bar, except ErrorCode -101, which opens an error screen.
 */
package my.com.zalvabex.qrpayment_collect.minpos;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.util.VolleySingleton;
import my.com.zalvabex.qrpayment_collect.error.ErrorDialogLauncher;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.GridItemsAdapter;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.ListItemsAdapter;

public class ProductListLoader {
    
    public static final String TAG = ProductListLoader.class.getSimpleName();
    
    private Context mContext;
    private Gson gson;
    private String category;
    private String productName;
    private String merchantCode;
    private ListItemsAdapter listAdapter;
    private GridItemsAdapter gridAdapter;
    private ProgressBar progressBar;
    
    
    public ProductListLoader(Context context, String category, String productName, String merchantCode,
                             ListItemsAdapter listAdapter, GridItemsAdapter gridAdapter, ProgressBar progressBar){
        this.mContext = context;
        this.category = category;
        this.productName = productName;
        this.merchantCode = merchantCode;
        this.listAdapter = listAdapter;
        this.gridAdapter = gridAdapter;
        this.progressBar = progressBar;
        // A plain Gson instance does not enforce @Expose, so fields are matched only by their
        // SerializedName keys.
        gson = new GsonBuilder().create();
    }
    
    /**
     * Changes the progress bar directly, so it must be called on the main thread. The callback
     * fires only for ErrorCode 0 with at least one product.
     */
    public void loadProducts(ProductListCallback callback){

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        
        
        SharedPreferences prefs = mContext.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        final String PRODUCT_LIST_URL = "https://qrsvr.payments.example/MobilePayApi/MiniPos/MiniPos_GetListProduct";
        StringRequest request =  new StringRequest(StringRequest.Method.POST, PRODUCT_LIST_URL,
                response -> onProductsResponse(callback, response),
                error -> onError(error)){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("UserName", prefs.getString("curr_accname", ""));
                params.put("Authentication", prefs.getString("authentication", ""));
                // Null filters are replaced with empty strings and written back to the fields, so
                // later loads from this instance also send empty strings.
                category = category == null ? "" : category;
                productName = productName == null ? "" : productName;
                merchantCode = merchantCode == null ? "" : merchantCode;
                params.put("category", category);
                params.put("productName", productName);
                params.put("MerchantCode", merchantCode);

                return params;
            }
        };
        
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));//20 secs no retry
        // Clears the whole cache of the shared queue, not only this request's entry, before the
        // fetch is queued.
        VolleySingleton.getInstance(mContext).getRequestQueue().getCache().clear();
        VolleySingleton.getInstance(mContext).addToRequestQueue(request);
    }
    
    /**
     * Runs on Volley's delivery path once a body arrives. An empty body skips parsing and just
     * hides the progress bar.
     */
    private void onProductsResponse(ProductListCallback callback, String response){
        
        if(response != null && response.length() > 0){
            
            ProductListResponse responseBean;
            try {
                responseBean = gson.fromJson(response, ProductListResponse.class);
            } catch (JsonParseException e) {
                // A body that is not JSON (an error page, say) is handled as an error.
                onError(new ParseError(e));
                return;
            }
            // A reply without ErrorCode leaves the int at its default of 0, so it is handled as
            // success.
            int errorCode = responseBean.errorCode;

            // Codes other than 0 and -101 change nothing apart from hiding the progress bar.
            switch(errorCode){
                case 0:
                    // With a null or empty Data list, the adapters keep their old items and the
                    // callback is not invoked.
                    if(responseBean.products != null){
                        if(responseBean.products.size()>0){
                            List<ProductItem> products = responseBean.products;
                            // The list is sorted in place by ProductItem's natural order. The same
                            // instance then goes to both adapters and, once they show it, to the callback.
                            Collections.sort(products);
                            
                            listAdapter.setItems(products);
                            listAdapter.notifyDataSetChanged();
                            
                            gridAdapter.setProducts(products);
                            gridAdapter.notifyDataSetChanged();
                            callback.loadProductFinish(products);
                        }
                    }
                    break;
                
                case -101:

                    // Error screen opened with code 2 for this server reply.
                    ErrorDialogLauncher.startErrorActivity(mContext, 2);
                    break;
            }
        }
        
        // Reached after every handled response. The JsonParseException path returns early, and
        // onError hides the bar instead.
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
    }
    
    /**
     * Only hides the progress bar. Neither the adapters nor the callback are told about the
     * failure.
     */
    private void onError(VolleyError error){
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);   
    }
    
    /**
     * Receives the sorted list that the adapters now display.
     */
    public interface ProductListCallback{
        
        void loadProductFinish(List<ProductItem> items);
    }
    
    
    
    /**
     * Gson target for the reply body: "ErrorCode" maps to errorCode and "Data" maps to the product
     * list.
     */
    public class ProductListResponse{
        
        @Expose
        @SerializedName("ErrorCode")
        public int errorCode;
        
        @Expose
        @SerializedName("Data")
        public List<ProductItem> products;
    }
}

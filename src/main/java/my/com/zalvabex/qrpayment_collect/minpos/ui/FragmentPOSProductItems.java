/*
 * Shows the Mini POS product catalogue as an indexed list or a grid, with a search box that
 * narrows both views to products whose display name contains the typed text. Products come through
 * ProductListLoader, filtered by the activity's selected category ids joined with "|"; the loader
 * is given both adapters, and its callback copies the full list into allProducts. Each text change
 * cancels any running ProductSearchTask and starts a new one, which scans allProducts under
 * listLock and puts the matches into both adapters, or everything when the box is empty. Tapping a
 * product opens a dialog activity whose reply can open the cart or a detail screen.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.minpos.ProductListLoader;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.GridItemsAdapter;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.ListItemsAdapter;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.ui.widget.IndexableListView;

/**
 * Registered as the search box's TextWatcher, and only afterTextChanged does any work.
 */
public class FragmentPOSProductItems extends Fragment implements TextWatcher {

    @BindView(R.id.list_minipos_listitems)
    IndexableListView mIndexableListView;

    private GridView gridView;
    private LinearLayout emptyGridView, emptyListView;
    /**
     * Unfiltered copy of the last load, replaced only in setAllProducts; a search reads it, and an
     * empty search shows it again.
     */
    private List<ProductItem> allProducts;
    /**
     * Rebuilt by each search on its background thread and then handed to both adapters in
     * onPostExecute.
     */
    private List<ProductItem> filteredProducts;
    private ListItemsAdapter listAdapter;
    private GridItemsAdapter gridAdapter;
    private Context context;
    private ProgressBar progressBar;
    private EditText searchBox;

    private Unbinder unbinder;
    private ActivityMiniPOS miniPosActivity;
    /**
     * Guards allProducts between the load callback and a search running on its own thread;
     * loadProducts also holds it while it starts a load.
     */
    final Object listLock = new Object();
    private ArrayList matchedItems;
    /**
     * Written by the search's background step and read in its onPostExecute to choose between the
     * matches and the full list.
     */
    boolean searching = false;
    String searchText = "";
    private ProductSearchTask searchTask = null;
    /**
     * Taken only in onPostExecute, which runs on the main thread.
     */
    private Object resultLock = new Object();
    // 1 = list mode, 2 = grid mode
    private int viewMode = 1;
    /**
     * Holds the selected category ids joined with "|", or stays empty when none are selected;
     * setupViews then loads with a null filter instead.
     */
    private String initialFilter = "";
    /**
     * Set when a product has been added or changed on the server; the list loads again when it
     * shows next.
     */
    public static boolean productsChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_minipos_listprod, container, false
        );
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        miniPosActivity = (ActivityMiniPOS) getActivity();
        // The loader and the dialog intents use this application context.
        context = getActivity().getApplicationContext();
        miniPosActivity.setToolbarTitle("Add Items");
        miniPosActivity.showAddItemButton();
        ArrayList<String> selectedFilters = miniPosActivity.getSelectedItems();
        // For selected ids "3" and "8" the filter becomes "3|8"; a null or empty selection leaves
        // initialFilter empty.
        if(selectedFilters!=null && selectedFilters.size()>0) {
            initialFilter = joinFilters(selectedFilters);
        }
        setupViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (productsChanged) {
            // The flag is cleared before the reload, so one change causes one reload.
            productsChanged = false;
            filterProducts(initialFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still running would show its result in the views unbound here.
        if (searchTask != null) searchTask.cancel(true);
        unbinder.unbind();
    }

    /**sets up views*/
    private void setupViews(View view) {

        emptyGridView = view.findViewById(R.id.layout_minipos_empty_gridview);
        emptyGridView.setGravity(Gravity.CENTER);

        emptyListView = view.findViewById(R.id.layout_minipos_empty_listview);
        emptyListView.setGravity(Gravity.CENTER);

        filteredProducts = new ArrayList();
        // Each view gets its own empty layout, which the widget shows while its adapter is empty;
        // updateViewVisibility and toggleViewMode also set these layouts directly.
        mIndexableListView.setEmptyView(emptyListView);
        mIndexableListView.setFastScrollEnabled(true);
        allProducts = new ArrayList();
        // The adapters start over new empty lists rather than over allProducts, and the search
        // later replaces their contents through setItems and setProducts.
        listAdapter = new ListItemsAdapter(getActivity(), new ArrayList());
        mIndexableListView.setFastScrollEnabled(true);
        mIndexableListView.setAdapter(listAdapter);

        gridView = view.findViewById(R.id.grid_minipos_listitems);
        gridView.setEmptyView(emptyGridView);

        matchedItems = new ArrayList<ProductItem>();
        gridAdapter = new GridItemsAdapter(getActivity(), new ArrayList());
        gridView.setAdapter(gridAdapter);

        mIndexableListView.setOnItemClickListener(((parent, view1, position, id) -> {
            openListItem(parent, view1, position, id);
        }));

        gridView.setOnItemClickListener(((parent, view1, position, id) -> {
            openGridItem(parent, view1, position, id);
        }));

        searchBox = view.findViewById(R.id.edt_minipos_searchbox);
        searchBox.addTextChangedListener(this);

        progressBar = view.findViewById(R.id.pb_loading_product_progressbar);

        // Runs before any data arrives, so the current mode's view and empty layout show at once;
        // the load callback runs it again.
        updateViewVisibility();

        // A selection loads through filterProducts, which clears the grid first, while no
        // selection loads everything with a null filter.
        if(initialFilter!=null && initialFilter.length()>0){
            filterProducts(initialFilter);
        }
        else
            loadProducts(null);
    }

    /**when user presses a list item, open dialog option*/
    private void openListItem(AdapterView<?> parent, View view, int position, long itemId){
        // The position goes to the dialog as "pos". onActivityResult later reads "item_sl_pos"
        // from the reply and looks the product up again in the adapter of the current view mode.
        ProductItem product = listAdapter.getProduct(position);
        Intent dialogIntent = new Intent(context, ActivityDialogItemSelected.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mProduct", product);
        bundle.putInt("pos", position);
        dialogIntent.putExtras(bundle);
        // onActivityResult matches this request code to handle the dialog's answer.
        startActivityForResult(dialogIntent, 11088);
    }

    /**when user presses a grid item, open dialog option*/
    private void openGridItem(AdapterView<?> parent, View view, int position, long itemId){
        // Same flow as openListItem, but the product is taken from the grid adapter.
        ProductItem product = gridAdapter.getProduct(position);
        Intent dialogIntent = new Intent(context, ActivityDialogItemSelected.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mProduct", product);
        bundle.putInt("pos", position);
        dialogIntent.putExtras(bundle);
        startActivityForResult(dialogIntent, 11088);
    }

    /**
     * join selected filters
     * with "|" delimiter
     * */
    private String joinFilters(ArrayList<String> selectedFilters){
        // The separator follows every item except the last, so ["3","8","9"] gives "3|8|9", a
        // single item gives "3" and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();

        int index =0;

        for(String str : selectedFilters){
            builder.append(str);
            index ++;

            if(index < selectedFilters.size()){
                builder.append("|");
            }
        }

        return builder.toString();
    }

    /**filter stock items*/
    public void filterProducts(String filterText){
        // Only the grid adapter is emptied here; the list adapter is just told to redraw, and its
        // contents are left to the loader.
        gridAdapter.clear(); //resets to empty before filtering
        listAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();
        loadProducts(filterText);
    }

    /**Initiates loading of stock items*/
    private void loadProducts(String filterText){
        // The lock is held only while the loader is built and started; the callback takes it again
        // later in setAllProducts.
        synchronized (listLock) {
            ProductListLoader loader = new ProductListLoader(context,
                    filterText,"","",
                    listAdapter, gridAdapter, progressBar);

            loader.loadProducts( list -> {
                setAllProducts(list);
                // The answer can come after this page's view is gone (another Mini POS page shows).
                if (getView() != null) updateViewVisibility();
            });
        }
    }

    private void setAllProducts(List list){
        // A search may be going through allProducts on its own thread.
        synchronized (listLock) {
            allProducts.clear();
            allProducts.addAll(list);
        }
    }

    /**
     * Keeps the current mode and only brings the views in line with it. The empty layout is shown
     * when the mode's adapter is empty but is not hidden here.
     */
    public void updateViewVisibility(){
        if (viewMode == 1) {
            emptyGridView.setVisibility(View.GONE);
            miniPosActivity.showGridIcon();
            mIndexableListView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            if(listAdapter.getCount()==0) {
                emptyListView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyListView.setVisibility(View.GONE);
            miniPosActivity.showListIcon();
            gridView.setVisibility(View.VISIBLE);
            mIndexableListView.setVisibility(View.GONE);
            // The grid's emptiness is read from getProducts().size() and the list's from
            // getCount().
            if(gridAdapter.getProducts().size()==0) {
                emptyGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Toggles between list view and gridview
     */
    public void toggleViewMode(){
        // viewMode switches between 1 and 2. The toolbar gets the list icon in grid mode and the
        // grid icon in list mode.
        if(viewMode == 1) {
            viewMode = 2;
            miniPosActivity.showListIcon();
            gridView.setVisibility(View.VISIBLE);
            mIndexableListView.setVisibility(View.GONE);
            emptyListView.setVisibility(View.GONE);
            if(gridAdapter.getCount() == 0)
                emptyGridView.setVisibility(View.VISIBLE);
        } else {
            viewMode = 1;
            miniPosActivity.showGridIcon();
            mIndexableListView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            emptyGridView.setVisibility(View.GONE);
            if(listAdapter.getCount()==0)
                emptyListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Process search text when text is changed
     */
    @Override
    public void afterTextChanged(Editable s) {
        // "  milk " becomes "MILK". Case does not affect the result, because doInBackground
        // lowercases both sides before comparing.
        searchText = searchBox.getText().toString().trim().toUpperCase();
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the older
        // search does not write its result into the adapters.
        if(searchTask != null && searchTask.getStatus()!= AsyncTask.Status.FINISHED) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An AsyncTask can run only once, so every text change needs a new task.
        searchTask = new ProductSearchTask();
        searchTask.execute(searchText);
    }

   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the item dialog's reply. Action 2 opens the cart, action 1 opens the detail
        // screen for the product at the returned position, and any other value, including the -1
        // default for a missing extra, does nothing.
        if(11088 == requestCode && resultCode == Activity.RESULT_OK){
            if(data != null) {
                int actionResult = data.getIntExtra("item_sl_ac_ret",
                        -1);
                if(actionResult == 2)
                    miniPosActivity.showCart();
                else if (actionResult == 1) {
                    // Defaults to 0, so a reply without a position picks the first product of the
                    // current adapter.
                    int position = data.getIntExtra("item_sl_pos", 0);
                    ProductItem product;
                    if (viewMode == 2)
                        product = gridAdapter.getProduct(position);
                    else
                        product = listAdapter.getProduct(position);

                    // A null product shows a toast instead of opening the detail screen.
                    if (product != null) {
                        Intent moreInfoIntent = new Intent(miniPosActivity.getApplicationContext(),
                                ActivityItemMoretInfo.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mProduct", product);
                        moreInfoIntent.putExtras(bundle);
                        startActivityForResult(moreInfoIntent, 11089);
                    } else {
                        Toast.makeText(miniPosActivity.getApplicationContext(),
                                "Selected item info was be NULL", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if(11089 == requestCode && data!=null){
            // The detail screen's reply is handled without checking RESULT_OK, and only action 2,
            // which opens the cart, is acted on.
            if(data.getIntExtra("item_sl_ac_ret",-1) == 2)
                miniPosActivity.showCart();
        }
    }
    /**search stock items by name*/
    private class ProductSearchTask extends AsyncTask<String, Void, String> {
        /**
         * Runs off the main thread and clears and refills filteredProducts and matchedItems, which
         * every search task shares.
         */
        protected String doInBackground(String... keywords) {
            filteredProducts.clear();
            matchedItems.clear();
            String text = keywords[0];
            // Empty text means no search, so onPostExecute puts every loaded product back.
            searching = (text != null && text.length() > 0);

            if (searching) {
                synchronized (listLock) {
                    // Held so that setAllProducts cannot change the list during the scan.
                    for (ProductItem product : allProducts) {
                        // Case-insensitive substring test: "MILK" matches "Fresh Milk" but not
                        // "Milo".
                        if (product.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                            filteredProducts.add(product);
                            matchedItems.add(product);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread, so the adapters are updated here rather than in doInBackground.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            synchronized (resultLock) {
                if(searching){
                    listAdapter.setItems(filteredProducts);
                    listAdapter.notifyDataSetChanged();
                    gridAdapter.setProducts(filteredProducts);
                    gridAdapter.notifyDataSetChanged();
                } else{
                    if(listAdapter == null)
                        listAdapter = new ListItemsAdapter(getActivity(),new ArrayList<ProductItem>());

                    // An empty search box shows every loaded product again.
                    listAdapter.setItems(allProducts);
                    // This branch sets the adapters on their views again, while the searching
                    // branch only notifies them.
                    mIndexableListView.setAdapter(listAdapter);
                    if(gridAdapter == null)
                        gridAdapter = new GridItemsAdapter(getActivity(), new ArrayList<ProductItem>());

                    gridAdapter.setProducts(allProducts);
                    gridView.setAdapter(gridAdapter);
                }


                // Shows the empty layout when nothing matched in the current mode.
                updateViewVisibility();

            }

        }
    }
}

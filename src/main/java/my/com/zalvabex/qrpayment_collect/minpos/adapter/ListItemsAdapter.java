/*
 * Lists products in rows with image, name and price, and supports fast scrolling by letter.
 * getView recycles rows through a ViewHolder kept in the view tag and rebinds every field on each
 * call. As a SectionIndexer it offers 27 sections, "#" then A to Z. getPositionForSection maps a
 * section to the first product whose name's first character matches it by
 * KoreanSearch.matchesInitials, and falls back to earlier sections when none does.
 */
package my.com.zalvabex.qrpayment_collect.minpos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.util.KoreanSearch;

public class ListItemsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Static, so every adapter shares one reference, which each constructor reassigns to the same
     * singleton.
     */
    private static ImageLoader imageLoader;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<ProductItem> items;
    private DisplayImageOptions displayOptions;

    /**
     * Index 0 is the numeric section; index n, for n from 1 to 26, is the nth letter.
     */
    private String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ListItemsAdapter(Context context, ArrayList<ProductItem> items) {
        mContext = context;
        this.items = items;
        mLayoutInflater = LayoutInflater.from(mContext);

        imageLoader = ImageLoader.getInstance();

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
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public ProductItem getProduct(int position) {
        return items.get(position);
    }

    /**
     * Refills the list in place; passing the adapter's own list would empty it, since clear runs
     * first.
     */
    public void setItems(List<ProductItem> items){
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // One string per character, so getSections returns 27 entries: "#", "A", ..., "Z".
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int i) {
        // If there is no item for current section, previous section will be selected
        for (int j = i; j >= 0; j--) {
            // For each candidate section j, products are scanned from the top, so the first match
            // in list order wins. For example, asking for "C" (index 3) with no name starting with
            // C but one starting with B at position 4 returns 4. If nothing matches all the way
            // down to "#", the result is 0. Each name's first character is read, so names must be
            // non-empty.
            for (int k = 0; k < getCount(); k++) {
                // Section 0 tests the first character against each digit "0" to "9" in turn.
                if (j == 0) {
                    // For numeric section
                    for (int l = 0; l <= 9; l++) {
                        if (KoreanSearch.matchesInitials(String.valueOf(getProduct(k).getProductName().charAt(0)), String.valueOf(l))) {
                            return k;
                        }
                    }
                } else {
                    if (KoreanSearch.matchesInitials(String.valueOf(getProduct(k).getProductName().charAt(0)), String.valueOf(sectionLetters.charAt(j)))) {

                        return k;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position must lie within 0 to getCount() - 1, as items.get does no other check.
        ProductItem item = getProduct(position);

        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the list's layout params apply to
            // the row.
            convertView = mLayoutInflater.inflate(R.layout.listitem_product_items, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvItemsName.setText(item.getProductName());
        // Any error while formatting the price is printed and the price is left empty, so a
        // recycled row shows no other product's price. The price uses ROUND_HALF_UP to two decimals.
        try {
            holder.tvItemPrice.setText(item.getCurrencyCode() + " " + item.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }catch (Exception e){
            e.printStackTrace();
            holder.tvItemPrice.setText("");
        }

        // The image is loaded only for a non-empty path; with none, the empty-URL image replaces
        // the picture a recycled row showed before.
        if(item.getImagesPath()!=null && item.getImagesPath().length()>0) {
            imageLoader.displayImage(item.getImagesPath(), holder.userImg, displayOptions);
        }else{
            imageLoader.displayImage(null, holder.userImg, displayOptions);
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.userImg)
        ImageView userImg;

        @BindView(R.id.tvItemsName)
        TextView tvItemsName;

        @BindView(R.id.tvItemPrice)
        TextView tvItemPrice;

        @BindView(R.id.infoRowContainer)
        RelativeLayout infoRowContainer;

        /**
         * ButterKnife fills the four views through ListItemsAdapter$ViewHolder_ViewBinding.
         */
        ViewHolder(View view){
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Called by the debounced click listener that ListItemsAdapter_ViewBinding sets on the
     * infoRowContainer view; it only shows a short toast.
     */
    @OnClick(R.id.infoRowContainer)
    void onItemClick(){
        Toast.makeText(mContext,"DKM",Toast.LENGTH_SHORT).show();
    }
}

/*
 * Shows filter options as checkbox rows and keeps the host ActivityMiniPOS's selected ids in step
 * with them. getView binds each row from the options list and stores the row's position on its
 * checkbox. The one listener set when a row is inflated reads that position back in
 * onOptionChecked. It then updates the option's checked flag and adds or removes the option id, as
 * a string, through the activity.
 */
package my.com.zalvabex.qrpayment_collect.minpos.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.minpos.model.FilterOption;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityMiniPOS;

public class FilterOptionAdapter extends ArrayAdapter<FilterOption> {
    private List<FilterOption> options;
    private Context mContext;
    /**
     * The activity's selected ids as returned at construction; this adapter only reads them to
     * decide whether to add or remove, while every change goes through the activity's methods.
     */
    private ArrayList<String> selectedOptionIds;
    private ActivityMiniPOS activity;

    public FilterOptionAdapter(Context context, ArrayList<FilterOption> options, ActivityMiniPOS activity) {
        super(context, R.layout.listitem_pos_filter_option, options);
        this.options = options;
        mContext = context;
        this.selectedOptionIds = activity.getSelectedItems();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root's XML layout params are not applied; the SuppressLint
            // above silences the lint warning for that.
            convertView = mLayoutInflater.inflate(R.layout.listitem_pos_filter_option, null, false);
            holder = new FilterOptionAdapter.FilterViewHolder();
            holder.checkBox = convertView.findViewById(R.id.cb_pos_filter_option);
            holder.nameView = convertView.findViewById(R.id.tv_pos_filter_option_name);

            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onOptionChecked(buttonView, isChecked));

            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder)convertView.getTag();
        }
        // The tag must be set before setChecked, because setChecked can fire the listener, which
        // reads this tag. A recycled row then updates its new option, not the old one, and syncs
        // that option's id with the activity.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(options.get(position).isChecked());
        holder.nameView.setText(options.get(position).getLabel());
        return convertView;
    }

    private void onOptionChecked(CompoundButton buttonView, boolean isChecked) {
        int pos = (int)buttonView.getTag();
        options.get(pos).setChecked(buttonView.isChecked());
        // Notify parent activity
        if (!buttonView.isChecked()) {
            for (String id : selectedOptionIds) {
                // Ids are compared as text, so optionId 7 matches the entry "7".
                if (id.equals(String.valueOf(options.get(pos).getOptionId()))) {
                    activity.removeSelectedItem(String.valueOf(options.get(pos).getOptionId()));
                    break;
                }
            }
        } else {
            if (!selectedOptionIds.contains(String.valueOf(options.get(pos).getOptionId()))) {  // prevent duplicate
                activity.addSelectedItem(String.valueOf(options.get(pos).getOptionId()));
            }
        }
    }

    /**
     * Replaces only this field, which getCount and getView read; the ArrayAdapter superclass keeps
     * the list passed to its constructor.
     */
    public void setOptions(List<FilterOption> options) {
        this.options = options;
    }

    private static class FilterViewHolder {
        CheckBox checkBox;
        TextView nameView;
    }
}

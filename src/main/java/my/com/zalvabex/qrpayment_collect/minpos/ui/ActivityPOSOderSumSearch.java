/*
 * Shows a search screen with a toolbar and a results list. Only the back and add buttons react:
 * back leaves the screen, while add opens ActivityAddOrEditItem and closes this screen.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.ui.BaseActivity;

public class ActivityPOSOderSumSearch extends BaseActivity  {
    Toolbar toolbar;
    ImageView addItemBtn;
    TextView titleText;
    ListView resultsList;
    ImageView imgBackBtn;

    @Override
    protected void setupViews() {
        super.setupViews();
        setContentView(R.layout.activity_pos_search_items);

        toolbar = findViewById(R.id.toolbar_minipos);
        imgBackBtn = findViewById(R.id.toolbar_minipos_backbtn);
        titleText = findViewById(R.id.toolbar_minipos_title);
        addItemBtn = findViewById(R.id.toolbar_minipos_additem);
        resultsList = findViewById(R.id.pos_searchitem_list_results);

        titleText.setText("Search");

        // The activity is the listener for both buttons; onClick tells them apart by view id.
        imgBackBtn.setOnClickListener(this);
        addItemBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_minipos_backbtn:
                onBackPressed();
                break;
            case R.id.toolbar_minipos_additem:
                startActivity(new Intent(getApplicationContext(), ActivityAddOrEditItem.class));
                // Closing here means going back from the add screen skips this search screen.
                finish();
                break;
        }
    }
}

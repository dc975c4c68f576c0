/*
 * Hosts the mini POS screen: a toolbar plus a bottom bar whose buttons swap fragments into
 * minipos_content_framelayout. Each fragment goes in under a fixed tag so it can be found later.
 * setupViews builds the toolbar and bottom bar and shows the product items fragment first. The
 * fragments call back into public methods here to change the toolbar (title, add button, history
 * menu) and the grid/list button. Results from started activities are passed on to the items,
 * order summary and history fragments by tag. The activity also keeps a list of selected item
 * names for its fragments.
 */
package my.com.zalvabex.qrpayment_collect.minpos.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.ui.BaseActivity;

public class ActivityMiniPOS extends BaseActivity {

    private final static String TAG = "ActivityMiniPOS";

    /**
     * Tags used with every replace, so that showGrid and onActivityResult can look the fragments
     * up with findFragmentByTag.
     */
    private static String itemsFragmentTag = "list_items";
    private static String filterFragmentTag = "filter";
    private static String historyFragmentTag = "history";
    private static String orderSumFragmentTag = "odersum";

    private Toolbar toolbar;
    private ImageView addItemBtn;
    private TextView titleText;
    private ImageView gridListIcon;
    private TextView gridListLabel;
    private RelativeLayout hisMenuLayout;
    private FragmentManager fragmentManager;

    private ImageView imgPayModuleMenu;

    /**
     * Names added through addSelectedItem and removed through removeSelectedItem. getSelectedItems
     * hands out this same list, so callers see later changes and can change it too.
     */
    ArrayList<String> selectedItems = new ArrayList<>();

    @Override
    protected void setupViews() {
        super.setupViews();
        setContentView(R.layout.activity_minipos);

        toolbar = findViewById(R.id.toolbar_minipos);
        setSupportActionBar(toolbar);
        ImageView backBtn = toolbar.findViewById(R.id.toolbar_minipos_backbtn);
        titleText = toolbar.findViewById(R.id.toolbar_minipos_title);
        addItemBtn = toolbar.findViewById(R.id.toolbar_minipos_additem);
        // The activity is the listener for all these views; onClick tells them apart by view id.
        addItemBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        setupBottomNav();
    }

    /**
     * Shows the history menu area and makes the activity its click listener. imgPayModuleMenu is
     * only assigned here, and the popup case in onClick only fires from views whose listener is
     * set here.
     */
    private void setupHistoryMenu(Toolbar toolbar) {
        RelativeLayout layout = toolbar.findViewById(R.id.main_toolbar_hismenu_layout);
        layout.setVisibility(View.VISIBLE);

        imgPayModuleMenu = toolbar.findViewById(R.id.main_toolbar_hismenu);
        imgPayModuleMenu.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    private void setupBottomNav() {

        RelativeLayout filterLayout = findViewById(R.id.pos_bottom_nav_filter_layout);
        filterLayout.setOnClickListener(this);
        RelativeLayout historyLayout = findViewById(R.id.pos_bottom_nav_history_layout);
        historyLayout.setOnClickListener(this);
        RelativeLayout gridlistLayout = findViewById(R.id.pos_bottom_nav_grid_layout);
        gridlistLayout.setOnClickListener(this);
        RelativeLayout cartLayout = findViewById(R.id.pos_bottom_nav_cart_layout);
        cartLayout.setOnClickListener(this);

        gridListIcon = findViewById(R.id.img_pos_bottom_nav_gridlist);
        gridListLabel = findViewById(R.id.tv_pos_bottom_nav_gridlist);
        hisMenuLayout = findViewById(R.id.main_toolbar_hismenu_layout);

        fragmentManager = getSupportFragmentManager();
        // Starts on the product items fragment, under itemsFragmentTag so showGrid can find it.
        fragmentManager.beginTransaction().replace(R.id.minipos_content_framelayout, new FragmentPOSProductItems(), itemsFragmentTag).commit();
    }

    public void showCart() {
        // Guard for a call arriving before setupBottomNav has stored the fragment manager.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        fragmentManager.beginTransaction().replace(R.id.minipos_content_framelayout, new MiniPOSOrderSummaryFragment(), orderSumFragmentTag).commit();
    }

    /**
     * If the items fragment is absent or not visible (for example, the cart is showing), a fresh
     * items fragment replaces the current screen. If it is already visible, it switches its own
     * view mode instead, so a second tap toggles grid and list.
     */
    public void showGrid() {
        FragmentPOSProductItems fragment = (FragmentPOSProductItems) fragmentManager.findFragmentByTag(itemsFragmentTag);
        if (fragment == null || !fragment.isVisible()) {
            fragmentManager.beginTransaction().replace(R.id.minipos_content_framelayout, new FragmentPOSProductItems(), itemsFragmentTag).commit();
        } else {
            fragment.toggleViewMode();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_minipos_backbtn:
                onBackPressed();
                break;
            case R.id.toolbar_minipos_additem:
                startActivity(new Intent(getApplicationContext(), ActivityAddOrEditItem.class));
                break;
            case R.id.pos_bottom_nav_filter_layout:
                fragmentManager.beginTransaction().replace(R.id.minipos_content_framelayout, new FragmentPOSItemFilters(), filterFragmentTag).commit();
                break;
            case R.id.pos_bottom_nav_history_layout:
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                FragmentPOSHistory fragment = FragmentPOSHistory.newInstance();
                Bundle bundle = new Bundle();
                // The history fragment gets an empty arguments bundle.
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.minipos_content_framelayout, fragment, historyFragmentTag);
                fragmentTransaction.commit();
                break;
            case R.id.pos_bottom_nav_grid_layout:
                showGrid();
                break;
            case R.id.pos_bottom_nav_cart_layout:
                showCart();
                break;

            case R.id.main_toolbar_hismenu_layout:
            case R.id.main_toolbar_hismenu:
                // The menu icon is not clickable while the popup is open; both the dismiss and the
                // item-click handlers make it clickable again.
                imgPayModuleMenu.setClickable(false);
                PopupMenu popupMenu = new PopupMenu(this, imgPayModuleMenu);
                popupMenu.setOnDismissListener(popupmenu -> onHistoryMenuDismissed(popupmenu));
                popupMenu.inflate(R.menu.menu_toolbar_history);
                popupMenu.setOnMenuItemClickListener(menuItem -> onHistoryMenuItemClick(menuItem));
                popupMenu.show();
                break;
        }
    }

    private void onHistoryMenuDismissed(PopupMenu menu) {
        imgPayModuleMenu.setClickable(true);
    }

    private boolean onHistoryMenuItemClick(MenuItem menuItem) {
        imgPayModuleMenu.setClickable(true);
        // Returning false leaves the menu item click unhandled.
        return false;
    }

    /**
     * Sets the bottom bar's grid/list button to the grid icon and the "Grid" label; showListIcon
     * does the reverse. Fragments call these.
     */
    public void showGridIcon() {
        gridListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bottom_nav_to_grid));
        gridListLabel.setText("Grid");
    }

    public void showListIcon() {
        gridListIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_bottom_nav_to_list));
        gridListLabel.setText("List");
    }

    /**
     * Toolbar state for the product screens: add button visible, history menu hidden.
     */
    public void showAddItemButton() {
        addItemBtn.setVisibility(View.VISIBLE);
        hisMenuLayout.setVisibility(View.GONE);
    }

    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    public void hideToolbarButtons() {
        addItemBtn.setVisibility(View.GONE);
        hisMenuLayout.setVisibility(View.GONE);
    }

    public void setToolbarTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Called by the history fragment when its view is created: history menu shown, add button
     * hidden, title set, and the menu's listeners wired.
     */
    public void showHistoryToolbar() {
        hisMenuLayout.setVisibility(View.VISIBLE);
        addItemBtn.setVisibility(View.GONE);
        titleText.setText(R.string.payment_history);
        setupHistoryMenu(toolbar);
    }

    /**
     * Each fragment found under its tag receives the result; a tag with no fragment returns null
     * and is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = fragmentManager.findFragmentByTag(itemsFragmentTag);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        fragment = fragmentManager.findFragmentByTag(orderSumFragmentTag);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        fragment = fragmentManager.findFragmentByTag(historyFragmentTag);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Duplicates are kept: adding the same name twice stores it twice, and removeSelectedItem then
     * removes only the first of them.
     */
    public void addSelectedItem(String name) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.add(name);
    }

    public void removeSelectedItem(String name) {
        if (selectedItems != null) {
            selectedItems.remove(name);
        }
    }
}

/*
 * Runs Mini POS under Robolectric, starting it the way the dashboard tile does, and checks each
 * screen it leads to against the products, categories, users and orders held by StubServer. Each
 * test opens the activity through openMiniPos, which waits for the asynchronous product load. It
 * then drives rows, buttons and screens started for a result, handing every result back to Mini
 * POS so that the fragment which asked receives it. The cart is a process-wide singleton shared by
 * the dialogs, the details screen and the order summary, so tests read totals from it directly and
 * clear it before and after each test. Private members reached by reflection (the picture popup,
 * the product response handler, the swipe callback) let the tests fire events that have no plain
 * public trigger.
 */
package my.com.zalvabex.qrpayment_collect.minpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.db.CategoryDbHelper;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.GridItemsAdapter;
import my.com.zalvabex.qrpayment_collect.minpos.adapter.ListItemsAdapter;
import my.com.zalvabex.qrpayment_collect.minpos.model.Cart;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityAddOrEditItem;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityDialogItemSelected;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityItemMoretInfo;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityMiniPOS;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityPOSOderSumSearch;
import my.com.zalvabex.qrpayment_collect.minpos.ui.FragmentPOSProductItems;
import my.com.zalvabex.qrpayment_collect.model.ProductItem;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.ui.ActivityConfirmCancelOrderSum;
import stubserver.State;
import stubserver.StubServer;

/** Mini POS, as the dashboard tile starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MiniPosJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can pause and resume Mini POS; the resume makes the product list load
     * again after an edit.
     */
    private ActivityController<ActivityMiniPOS> posController;
    private ActivityMiniPOS pos;
    /**
     * The intent that started the details screen, saved by openDetails so that returnResult can
     * later hand back a result for that same request.
     */
    private Intent detailsRequest;

    /**
     * The cart and the productsChanged flag are static, so they would carry over from one test to
     * the next in the same JVM unless they are reset here.
     */
    @Before
    public void setUp() {
        TestHost.setUpDevice();
        StubServer.reset();
        TestHost.signIn();
        // Clears the singleton cart so totals start at zero; every total asserted below assumes an
        // empty cart at start.
        OrderCartHolder.getInstance().clear();
        FragmentPOSProductItems.productsChanged = false;
    }

    @After
    public void tearDown() {
        // Settles pending work before the server is reset, so replies still in flight are handled
        // against this test's state and not against the next test's.
        TestHost.settle();
        StubServer.reset();
        OrderCartHolder.getInstance().clear();
    }

    /** Starts Mini POS as the dashboard tile does (no extras) and waits for the product list. */
    private ListView openMiniPos() {
        // An intent with no extras, built via setup(), takes Mini POS through create, start and
        // resume, so the list fragment is already attached when this returns.
        posController = Robolectric.buildActivity(ActivityMiniPOS.class, new Intent(app, ActivityMiniPOS.class)).setup();
        pos = posController.get();
        ListView list = pos.findViewById(R.id.list_minipos_listitems);
        // Products arrive asynchronously from the server, so the adapter stays empty until the
        // reply is parsed; waiting for at least one row keeps later row indexes valid.
        TestHost.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        // Each adapter item is cast to ProductItem, so this works for the list and grid adapters
        // alike; a non-product item would throw ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((ProductItem) adapter.getItem(i)).getProductName());
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class before building it, so wrong
        // navigation fails here with the class names shown, not later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the product row and opens the item dialog the list starts. */
    private ActivityDialogItemSelected tapProduct(ListView list, int row) {
        // A click on the row makes Mini POS start the item dialog; the started intent is taken off
        // the shadow's queue and built as a real activity.
        shadowOf(list).performItemClick(row);
        return start(ActivityDialogItemSelected.class, shadowOf(pos).getNextStartedActivity());
    }

    /** Hands the finished screen's result to Mini POS, which passes it to the fragment that asked. */
    private void returnResult(Activity finished, Intent request) {
        assertTrue(finished.isFinishing());
        // The original request intent is passed so that Mini POS can match the result to the
        // request that started the screen, as an onActivityResult call would.
        shadowOf(pos).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling runs anything the result handler posted, such as a fragment switch, so the
        // assertions that follow see the updated screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the picture menu that the upload area shows. */
    private static void pickPictureMenuItem(ActivityAddOrEditItem editor, int itemId) throws Exception {
        editor.findViewById(R.id.rl_upload_product_img).performClick();
        // The popup is held only in the editor's private pictureMenu field; the click on the
        // upload area shows it, and reflection then reaches its menu.
        Field menu = ActivityAddOrEditItem.class.getDeclaredField("pictureMenu");
        menu.setAccessible(true);
        // performIdentifierAction returns true only when an item with that id exists and is
        // handled, so a missing menu item fails here.
        assertTrue(((PopupMenu) menu.get(editor)).getMenu().performIdentifierAction(itemId, 0));
    }

    /** The device's part of a picture: a JPEG in the file the camera or the gallery hands back. */
    private static Uri pictureFile(File file) throws Exception {
        // The camera's output path can point into a folder that does not exist yet, so the parent
        // folders are created before the file is written.
        file.getParentFile().mkdirs();
        // A 40 by 30 bitmap compressed as JPEG at quality 90 gives a small, valid picture file
        // that the editor can decode like real camera or gallery output.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Fills the product form and sends it; the server's answer closes the editor with Close. */
    private static void submitProduct(ActivityAddOrEditItem editor, String name, String price) {
        ((EditText) editor.findViewById(R.id.edtAddItemProdName)).setText(name);
        ((EditText) editor.findViewById(R.id.edtAddItemProdPrice)).setText(price);
        // Sending starts a server request; the success dialog shows only once the reply comes
        // back, so the wait below, not the click, marks completion.
        editor.findViewById(R.id.btn_add_product).performClick();
        TestHost.waitUntil(() -> "Item has been updated successfully!".equals(dialogMessage()));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the dialog's positive button is what closes the editor, so finishing is checked
        // only after the looper has run the click.
        assertTrue(editor.isFinishing());
    }

    /** Lays the list out on a tall screen, so that every row has its view. */
    private static void layOut(View view) {
        // Exact specs of 480 by 2000 px make the view tall enough that every row used here gets a
        // bound view holder, not just the first screenful.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    /** Swipes a cart row to the left, as the item touch helper reports it. */
    private static void swipeLeft(RecyclerView cartList, int row) throws Exception {
        layOut(cartList);
        // ItemTouchHelper keeps its callback in the private field mCallback; calling onSwiped on
        // it directly skips the drag gesture that a real swipe needs.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // The helper attaches itself to the RecyclerView as an item decoration, so the loop scans
        // the decorations to find it; without one, nothing is swiped.
        for (int i = 0; i < cartList.getItemDecorationCount(); i++) {
            // findViewHolderForAdapterPosition returns a holder only for laid-out rows, which is
            // why layOut runs first; a null holder would reach onSwiped.
            if (cartList.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper.Callback) callback.get(cartList.getItemDecorationAt(i)))
                        .onSwiped(cartList.findViewHolderForAdapterPosition(row), ItemTouchHelper.LEFT);
            }
        }
        // Idling runs the swipe's immediate effects (the undo control, adapter notifications) but
        // not delayed work; tests advance the clock for that.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productListSearchAndGridToggle() {
        // Products are listed sorted by name, so row 0 is Brownie, row 1 Cheesecake, row 3 Iced
        // Tea and row 4 Latte; other tests rely on these indexes.
        ListView list = openMiniPos();
        assertEquals("Add Items", text(pos, R.id.toolbar_minipos_title));
        assertEquals(List.of("Brownie", "Cheesecake", "Chicken Sandwich", "Iced Tea", "Latte", "Nasi Lemak"), names(list.getAdapter()));
        GridView grid = pos.findViewById(R.id.grid_minipos_listitems);
        assertEquals(View.GONE, grid.getVisibility());
        // A-Z index bar: 27 letters on a bar of 2700 px; a touch on L moves the list to Latte
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2708, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2708);
        float density = app.getResources().getDisplayMetrics().density;
        // Worked numbers: 12.5/27 is the middle of slot 12 of 27 counted from zero, over the 2708
        // px height less 4 dp at each end; x sits 14 dp in from the right edge, on the bar.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                480 - 14 * density, 4 * density + (2708 - 8 * density) * 12.5f / 27, 0));
        // Lays the list out again so the jump that the touch requested takes effect before the
        // selected position is read.
        list.layout(0, 0, 480, 2708);
        // Position 4 is Latte in the sorted list, so the touch on L jumped to the first product
        // starting with that letter.
        assertEquals(4, list.getSelectedItemPosition());

        EditText search = pos.findViewById(R.id.edt_minipos_searchbox);
        search.setText("ch");
        // "ch" matches Cheesecake and Chicken Sandwich but not Brownie or Latte; the filter runs
        // asynchronously, so the count is polled.
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("Cheesecake", "Chicken Sandwich"), names(list.getAdapter()));
        assertEquals(View.GONE, grid.getVisibility());
        search.setText("");
        // Clearing the search must restore all six products before the layout toggle, or the grid
        // count below would be 2.
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 6);

        // The bottom-nav toggle swaps visibility between list and grid; both views stay in the
        // layout, so the test holds references across the switch.
        pos.findViewById(R.id.pos_bottom_nav_grid_layout).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(6, grid.getAdapter().getCount());
        // A search typed while in grid mode filters the grid and must leave the list hidden;
        // "latte" leaves one match.
        search.setText("latte");
        TestHost.waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // In grid mode the toggle's label offers the other layout, so it reads List.
        assertEquals("List", text(pos, R.id.tv_pos_bottom_nav_gridlist));
        pos.findViewById(R.id.pos_bottom_nav_grid_layout).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void searchThenLeavingTheListAtOnce() {
        openMiniPos();
        ((EditText) pos.findViewById(R.id.edt_minipos_searchbox)).setText("ch");
        // Switches to the filter screen right after typing, so the list's views are gone before
        // the search reply arrives.
        pos.findViewById(R.id.pos_bottom_nav_filter_layout).performClick();
        // Forces the fragment switch to finish now, not at the next looper pass, so the reply
        // really lands after the list views are gone.
        pos.getSupportFragmentManager().executePendingTransactions();
        // the search's result comes after the list's views are gone
        TestHost.settle();
        assertEquals("Filter Item By", text(pos, R.id.toolbar_minipos_title));
    }

    @Test
    public void productListAnswerThatIsNotJsonOnlyHidesTheSpinner() throws Exception {
        ProgressBar spinner = new ProgressBar(app);
        // The loader is built on its own with fresh empty adapters and a detached spinner, so only
        // its response handling is under test.
        ProductListLoader loader = new ProductListLoader(app, "", "", "", new ListItemsAdapter(app, new ArrayList<>()),
                new GridItemsAdapter(app, new ArrayList<>()), spinner);
        List<List<ProductItem>> loaded = new ArrayList<>();
        // onProductsResponse is private; reflection calls it with a body as a failing gateway
        // would send it, with no network call.
        Method answer = ProductListLoader.class.getDeclaredMethod("onProductsResponse", ProductListLoader.ProductListCallback.class, String.class);
        answer.setAccessible(true);
        // The callback adds each list it receives to loaded, so an empty loaded proves no product
        // list was passed on.
        answer.invoke(loader, (ProductListLoader.ProductListCallback) loaded::add, "<html><body>502 Bad Gateway</body></html>");
        // The spinner must be hidden even though parsing failed, so the screen does not keep
        // showing a load in progress.
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void categoryFilterFromServerThenFromTheLocalCache() {
        ListView list = openMiniPos();
        pos.findViewById(R.id.pos_bottom_nav_filter_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Filter Item By", text(pos, R.id.toolbar_minipos_title));
        ListView options = pos.findViewById(R.id.lv_minipos_filter_options);
        // The three categories come from the server; the options load asynchronously, so the count
        // is polled.
        TestHost.waitUntil(() -> options.getAdapter().getCount() == 3);
        // Fetched categories are also written to the local database, which the cached read at the
        // end of this test depends on.
        assertEquals(3, CategoryDbHelper.getInstance(app).getCategories(new ArrayList<>()).size());
        View desserts = options.getAdapter().getView(2, null, options);
        assertEquals("Desserts", ((TextView) desserts.findViewById(R.id.tv_pos_filter_option_name)).getText().toString());
        // Ticking the checkbox records the category's id, here 3 for the third option, in the
        // activity's selection list.
        desserts.findViewById(R.id.cb_pos_filter_option).performClick();
        // The selection holds category ids as strings, not names.
        assertEquals(List.of("3"), pos.getSelectedItems());

        // Leaving the filter screen through the layout toggle brings back a product list that
        // shows only products in the ticked categories.
        pos.findViewById(R.id.pos_bottom_nav_grid_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView filtered = pos.findViewById(R.id.list_minipos_listitems);
        // The view is found again, since the filter screen replaced the earlier list and its
        // views.
        TestHost.waitUntil(() -> filtered.getAdapter().getCount() == 2);
        assertEquals(List.of("Brownie", "Cheesecake"), names(filtered.getAdapter()));

        // fetched less than 24 h ago: the filter reads the local rows, not the server
        StubServer.state().categories().get(2).name = "Sweets";
        // The server's category is renamed first, so a list still reading Desserts proves the
        // options came from the local rows.
        pos.findViewById(R.id.pos_bottom_nav_filter_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cached = pos.findViewById(R.id.lv_minipos_filter_options);
        assertEquals(3, cached.getAdapter().getCount());
        View row = cached.getAdapter().getView(2, null, cached);
        assertEquals("Desserts", ((TextView) row.findViewById(R.id.tv_pos_filter_option_name)).getText().toString());
        // The earlier tick survives the trip back to the filter screen, so selection state is kept
        // by the activity, not by the rows.
        assertTrue(((android.widget.CheckBox) row.findViewById(R.id.cb_pos_filter_option)).isChecked());
    }

    @Test
    public void itemDialogAddsRemovesAndLeadsOn() {
        ListView list = openMiniPos();
        Cart cart = OrderCartHolder.getInstance();
        // Row 4 is Latte at 9.50, so the worked total below is 2 x 9.50 = 19.00.
        ActivityDialogItemSelected dialog = tapProduct(list, 4);
        // The remove control is not clickable while the product is not in the cart.
        assertFalse("not in the cart yet", dialog.findViewById(R.id.itemselected_removeitem_layout).isClickable());
        dialog.findViewById(R.id.img_itemselected_increa_quantity).performClick();
        dialog.findViewById(R.id.img_itemselected_increa_quantity).performClick();
        dialog.findViewById(R.id.img_itemselected_decrea_quantity).performClick();
        // The quantity starts at 1: two increases make 3 and one decrease makes 2.
        assertEquals("2", text(dialog, R.id.tv_itemselected_item_quantity));
        dialog.findViewById(R.id.btn_itemselected_add2bill).performClick();
        assertEquals("Added to shopping cart", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        assertEquals(2, cart.getTotalQuantity());
        // setScale(2) makes the comparison independent of the scale the cart returns, since
        // BigDecimal.equals also compares scale.
        assertEquals(new BigDecimal("19.00"), cart.getTotalPrice().setScale(2));

        // Opening the same product again, now in the cart, makes remove active; removing takes the
        // whole line out, back to 0.
        dialog = tapProduct(list, 4);
        dialog.findViewById(R.id.itemselected_removeitem_layout).performClick();
        assertEquals("Item removed from cart", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cart.getTotalQuantity());

        // Row 1 is Cheesecake; the dialog's more-info choice finishes it with a result, and Mini
        // POS then opens the details screen with the product attached.
        shadowOf(list).performItemClick(1);
        Intent request = shadowOf(pos).getNextStartedActivity();
        dialog = start(ActivityDialogItemSelected.class, request);
        dialog.findViewById(R.id.itemselected_moreinfo_layout).performClick();
        // Only once the dialog's result is handed back does Mini POS start the details screen, so
        // the started intent is read after this call.
        returnResult(dialog, request);
        Intent moreInfo = shadowOf(pos).getNextStartedActivity();
        assertEquals(ActivityItemMoretInfo.class.getName(), moreInfo.getComponent().getClassName());
        assertEquals("Cheesecake", ((ProductItem) moreInfo.getSerializableExtra("mProduct")).getProductName());

        shadowOf(list).performItemClick(0);
        request = shadowOf(pos).getNextStartedActivity();
        dialog = start(ActivityDialogItemSelected.class, request);
        // Brownie at 6.50 is added and the dialog finishes with a result that makes Mini POS show
        // the order summary.
        dialog.findViewById(R.id.btn_itemselected_add2bill_and_pay).performClick();
        returnResult(dialog, request);
        assertEquals("Order Summary", text(pos, R.id.toolbar_minipos_title));
        // Latte was removed earlier, so the summary holds only one Brownie: 1 x 6.50 = MYR 6.50.
        assertEquals("MYR 6.50", text(pos, R.id.tv_pos_ordersum_totalamount));
    }

    /** The item details screen for a product row, opened through the item dialog's "more info". */
    private ActivityItemMoretInfo openDetails(ListView list, int row) {
        shadowOf(list).performItemClick(row);
        Intent request = shadowOf(pos).getNextStartedActivity();
        ActivityDialogItemSelected dialog = start(ActivityDialogItemSelected.class, request);
        dialog.findViewById(R.id.itemselected_moreinfo_layout).performClick();
        returnResult(dialog, request);
        // The request is saved in the field because the details screen may also finish with a
        // result that must go back through this same intent.
        detailsRequest = shadowOf(pos).getNextStartedActivity();
        return start(ActivityItemMoretInfo.class, detailsRequest);
    }

    @Test
    public void itemDetailsOrderAddBillAndPayAndEdit() {
        ListView list = openMiniPos();
        ActivityItemMoretInfo details = openDetails(list, 4);
        assertEquals("Latte", text(details, R.id.tv_product_name));
        assertEquals("DRK-LAT", text(details, R.id.tv_product_code));
        assertEquals("Hot latte", text(details, R.id.tv_product_desc));
        assertTrue(text(details, R.id.tv_product_price).endsWith(" 9.50"));
        // The quantity starts at 1; one increase makes 2, and Order adds those 2 to the cart while
        // the screen stays open.
        details.findViewById(R.id.img_iteminfo_increa_quantity).performClick();
        details.findViewById(R.id.btn_order).performClick();
        assertFalse(details.isFinishing());
        assertEquals(2, OrderCartHolder.getInstance().getTotalQuantity());

        details.findViewById(R.id.img_item_moreinfo_edit).performClick();
        // The edit button starts the editor through the application context, so the intent is read
        // from the application's shadow, not from Mini POS.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAddOrEditItem.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEditMode", false));
        assertEquals("1001", ((ProductItem) edit.getSerializableExtra("mProduct")).getProductId());

        // Add bill and pay adds the same 2 again and finishes with a result: the 2 from Order plus
        // these 2 gives the 4 items on the summary.
        details.findViewById(R.id.btn_add_bill_and_pay).performClick();
        returnResult(details, detailsRequest);
        assertEquals("Order Summary", text(pos, R.id.toolbar_minipos_title));
        assertEquals("4", text(pos, R.id.tv_pos_ordersum_total_items));
    }

    @Test
    public void addProductWithAGalleryPictureShowsInTheList() throws Exception {
        ListView list = openMiniPos();
        pos.findViewById(R.id.toolbar_minipos_additem).performClick();
        ActivityAddOrEditItem editor = start(ActivityAddOrEditItem.class, shadowOf(pos).getNextStartedActivity());
        // Sending an empty form is rejected before any request goes out.
        editor.findViewById(R.id.btn_add_product).performClick();
        assertEquals("Need to fill all required fields before continue uploading", dialogMessage());

        // Without these permissions the menu choices ask for them instead of starting the gallery
        // or camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        pickPictureMenuItem(editor, R.id.action_select_picture);
        // The gallery is started for a result, so it is read from the started-for-result queue.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picture = pictureFile(new File(app.getCacheDir(), "picked.jpg"));
        // The picked file comes back as the result's data URI, as a gallery picker returns it; the
        // edit-picture control appears once a picture is held.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_edit_picture).getVisibility());
        // Viewing a held picture adds a zoomable PhotoView on top of the window, which is why only
        // the last child of the decor view is checked.
        pickPictureMenuItem(editor, R.id.action_view_picture_profile);
        android.view.ViewGroup root = (android.view.ViewGroup) editor.getWindow().getDecorView().getRootView();
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof com.github.chrisbanes.photoview.PhotoView);

        ((EditText) editor.findViewById(R.id.edtAddItemProdCode)).setText("DRK-TT");
        ((EditText) editor.findViewById(R.id.edtAddItemProdDesc)).setText("Pulled milk tea");
        submitProduct(editor, "Teh Tarik", "4.5");
        // The server adds a new product at the end of its list, so the last entry is the one this
        // form sent.
        State.Product added = StubServer.state().products().get(StubServer.state().products().size() - 1);
        assertEquals("Teh Tarik", added.name);
        // "4.5" was typed but the server keeps two decimals, and BigDecimal equality depends on
        // scale, so 4.50 is expected.
        assertEquals(new BigDecimal("4.50"), added.price);
        assertFalse(added.imagePath.isEmpty());

        // Pausing and resuming reloads the product list, which now holds the seventh product.
        posController.pause().resume();
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 7);
        assertTrue(names(list.getAdapter()).contains("Teh Tarik"));
    }

    @Test
    public void editProductWithACameraPictureShowsInTheList() throws Exception {
        ListView list = openMiniPos();
        openDetails(list, 4).findViewById(R.id.img_item_moreinfo_edit).performClick();
        ActivityAddOrEditItem editor = start(ActivityAddOrEditItem.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Latte", text(editor, R.id.edtAddItemProdName));
        assertEquals("9.50", text(editor, R.id.edtAddItemProdPrice));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        pickPictureMenuItem(editor, R.id.action_take_picture);
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The editor names the file the camera must write to in EXTRA_OUTPUT; writing a JPEG there
        // plays the camera's part.
        pictureFile(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // A camera that writes to EXTRA_OUTPUT returns no data, so a null intent is passed and the
        // editor reads the file it named.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        submitProduct(editor, "Latte Grande", "10.5");
        // Product id 1001 is the Latte row, so the edit updates that product in place and adds
        // none.
        State.Product edited = StubServer.state().product("1001");
        assertEquals("Latte Grande", edited.name);
        assertEquals(new BigDecimal("10.50"), edited.price);
        assertFalse(edited.imagePath.isEmpty());

        posController.pause().resume();
        // The reloaded row is polled until it carries the uploaded picture path, which proves the
        // list was refreshed from the server.
        TestHost.waitUntil(() -> !((ProductItem) list.getAdapter().getItem(4)).getImagesPath().isEmpty());
        // Latte Grande still sorts between Iced Tea and Nasi Lemak, so it stays at index 4.
        assertEquals("Latte Grande", names(list.getAdapter()).get(4));
    }

    private static final String LATTE_PICTURE = "https://qrpay.example/qr/LATTE.png";

    private static android.graphics.Bitmap picture(android.widget.ImageView image) {
        return ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** A row shows Latte's picture, then is recycled for Brownie, which has none: Latte's picture goes. */
    private static void assertRecycledRowDropsThePicture(ListAdapter adapter, android.view.ViewGroup parent, int imageId) {
        // A fresh row for Latte starts loading its picture; the test then waits until the shown
        // bitmap is one of those the image loader cached for that URI.
        View row = adapter.getView(4, null, parent);
        android.widget.ImageView image = row.findViewById(imageId);
        java.util.function.BooleanSupplier showsLatte = () -> com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(
                LATTE_PICTURE, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache()).contains(picture(image));
        TestHost.waitUntil(showsLatte);
        // Rebinding the same row view to position 0 tests recycling: the earlier picture must be
        // cleared, not left until another image loads.
        adapter.getView(0, row, parent);
        assertFalse(showsLatte.getAsBoolean());
    }

    @Test
    public void recycledRowsDropTheEarlierPictureEditorTakesNoPictureOrBadPrice() throws Exception {
        // Gives Latte a picture that loads and product 1002 a path that does not, so both the
        // recycled-row and missing-picture cases have input.
        StubServer.state().product("1001").imagePath = LATTE_PICTURE;
        StubServer.state().product("1002").imagePath = "https://qrpay.example/MobilePayApi/Images/gone.jpg";
        ListView list = openMiniPos();
        assertRecycledRowDropsThePicture(list.getAdapter(), list, R.id.userImg);

        // Iced Tea's picture never arrives: "view picture" has nothing to zoom; a lone "." is no price
        openDetails(list, 3).findViewById(R.id.img_item_moreinfo_edit).performClick();
        ActivityAddOrEditItem editor = start(ActivityAddOrEditItem.class, shadowOf(app).getNextStartedActivity());
        // With no picture loaded, view picture must add no PhotoView on top of the window.
        pickPictureMenuItem(editor, R.id.action_view_picture_profile);
        android.view.ViewGroup root = (android.view.ViewGroup) editor.getWindow().getDecorView().getRootView();
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof com.github.chrisbanes.photoview.PhotoView);
        ((EditText) editor.findViewById(R.id.edtAddItemProdPrice)).setText(".");
        // A lone "." passes the required-fields check but is not a number, so the price parse
        // rejects it.
        editor.findViewById(R.id.btn_add_product).performClick();
        assertEquals("Price is not a valid number", dialogMessage());

        // The same recycling rule is checked for the grid adapter and its own image view id.
        pos.findViewById(R.id.pos_bottom_nav_grid_layout).performClick();
        GridView grid = pos.findViewById(R.id.grid_minipos_listitems);
        assertRecycledRowDropsThePicture(grid.getAdapter(), grid, R.id.grid_item_product_image);
    }

    /** Mini POS with 2 x Latte and 1 x Brownie in the cart, its order summary open. */
    private Cart openCartWithTwoLattesAndABrownie() {
        ListView list = openMiniPos();
        Cart cart = OrderCartHolder.getInstance();
        // Adds straight to the shared cart, bypassing the dialogs: index 4 is Latte (2 x 9.50) and
        // index 0 is Brownie (1 x 6.50), 25.50 in all.
        cart.addProduct((ProductItem) list.getAdapter().getItem(4), 2);
        cart.addProduct((ProductItem) list.getAdapter().getItem(0), 1);
        // The cart button switches Mini POS to its order summary, which reads the cart as it is
        // now.
        pos.findViewById(R.id.pos_bottom_nav_cart_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return cart;
    }

    @Test
    public void cartTotalsSwipeWithUndoAndRemoval() throws Exception {
        Cart cart = openCartWithTwoLattesAndABrownie();
        assertEquals("MYR 25.50", text(pos, R.id.tv_pos_ordersum_totalamount));
        assertEquals("3", text(pos, R.id.tv_pos_ordersum_total_items));
        assertEquals("M00001", text(pos, R.id.tv_pos_ordersum_merchantcode));
        RecyclerView rows = pos.findViewById(R.id.minipos_list_cart_items);
        assertEquals(2, rows.getAdapter().getItemCount());
        layOut(rows);
        // Cart rows are not guaranteed to follow the order of adding, so the Latte row is found by
        // its label.
        int latte = "Latte".equals(((TextView) rows.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvCartItemName)).getText().toString()) ? 0 : 1;

        // A left swipe marks the row for removal and shows its undo control; removal itself
        // happens after a delay.
        swipeLeft(rows, latte);
        layOut(rows);
        View undo = rows.findViewHolderForAdapterPosition(latte).itemView.findViewById(R.id.img_cart_item_undo_delete);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        // Advancing 3 s of looper time runs any delayed removal; after the undo the row must still
        // be there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, rows.getAdapter().getItemCount());

        // With no undo this time, the delayed removal drops Latte, leaving Brownie: 1 x 6.50 = MYR
        // 6.50.
        swipeLeft(rows, latte);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("MYR 6.50", text(pos, R.id.tv_pos_ordersum_totalamount));
        assertEquals("1", text(pos, R.id.tv_pos_ordersum_total_items));

        // Removing the last row leaves the cart empty, so opening the cart again shows the
        // no-order dialog, whose button goes back to the product list.
        swipeLeft(rows, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("MYR 0.00", text(pos, R.id.tv_pos_ordersum_totalamount));
        pos.findViewById(R.id.pos_bottom_nav_cart_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Have no order now. Please back to items list page to add Item", dialogMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add Items", text(pos, R.id.toolbar_minipos_title));
    }

    /** Cancel, confirmed on the screen it opens, as the user taps it. */
    private void cancelOrder() {
        pos.findViewById(R.id.btn_pos_ordersum_cancel).performClick();
        Intent request = shadowOf(pos).getNextStartedActivity();
        ActivityConfirmCancelOrderSum confirm = start(ActivityConfirmCancelOrderSum.class, request);
        confirm.findViewById(R.id.cancel_order_yes_layout).performClick();
        returnResult(confirm, request);
    }

    @Test
    public void rowSwipedJustBeforeTheCartIsCancelledLeavesNothingToRemove() throws Exception {
        Cart cart = openCartWithTwoLattesAndABrownie();
        RecyclerView rows = pos.findViewById(R.id.minipos_list_cart_items);
        // Swipes a row, starting its delayed removal, and then cancels the whole order before that
        // delay ends.
        swipeLeft(rows, 0);
        cancelOrder();
        // The removal now finds its row gone with the rest of the cart; the test expects it to run
        // without error and leave both cart and adapter empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, cart.getTotalQuantity());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void confirmMakesTheOrderAndOpensPayOptionsCancelClearsTheCart() {
        Cart cart = openCartWithTwoLattesAndABrownie();

        pos.findViewById(R.id.btn_pos_ordersum_confirm).performClick();
        // Confirm creates the order on the server first, so pay options start only after the
        // reply; the started-activity queue is polled.
        TestHost.waitUntil(() -> shadowOf(pos).peekNextStartedActivity() != null);
        Intent payOptions = shadowOf(pos).getNextStartedActivity();
        assertEquals(ActivityPayOptions.class.getName(), payOptions.getComponent().getClassName());
        State.Order made = StubServer.state().orders().get(StubServer.state().orders().size() - 1);
        assertEquals("MNP", made.orderType);
        assertEquals(new BigDecimal("25.50"), made.amount);
        // Two lines, one for Latte and one for Brownie, not three: quantities are kept per line.
        assertEquals(2, made.lines.size());
        PaymentOrder order = payOptions.getBundleExtra("transinf").getParcelable("transinf");
        // Checks how the order's fields carry over into the PaymentOrder handed to pay options.
        assertEquals(made.refNo, order.merchantCode);
        assertEquals(made.prodDesc, order.orderId);
        // compareTo ignores scale, so the amount matches whether it arrives as 25.5 or 25.50.
        assertEquals(0, new BigDecimal("25.50").compareTo(order.amount));

        // back from pay options unpaid: the cart stays; cancel, confirmed, empties it
        shadowOf(pos).receiveResult(payOptions, Activity.RESULT_CANCELED, null);
        // A cancelled result from pay options leaves the cart as it was: 2 + 1 = 3 items.
        assertEquals(3, cart.getTotalQuantity());
        pos.findViewById(R.id.btn_pos_ordersum_cancel).performClick();
        Intent request = shadowOf(pos).getNextStartedActivity();
        ActivityConfirmCancelOrderSum confirm = start(ActivityConfirmCancelOrderSum.class, request);
        confirm.findViewById(R.id.cancel_order_yes_layout).performClick();
        returnResult(confirm, request);
        assertEquals(0, cart.getTotalQuantity());
        assertEquals("MYR 0.00", text(pos, R.id.tv_pos_ordersum_totalamount));
        assertEquals("Have no order now. Please back to items list page to add Item", dialogMessage());
    }

    @Test
    public void failedOrderAfterAPaidOneShowsTheFailureAndStartsNoThreads() {
        Cart cart = openCartWithTwoLattesAndABrownie();
        // Takes whichever product the cart's map yields first, to put one unit of it back into the
        // cart after the first order.
        my.com.zalvabex.qrpayment_collect.model.PaymentItem latte = cart.getProductQuantities().keySet().iterator().next();
        pos.findViewById(R.id.btn_pos_ordersum_confirm).performClick();
        TestHost.waitUntil(() -> shadowOf(pos).peekNextStartedActivity() != null);
        // Volley's thread count is recorded after the first order, to check that the failed second
        // attempt starts no more.
        long threads = TestHost.volleyThreads();
        shadowOf(pos).receiveResult(shadowOf(pos).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Adds one unit so the cart has a line to confirm again after the paid result.
        cart.addProduct(latte, 1);
        pos.findViewById(R.id.pos_bottom_nav_cart_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the account signed in elsewhere meanwhile: the server makes no order, pay options stay shut
        StubServer.state().user("demo").authentication = "token-elsewhere";
        pos.findViewById(R.id.btn_pos_ordersum_confirm).performClick();
        // The wait ends on either outcome, so that a wrongly started pay options screen fails on
        // the assertion below and not on a wait timeout.
        TestHost.waitUntil(() -> shadowOf(pos).peekNextStartedActivity() != null
                || "Create transaction has been failed".equals(dialogMessage()));
        // The server refused the order because the stored token changed, so nothing may have been
        // started.
        assertEquals(null, shadowOf(pos).getNextStartedActivity());
        assertEquals(threads, TestHost.volleyThreads());
    }

    @Test
    public void searchScreenOpensAndItsAddButtonOpensTheEditor() {
        // Built without an intent, the search screen needs no extras to show its toolbar.
        ActivityPOSOderSumSearch search = Robolectric.buildActivity(ActivityPOSOderSumSearch.class).setup().get();
        assertEquals("Search", text(search, R.id.toolbar_minipos_title));
        search.findViewById(R.id.toolbar_minipos_additem).performClick();
        assertEquals(ActivityAddOrEditItem.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // The add button starts the editor and closes the search screen in the same tap.
        assertTrue(search.isFinishing());
    }
}

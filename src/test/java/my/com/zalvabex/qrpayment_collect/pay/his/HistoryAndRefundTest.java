/*
 * Drives the payment history screens against StubServer: each test signs in, opens the list from
 * the Mini POS bottom bar or the direct payment toolbar, and polls with TestHost.waitUntil until
 * the rows it expects are loaded. The helpers share state through fields: host and rows are set
 * when the list opens, and openDetail and openRefund keep the intents they captured. The void test
 * uses those intents to hand each activity's result back in reverse order. Rows are bound only
 * when showAllRows or a scroll lays the RecyclerView out, and binding the last row is what asks
 * for the next page. The static HistoryItemDetailActivity.useVoidPin flag is reset before and
 * after every test because one test turns it on.
 */
package my.com.zalvabex.qrpayment_collect.pay.his;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.chad.library.adapter.base.BaseViewHolder;

import my.com.cytania.ipayunitedsdk.IPayUnitedActivity;
import my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.directpay.ui.ActivityDirectPayment;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityMiniPOS;
import my.com.zalvabex.qrpayment_collect.minpos.ui.FragmentPOSHistory;
import my.com.zalvabex.qrpayment_collect.model.TransactionRecord;
import my.com.zalvabex.qrpayment_collect.refund.RefundActivity;
import stubserver.State;
import stubserver.StubServer;

/** Payment history (Mini POS and direct payment), a payment's detail, and its void through the SDK. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndRefundTest {

    /**
     * The application under test, used to build intents and read string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openHistoryFromMiniPos or by a test; the helpers below look up the list and start
     * activities from it.
     */
    private Activity host;
    /**
     * Re-read on every poll of waitForRows, so it points to the list currently shown.
     */
    private RecyclerView rows;

    @Before
    public void setUp() {
        TestHost.setUpDevice();
        StubServer.reset();
        TestHost.signIn();
        // The flag is static and outlives a test; only the void test sets it to true.
        HistoryItemDetailActivity.useVoidPin = false;
    }

    @After
    public void tearDown() {
        // Settles first, so the server reset below comes after the test's own work.
        TestHost.settle();
        StubServer.reset();
        HistoryItemDetailActivity.useVoidPin = false;
    }

    private void openHistoryFromMiniPos() {
        // setup() runs the activity through create, start and resume; the history item of the
        // bottom bar then loads the first page, 15 of the 17 seeded payments.
        host = Robolectric.buildActivity(ActivityMiniPOS.class, new Intent(app, ActivityMiniPOS.class)).setup().get();
        host.findViewById(R.id.pos_bottom_nav_history_layout).performClick();
        waitForRows(15);
    }

    /**
     * Passes only when the adapter holds exactly count rows, not at least count.
     */
    private void waitForRows(int count) {
        TestHost.waitUntil(() -> {
            // Looked up anew on each poll because the list appears only once the history screen is
            // shown.
            rows = host.findViewById(R.id.history_qrcodepay_listview);
            return rows != null && rows.getAdapter().getItemCount() == count;
        });
    }

    private TransactionRecord record(int row) {
        // Reads the adapter's data list, so row is a position in the loaded data, not a child view
        // index.
        return ((PayHistoryAdapter) rows.getAdapter()).getData().get(row);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out on a tall screen: every row is bound, the last one asks for the next page. */
    private void showAllRows() {
        // An exact 20000 px height leaves room for every loaded row, so all are bound, including
        // the last one that triggers the next page.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 20000);
        // Runs what the layout posted to the main looper, such as the request for the next page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Intent that started the detail screen, kept so the void test can deliver the detail's result
     * to host against it.
     */
    private Intent detailRequest;

    private HistoryItemDetailActivity openDetail(int row) {
        showAllRows();
        // The click only records the start on host's shadow; the detail activity is then built
        // from that intent.
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        detailRequest = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(HistoryItemDetailActivity.class.getName(), detailRequest.getComponent().getClassName());
        return Robolectric.buildActivity(HistoryItemDetailActivity.class, detailRequest).setup().get();
    }

    /**
     * Intent that started RefundActivity, kept to hand the refund's result to the detail screen.
     */
    private Intent refundRequest;

    private RefundActivity openRefund(HistoryItemDetailActivity detail) {
        // Captured the same way as in openDetail: the void button starts the refund form for a
        // result.
        detail.findViewById(R.id.btn_his_detail_void).performClick();
        refundRequest = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(RefundActivity.class.getName(), refundRequest.getComponent().getClassName());
        return Robolectric.buildActivity(RefundActivity.class, refundRequest).setup().get();
    }

    /** 15 more orders of demo's on the server, each newer than the one before. */
    private static void addOrders(String confirmId, String refNo, String createDate, long timestamp) {
        // Example: addOrders("3000", "M00001-9", ..., 1) adds confirm ids 30000 to 300014, ref nos
        // M00001-90 to M00001-914 and timestamps 1 to 15, all of user demo at 1 MYR.
        for (int i = 0; i < 15; i++) {
            State.Order o = new State.Order();
            o.confirmId = confirmId + i;
            o.refNo = refNo + i;
            o.merchantCode = "M00001";
            o.userName = "demo";
            o.amount = BigDecimal.ONE;
            o.currency = "MYR";
            o.createDate = createDate;
            o.timestamp = timestamp + i;
            StubServer.state().orders().add(o);
        }
    }

    @Test
    public void miniPosHistoryPagesTotalFilterFromPageOneAndEnd() {
        openHistoryFromMiniPos();
        // The total counts all 17 payments while the first page shows 15, newest first.
        assertEquals("17", text(host, R.id.history_qrcodepay_totalnum));
        assertEquals("M00001-000017", record(0).refNo);

        // Binding the last of the 15 rows asks for page 2, which brings the remaining 2.
        showAllRows();
        waitForRows(17);
        // the last page has come: more orders on the server are not asked for until a reload
        addOrders("3000", "M00001-9", "2020-01-01T00:00:00", 1);
        showAllRows();
        // Waits 1.5 s of wall-clock time so that a page request, had one been sent, could come
        // back before the count is checked.
        long settled = System.currentTimeMillis() + 1500;
        TestHost.waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(17, rows.getAdapter().getItemCount());

        ((Spinner) host.findViewById(R.id.history_filterby_spinner)).setSelection(2);
        // Selecting entry 2 of the filter reloads from page one; only 2 of the 17 payments match,
        // the newer being M00001-000012 with status 9.
        TestHost.waitUntil(() -> rows.getAdapter().getItemCount() > 0 && record(0).status == 9);
        assertEquals("M00001-000012", record(0).refNo);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void filterShowsMatchesOfLaterPagesAndItsPagingEnds() throws Exception {
        openHistoryFromMiniPos();
        // 15 newer payments that the filter leaves out make the whole first page
        addOrders("3100", "M00001-8", "2021-01-01T00:00:00", 2_000_000_000L);
        ((Spinner) host.findViewById(R.id.history_filterby_spinner)).setSelection(2, false);
        // The false argument selects without animation.
        waitForRows(2);
        assertEquals("M00001-000012", record(0).refNo);
        // the 32 payments fill pages 1 to 3: no page past them is asked for
        showAllRows();
        // Settling lets each requested page arrive before the next layout binds the new last row.
        TestHost.settle();
        showAllRows();
        TestHost.settle();
        // pageNumber is private to the fragment, so it is read by reflection; 17 + 15 = 32
        // payments fill pages of 15 as 15, 15 and 2, and the field stands at 4, one past page 3.
        Field page = FragmentPOSHistory.class.getDeclaredField("pageNumber");
        page.setAccessible(true);
        assertEquals(4, page.getInt(((ActivityMiniPOS) host).getSupportFragmentManager().findFragmentByTag("history")));
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() {
        openHistoryFromMiniPos();
        // the server stops (the hand-over to another run stops it), so the next page fails
        ((Supplier<?>) System.getProperties().get("stubserver.handover")).get();
        // With the server down, binding the last row sends a page 2 request that fails.
        showAllRows();
        // 1.5 s of wall-clock time lets that request fail before the server starts again.
        long failed = System.currentTimeMillis() + 1500;
        TestHost.waitUntil(() -> System.currentTimeMillis() > failed);
        // From here only a new request for page 2 can bring the list to 17 rows.
        StubServer.startOnce();
        // on a short screen the user scrolls down to the last row again
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 300);
        // The large scroll reaches the end of the list, binds the last row again and asks for the
        // failed page anew.
        rows.scrollBy(0, 100000);
        waitForRows(17);
    }

    @Test
    public void directPaymentHistoryOpensFromTheToolbar() {
        // Built without an intent; the toolbar's history button shows the same list and total as
        // Mini POS and retitles the toolbar.
        host = Robolectric.buildActivity(ActivityDirectPayment.class).setup().get();
        host.findViewById(R.id.main_toolbar_history).performClick();
        waitForRows(15);
        assertEquals("17", text(host, R.id.history_qrcodepay_totalnum));
        assertEquals(app.getString(R.string.payment_history), text(host, R.id.main_toolbar_title));
    }

    @Test
    public void detailShowsThePaymentAndOnlyASuccessfulOneLeadsToRefund() {
        openHistoryFromMiniPos();
        // Row 5 holds M00001-000012, a failed payment, so its detail hides the void button.
        HistoryItemDetailActivity failed = openDetail(5);
        assertEquals("M00001-000012", text(failed, R.id.tv_his_detail_refno));
        assertEquals("Fail", text(failed, R.id.tv_his_detail_status));
        assertEquals(View.GONE, failed.findViewById(R.id.btn_his_detail_void).getVisibility());

        // Row 0 is the newest payment, a success of MYR 12.50, and its void button leads on to
        // RefundActivity.
        HistoryItemDetailActivity paid = openDetail(0);
        assertEquals("Table 7", text(paid, R.id.tv_his_detail_proddesc));
        assertEquals("T0200017", text(paid, R.id.tv_his_detail_transid));
        assertEquals("MYR 12.50", text(paid, R.id.tv_his_detail_amount));
        assertEquals("Success", text(paid, R.id.tv_his_detail_status));
        RefundActivity refund = openRefund(paid);
        // The refund form stays open for a successful payment.
        assertTrue(!refund.isFinishing());
    }

    @Test
    public void refundAboveTheOriginalAmountIsRefused() {
        openHistoryFromMiniPos();
        RefundActivity refund = openRefund(openDetail(0));
        EditText amount = refund.findViewById(R.id.edt_refund_amount);
        // The amount is checked as it is typed: 12.51 exceeds the original 12.50, so the error is
        // on the field at once.
        amount.setText("12.51");
        assertEquals("Amount must smaller than 12.50", amount.getError().toString());
        ((EditText) refund.findViewById(R.id.edt_refund_reason)).setText("Returned");
        refund.findViewById(R.id.btn_refund).performClick();
        // Polls once, giving the work the click posted a turn before the check that nothing was
        // started.
        TestHost.waitUntil(() -> true);
        assertNull(shadowOf(refund).getNextStartedActivityForResult());
    }

    @Test
    public void aRowReusedForAFailedPaymentShowsItsCause() {
        openHistoryFromMiniPos();
        PayHistoryAdapter adapter = (PayHistoryAdapter) rows.getAdapter();
        BaseViewHolder row = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(row, 0); // a successful payment: no cause shown
        adapter.bindViewHolder(row, 5); // the same row view, now for a failed payment
        // The cause label must become visible again for the failed payment, so a reused row view
        // does not keep the state of its earlier binding.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.pay_history_item_errorcause_intro).getVisibility());
    }

    @Test
    public void refundOfTheWholeAmountIsAccepted() {
        // Set before the list loads, so row 0 shows 10.10 and the limit is checked with an amount
        // other than the seeded 12.50.
        StubServer.state().order("200017").amount = new BigDecimal("10.10");
        openHistoryFromMiniPos();
        EditText amount = openRefund(openDetail(0)).findViewById(R.id.edt_refund_amount);
        amount.setText("10.10");
        // An amount equal to the original is within the limit, so no error is set.
        assertNull(amount.getError());
    }

    @Test
    public void voidAsksThePinRunsTheSdkVoidPageAndTheHistoryReloads() {
        // Turns on the PIN step of the void, which the other tests leave off.
        HistoryItemDetailActivity.useVoidPin = true;
        openHistoryFromMiniPos();
        HistoryItemDetailActivity detail = openDetail(0);
        RefundActivity refund = openRefund(detail);
        ((EditText) refund.findViewById(R.id.edt_refund_amount)).setText("10");
        ((EditText) refund.findViewById(R.id.edt_refund_reason)).setText("Returned");
        refund.findViewById(R.id.btn_refund).performClick();
        // With the flag on, the refund click shows a PIN dialog whose view is an EditText.
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pinDialog).getView()).setText("123456");
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The SDK is started only after the PIN is accepted, not within the click, so the test
        // polls for it.
        TestHost.waitUntil(() -> shadowOf(refund).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sdkRequest = shadowOf(refund).getNextStartedActivityForResult();
        assertEquals(1001, sdkRequest.requestCode);
        // Granted before the SDK activity is built from the captured request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IPayUnitedActivity sdk = Robolectric.buildActivity(IPayUnitedActivity.class, sdkRequest.intent).setup().get();

        // the gateway's void page: it gets the form the SDK posts and answers through cpjs
        PaymentConfig posted = (PaymentConfig) sdkRequest.intent.getSerializableExtra("com.ipay.android.IPAY_PAYMENT");
        assertEquals("V", posted.getPaymentType());
        Map<String, String> form = new HashMap<>();
        form.put("MerchantCode", posted.getMerchantCode());
        form.put("MerchantKey", posted.getMerchantKey());
        form.put("CCTransId", posted.getTransId());
        // Locale.US keeps a point as the decimal mark: the 10 typed in the refund form reaches the
        // SDK as total 10 and is written 10.00.
        form.put("Amount", String.format(Locale.US, "%.2f", posted.getTotal()));
        assertEquals("10.00", form.get("Amount"));
        form.put("Currency", posted.getCurrency());
        form.put("PIN", posted.getPin());
        form.put("UserName", posted.getUserName());
        // StubServer answers the form as the gateway's void page would and marks order 200017 as
        // VOID.
        String answer = StubServer.state().voidPage(form);
        ((IPayUnitedActivity.JsBridge) shadowOf(TestHost.find(sdk.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface("cpjs")).ActivateNextScreen(answer);
        // The answer goes to the cpjs JavaScript interface of the SDK's WebView, found in its
        // decor view, and the SDK finishes.
        assertTrue(sdk.isFinishing());
        assertEquals(State.VOID, StubServer.state().order("200017").status);

        // Results travel back in reverse order: SDK to refund form, refund form to detail, detail
        // to the history list.
        shadowOf(refund).receiveResult(sdkRequest.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Void Function Result", shadowOf(result).getTitle().toString());
        assertEquals("Result Code:\n0\nResult Messages:\nApproved", shadowOf(result).getMessage().toString());
        // Confirming the result dialog finishes the refund form; idling runs that on the main
        // looper.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refund.isFinishing());

        shadowOf(detail).receiveResult(refundRequest, shadowOf(refund).getResultCode(), shadowOf(refund).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(host).receiveResult(detailRequest, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The history reloads from page one: 15 rows, with the voided payment first.
        TestHost.waitUntil(() -> rows.getAdapter().getItemCount() == 15 && record(0).status == State.VOID);
    }
}

/*
 * Drives each pay option from the pay options screen to its outcome. It covers which tabs the
 * merchant's methods produce, then card payments (typed, scanned with card.io, Google Pay),
 * e-wallet, user scan and cash. Each test signs in against the stub server through PayFlow, opens
 * the screen for a new order and taps a tab. It then lets the SDK screen start, checks the URL and
 * the decrypted form the page was posted with, answers through the page's JavaScript bridge, and
 * follows the result back to the host. Outcomes are checked on the result detail screen and on the
 * server's last order, whose status is awaited rather than asserted at once.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import static my.com.zalvabex.qrpayment_collect.pay.PayFlow.form;
import static my.com.zalvabex.qrpayment_collect.pay.PayFlow.lastOrder;
import static my.com.zalvabex.qrpayment_collect.pay.PayFlow.page;
import static my.com.zalvabex.qrpayment_collect.pay.PayFlow.text;
import static my.com.zalvabex.qrpayment_collect.TestHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import my.com.cytania.ipayunitedsdk.IPayUnitedActivity;
import my.com.cytania.ipayunitedsdk.encoded.AlternateEncodedTableCopy;
import my.com.cytania.ipayunitedsdk.pay.IPayUnitedScannerActivity;
import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.firebase.MyFirebaseMessagingService;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayResultDetail;
import my.com.zalvabex.qrpayment_collect.pay.ui.CashPaymentFragment;
import my.com.zalvabex.qrpayment_collect.pay.ui.CreditCardPaymentFragment;
import my.com.zalvabex.qrpayment_collect.pay.ui.FragmentPayOptionEWallet;
import my.com.zalvabex.qrpayment_collect.ui.qr_code.QrCodeActivity;
import my.com.zalvabex.qrpayment_collect.ui.userscan.UserScanFragment;
import stubserver.State;
import stubserver.StubServer;

/**
 * Pay options (tabs from the merchant's methods) and each way to pay: card (typed, card.io, Google Pay), e-wallet,
 * user scan and cash, through the SDK's payment screen (its page played through cpjs) to the result screens and
 * the status on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class, instrumentedPackages = "io.card.payment")
public class PayOptionsJobsTest {

    /** Two digits of a year that is still valid on a card. */
    private static final String YY = String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + 3) % 100);

    /**
     * Every test starts signed in on a freshly reset stub server, with the dashboard's tab 1
     * current.
     */
    @Before
    public void setUp() {
        PayFlow.signIn();
    }

    /**
     * Runs after every test, including ones that failed.
     */
    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void theMerchantsPaymentMethodsBecomeTheTabs() {
        ActivityPayOptions options = PayFlow.payOptions("Lunch", "12.50");
        // With all the merchant's methods present, the tabs appear in this fixed order. Card is at
        // position 0, e-wallet at 1, user scan at 2 and cash at 3, which are the positions the
        // other tests pass to tab().
        assertEquals(List.of("Credit Card", "eWallet", "UserScan", "Cash"), tabTitles(options));

        // Removing every method except 373 leaves a single eWallet tab, so method 373 alone yields
        // that tab.
        StubServer.state().merchant("M00001").paymentMethods.removeIf(m -> m.id != 373);
        assertEquals(List.of("eWallet"), tabTitles(PayFlow.payOptions("Lunch", "12.50")));
    }

    @Test
    public void failedMethodListsCloseTheLoadingDialogAndBuildNoTabs() {
        // the account has signed in on another device: the answer carries no methods
        StubServer.state().user("demo").authentication = "token-elsewhere";
        // A token other than the one used to sign in makes the method list fail. The screen still
        // closes its loading dialog, which loaded() waits for, and builds no tabs.
        assertEquals(List.of(), tabTitles(loaded()));
        // the server fails (answers 500)
        StubServer.state().user("demo").authentication = "token-demo";
        // With the token restored, a null method list makes the server fail instead, and again no
        // tabs are built.
        StubServer.state().merchant("M00001").paymentMethods = null;
        assertEquals(List.of(), tabTitles(loaded()));
    }

    @Test
    public void withoutTheDashboardsTabThePayOptionsBuildNoTabs() {
        // as when the app is started again on this screen, without the dashboard
        ((IPay88QRPayApplication) RuntimeEnvironment.getApplication()).setCurrentTab(0);
        // With tab 0 current the screen builds no tabs. payOptions still returns, because the
        // pager gets an adapter anyway.
        assertEquals(List.of(), tabTitles(PayFlow.payOptions("Lunch", "12.50")));
    }

    @Test
    public void aFailedOrderClosesItsProgressDialog() {
        ActivityPayOptions options = PayFlow.payOptions("Cake", "42.00");
        StubServer.state().user("demo").merchantCode = "M00009"; // the server fails on the order (answers 500)
        // The cash button creates the order, and the server rejects it because of the merchant
        // code changed above.
        PayFlow.tab(options, CashPaymentFragment.class, 3).getView().findViewById(R.id.btn_paycash_pay).performClick();
        // Taken right after the click, the latest dialog is the order's progress dialog; the test
        // passes once it closes.
        Dialog creating = ShadowDialog.getLatestDialog();
        TestHost.waitUntil(() -> !creating.isShowing());
    }

    @Test
    public void appAndWalletChannelsStartTheSdkFromTheTabsActivity() {
        ActivityPayOptions options = PayFlow.payOptions("Cake", "42.00");
        CashPaymentFragment tab = PayFlow.tab(options, CashPaymentFragment.class, 3);
        // the app (4) and wallet (10) channels start the payment screen from the tab's activity
        for (int channel : new int[]{4, 10}) {
            // The requester is built directly, with the tab as its owner, and resumed. For both
            // channels the SDK start must appear on the tab's activity. startedForResult consumes
            // each start, so the second pass finds its own.
            new PaymentRequester(tab, options.transInfo, null, 1808, 3974, channel, "A", "E", "M").resume();
            PayFlow.startedForResult(options, IPayUnitedActivity.class);
        }
    }

    @Test
    public void typedCardIsPostedToTheCardPageAndItsSuccessReachesTheServer() throws Exception {
        // Permissions are granted first, so the SDK posts the card page without asking for them.
        PayFlow.grantSdkPermissions();
        ActivityPayOptions options = PayFlow.payOptions("Lunch", "12.50");
        View card = PayFlow.tab(options, CreditCardPaymentFragment.class, 0).getView();
        // The expiry is month 12 of a year three ahead. typeCard types it key by key, so the field
        // inserts its own slash.
        typeCard(card, "4111111111111111", "12" + YY, "123", "Ann Lee");
        card.findViewById(R.id.btn_payoption_credit_next).performClick();

        // sdk() waits for the order and the merchant key, so lastOrder can be read right after it.
        IPayUnitedActivity sdk = PayFlow.sdk(options);
        State.Order order = lastOrder();
        assertEquals("Lunch", order.prodDesc);
        assertEquals("Table 4", order.remark);
        assertEquals(new BigDecimal("12.50"), order.amount);
        // The card page's URL is the SDK table's primary value for 1; cash uses the secondary
        // value and the wallet scan the tertiary value.
        assertEquals(AlternateEncodedTableCopy.primaryValue(1), page(sdk).postedUrl);
        String form = form(page(sdk));
        // The form begins with the merchant and order fields in a fixed order. The key comes from
        // the stub server, PaymentId 2 is the card method, and the e-mail is the one payOptions
        // put in productName.
        assertTrue(form, form.startsWith("MerchantCode=M00001&MerchantKey=" + StubServer.state().merchant("M00001").key
                + "&PaymentId=2&RefNo=" + order.refNo + "&Amount=12.50&Currency=MYR&ProdDesc=Lunch&UserEmail=ann@example.com&"));
        // Later in the form come the card fields, with the expiry split into CCMonth 12 and the
        // two-digit CCYear.
        assertTrue(form, form.contains("&CCHolderName=Ann Lee&CCNo=4111111111111111&CCCVV=123&CCMonth=12&CCYear=" + YY + "&"));

        // The card page answers in "Key:Value;" pairs, and Status 1 with an empty ErrDesc is a
        // success.
        PayFlow.answer(options, sdk, "RefNo:" + order.refNo + ";Amount:12.50;TransId:T700;AuthCode:A1;Status:1;ErrDesc:");
        // The success starts the result detail screen, which detail() takes from the host's queue,
        // and the pay options screen finishes itself.
        ActivityPayResultDetail detail = detail(options);
        assertEquals("Credit Card", text(detail, R.id.tv_final_paydetail_paytype));
        assertEquals("T700", text(detail, R.id.tv_final_paydetail_transId));
        assertEquals("MYR 12.50", text(detail, R.id.tv_final_paydetail_transamount));
        assertTrue(options.isFinishing());
        // The server's status changes later, so it is awaited. The card path records paymentType B
        // together with the page's TransId.
        TestHost.waitUntil(() -> order.status == State.SUCCESS);
        assertEquals("T700", order.transId);
        assertEquals("B", order.paymentType);
    }

    @Test
    public void declinedAndCancelledCardPagesLeaveTheOrderUnpaid() {
        PayFlow.grantSdkPermissions();
        // Status 0 is a decline: the ErrDesc text appears as the second message line, and the
        // order ends FAILED.
        ActivityPayResultDetail declined = cardRun("TransId:T701;Status:0;ErrDesc:Card declined");
        assertEquals("Card declined", text(declined, R.id.tv_final_paydetail_msg2));
        State.Order first = lastOrder();
        TestHost.waitUntil(() -> first.status == State.FAILED);

        // A Status 0 answer with the cancel text voids the order instead of failing it. Each
        // cardRun makes a new order, so lastOrder is read again.
        cardRun("TransId:T702;Status:0;ErrDesc:Customer cancel transaction");
        State.Order second = lastOrder();
        TestHost.waitUntil(() -> second.status == State.VOID);
    }

    @Test
    public void cardNeedsAValidExpiryAndEveryField() {
        ActivityPayOptions options = PayFlow.payOptions("Lunch", "12.50");
        View card = PayFlow.tab(options, CreditCardPaymentFragment.class, 0).getView();
        // The order count before the attempts; none of the invalid entries below may create an
        // order.
        int orders = StubServer.state().orders().size();

        // "13" cannot be a month, so the field keeps "13" without a slash and flags it, and Next
        // shows a dialog instead of paying.
        typeCard(card, "4111111111111111", "13", "123", "Ann Lee");
        assertEquals("13", ((EditText) card.findViewById(R.id.edt_payoption_credit_date)).getText().toString());
        assertEquals("Enter a valid date: MM/YY", ((EditText) card.findViewById(R.id.edt_payoption_credit_date)).getError());
        card.findViewById(R.id.btn_payoption_credit_next).performClick();
        assertEquals("Invalid card's expiration date", dialogMessage());

        // January of last year, zero-padded to two digits, is an expired date, so it is rejected
        // with the same message.
        typeCard(card, "4111111111111111", "01" + String.format("%02d", Calendar.getInstance().get(Calendar.YEAR) % 100 - 1), "123", "Ann Lee");
        card.findViewById(R.id.btn_payoption_credit_next).performClick();
        assertEquals("Invalid card's expiration date", dialogMessage());

        // A valid expiry with an empty CVV gives the missing-info message instead.
        typeCard(card, "4111111111111111", "01" + YY, "", "Ann Lee");
        card.findViewById(R.id.btn_payoption_credit_next).performClick();
        assertEquals("Missing credit card payment info", dialogMessage());
        assertEquals(orders, StubServer.state().orders().size());
    }

    @Test
    public void anExpiryTypedWithItsOwnSlashIsFlagged() {
        View card = PayFlow.tab(PayFlow.payOptions("Lunch", "12.50"), CreditCardPaymentFragment.class, 0).getView();
        EditText expiry = card.findViewById(R.id.edt_payoption_credit_date);
        // In "1/" the typed slash sits where the month's second digit belongs, so the field is
        // flagged.
        typeCard(card, "4111111111111111", "1/", "123", "Ann Lee");
        assertEquals("Enter a valid date: MM/YY", expiry.getError());
        typeCard(card, "4111111111111111", "12/2", "123", "Ann Lee"); // "12" gets its slash, then the typed one
        assertEquals("Enter a valid date: MM/YY", expiry.getError());
    }

    @Test
    public void cardIoScanFillsTheFieldsAndAsksForTheCvv() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityPayOptions options = PayFlow.payOptions("Lunch", "12.50");
        View card = PayFlow.tab(options, CreditCardPaymentFragment.class, 0).getView();
        card.findViewById(R.id.layout_payoption_credit_scancard).performClick();

        // The scan area starts CardIOActivity for a result. The test delivers a card straight to
        // the host, with month 7 and year 2000 plus YY.
        Intent camera = PayFlow.startedForResult(options, CardIOActivity.class);
        CreditCard scanned = new CreditCard("4111111111111111", 7, 2000 + Integer.parseInt(YY), null, null, "ANN LEE");
        shadowOf(options).receiveResult(camera, CardIOActivity.RESULT_CARD_INFO,
                new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        // The number is shown in groups of four and the expiry as zero-padded MM/YY, so month 7
        // becomes "07/" plus YY; the holder name stays as scanned.
        assertEquals("4111 1111 1111 1111", ((EditText) card.findViewById(R.id.edt_payoption_credit_cardnum)).getText().toString());
        assertEquals("07/" + YY, ((EditText) card.findViewById(R.id.edt_payoption_credit_date)).getText().toString());
        assertEquals("ANN LEE", ((EditText) card.findViewById(R.id.edt_paycredit_cardholder)).getText().toString());

        // The scanned card carries no CVV, so the screen asks for it in a dialog. Filling the
        // dialog's EditText and clicking its Button copies the value into the card form.
        Dialog cvv = ShadowDialog.getLatestDialog();
        find(cvv.getWindow().getDecorView(), EditText.class).setText("987");
        find(cvv.getWindow().getDecorView(), Button.class).performClick();
        assertEquals("987", ((EditText) card.findViewById(R.id.edt_payoption_credit_cvccvv2)).getText().toString());
    }

    @Test
    public void unpaidGooglePaySheetEndsBackOnTheCardScreen() {
        ActivityPayOptions options = PayFlow.payOptions("Lunch", "12.50");
        // The Google Pay area skips the typed fields and goes straight to the SDK screen.
        PayFlow.tab(options, CreditCardPaymentFragment.class, 0).getView().findViewById(R.id.rl_gpay).performClick();

        // first run: the SDK asks for its permissions before anything else
        IPayUnitedActivity sdk = PayFlow.sdk(options);
        // Without the permissions the SDK asks first. The test then grants them and answers the
        // request with an all-zero array, each entry equal to PackageManager.PERMISSION_GRANTED.
        String[] asked = shadowOf(sdk).getLastRequestedPermission().requestedPermissions;
        PayFlow.grantSdkPermissions();
        sdk.onRequestPermissionsResult(0, asked, new int[asked.length]);

        // GpayInfo answered, the Wallet sheet answered unpaid
        TestHost.waitUntil(sdk::isFinishing);
        // The SDK finished without building a web checkout, so nothing was posted to a page on
        // this path.
        assertNull("no web checkout", find(sdk.getWindow().getDecorView(), WebView.class));
        // The unpaid result goes back to pay options, which stays open and starts no result
        // detail. The order is left PENDING under method 522.
        PayFlow.returnResult(options, sdk);
        assertFalse(options.isFinishing());
        assertNull(PayFlow.started(options, ActivityPayResultDetail.class));
        assertEquals(522, lastOrder().paymentId);
        assertEquals(State.PENDING, lastOrder().status);
    }

    @Test
    public void eWalletScanChoiceReadsTheCustomersCodeAndPays() throws Exception {
        // With the scan choice, the SDK starts its own scanner for a result, and the barcode is
        // handed back to the SDK screen.
        IPayUnitedActivity sdk = walletRun(R.id.cv_scan_payment);
        // walletRun stores the screen it opened in current; it is read here before a later
        // walletRun replaces it.
        ActivityPayOptions options = current;
        Intent scanner = PayFlow.startedForResult(sdk, IPayUnitedScannerActivity.class);
        shadowOf(sdk).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCANNER_RESULT", "281234567890123456").putExtra("SCANNER_RESULT_FORMAT", "CODE_128"));
        // The scanned code is posted to the table's tertiary value. The form carries method 234,
        // this order's reference, the amount with two decimals and BarcodeNo.
        assertEquals(AlternateEncodedTableCopy.tertiaryValue(1), page(sdk).postedUrl);
        String form = form(page(sdk));
        assertTrue(form, form.contains("&PaymentId=234&RefNo=" + lastOrder().refNo + "&Amount=20.00&"));
        assertTrue(form, form.contains("&BarcodeNo=281234567890123456&"));

        // The e-wallet page answers in JSON, and Status "1" is a success shown with the AliPay pay
        // type.
        PayFlow.answer(options, sdk, PayFlow.walletAnswer("1", "", ""));
        ActivityPayResultDetail detail = detail(options);
        assertEquals("AliPay", text(detail, R.id.tv_final_paydetail_paytype));
        State.Order order = lastOrder();
        TestHost.waitUntil(() -> order.status == State.SUCCESS);
        assertEquals("TW1", order.transId);
    }

    @Test
    public void eWalletQrChoicePreAuthorisesAndADeclineFails() {
        // The QR choice also goes through the scanner. Its success ends as a pre-authorisation:
        // the approve control is shown, and the order is made under method 373 and awaited to
        // PRE_AUTH.
        IPayUnitedActivity sdk = walletRun(R.id.cv_qr_payment);
        shadowOf(sdk).receiveResult(PayFlow.startedForResult(sdk, IPayUnitedScannerActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("SCANNER_RESULT", "281234567890123456").putExtra("SCANNER_RESULT_FORMAT", "CODE_128"));
        PayFlow.answer(current, sdk, PayFlow.walletAnswer("1", "", ""));
        ActivityPayResultDetail detail = detail(current);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.preauth_approve).getVisibility());
        State.Order preAuthorised = lastOrder();
        assertEquals(373, preAuthorised.paymentId);
        TestHost.waitUntil(() -> preAuthorised.status == State.PRE_AUTH);

        // A second run on a new screen scans another code and is declined with Status "0". Its
        // ErrDesc is shown, and the new order fails with no TransId set.
        sdk = walletRun(R.id.cv_scan_payment);
        shadowOf(sdk).receiveResult(PayFlow.startedForResult(sdk, IPayUnitedScannerActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("SCANNER_RESULT", "281234567890123457").putExtra("SCANNER_RESULT_FORMAT", "CODE_128"));
        PayFlow.answer(current, sdk, PayFlow.walletAnswer("0", "Insufficient balance", ""));
        assertEquals("Insufficient balance", text(detail(current), R.id.tv_final_paydetail_msg2));
        State.Order declined = lastOrder();
        TestHost.waitUntil(() -> declined.status == State.FAILED);
        assertNull("the pre-authorised payment's TransId", declined.transId);
    }

    @Test
    public void userScanShowsTheQrAndThePushOfItsPaymentOpensTheResult() throws Exception {
        PayFlow.grantSdkPermissions();
        ActivityPayOptions options = PayFlow.payOptions("Snacks", "13.00");
        // User scan is tab 2; its list must show two wallets, and the second is tapped.
        tapWallet(PayFlow.tab(options, UserScanFragment.class, 2).getView(), 2, 1);

        IPayUnitedActivity sdk = PayFlow.sdk(options);
        State.Order order = lastOrder();
        String form = form(page(sdk));
        // User scan posts method 327 and no BarcodeNo, because nothing is scanned on the device.
        assertTrue(form, form.contains("&PaymentId=327&RefNo=" + order.refNo + "&"));
        assertFalse(form, form.contains("BarcodeNo"));
        // The success answer adds a QRCode key through extra. The host passes it on to
        // QrCodeActivity together with the pay type and the reference.
        PayFlow.answer(options, sdk, PayFlow.walletAnswer("1", "", ",\"QRCode\":\"https://qrpay.example/qr/" + order.refNo + ".png\""));

        Intent shown = PayFlow.startedForResult(options, QrCodeActivity.class);
        assertEquals("https://qrpay.example/qr/" + order.refNo + ".png", shown.getStringExtra("key_qr_code"));
        assertEquals("Boost", shown.getStringExtra("key_pay_type"));
        assertEquals(order.refNo, shown.getStringExtra("key_ref_no"));
        // QrCodeActivity is built from the captured intent; once its progress view is gone, the
        // image must hold a drawable of non-zero width.
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, shown).setup().get();
        assertEquals("Boost", text(qr, R.id.payment_type_tv));
        ImageView qrImage = qr.findViewById(R.id.qr_code_img);
        TestHost.waitUntil(() -> qr.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(qrImage.getDrawable().getIntrinsicWidth() > 0);

        // A push for another reference must leave the QR screen open. Only the push for this
        // order's reference finishes it and starts the result detail from the QR screen.
        push("M00001-999999", "TB0");
        assertFalse("another reference's payment", qr.isFinishing());
        push(order.refNo, "TB1");
        assertTrue(qr.isFinishing());
        ActivityPayResultDetail detail = detail(qr);
        assertEquals("Boost", text(detail, R.id.tv_final_paydetail_paytype));
        assertEquals("TB1", text(detail, R.id.tv_final_paydetail_transId));
        assertEquals("MYR 13.00", text(detail, R.id.tv_final_paydetail_transamount));
        // Handing the QR screen's result back to pay options makes that screen finish too.
        PayFlow.returnResult(options, qr);
        assertTrue(options.isFinishing());
    }

    @Test
    public void cashTabPaysThroughTheCashPage() throws Exception {
        PayFlow.grantSdkPermissions();
        ActivityPayOptions options = PayFlow.payOptions("Cake", "42.00");
        PayFlow.tab(options, CashPaymentFragment.class, 3).getView().findViewById(R.id.btn_paycash_pay).performClick();

        IPayUnitedActivity sdk = PayFlow.sdk(options);
        State.Order order = lastOrder();
        // Cash uses method 6, is posted to the table's secondary value, and sends the signed-in
        // user as TerminalID.
        assertEquals(6, order.paymentId);
        assertEquals(AlternateEncodedTableCopy.secondaryValue(1), page(sdk).postedUrl);
        assertTrue(form(page(sdk)).contains("&TerminalID=demo&"));
        PayFlow.answer(options, sdk, "RefNo:" + order.refNo + ";Amount:42.00;TransId:TC1;AuthCode:A1;Status:1;ErrDesc:");
        // The cash path records paymentType C along with the page's TransId.
        TestHost.waitUntil(() -> order.status == State.SUCCESS);
        assertEquals("TC1", order.transId);
        assertEquals("C", order.paymentType);
    }

    /**
     * The pay options screen opened by the latest walletRun; each call replaces it.
     */
    private ActivityPayOptions current;

    /** E-wallet tab with both 234 and 373: the single AliPay entry asks QR or scan; the choice starts the SDK. */
    private IPayUnitedActivity walletRun(int choice) {
        PayFlow.grantSdkPermissions();
        current = PayFlow.payOptions("Lunch", "20.00");
        // With both 234 and 373 present, the e-wallet tab lists two wallets, and tapping the first
        // opens the QR-or-scan dialog.
        tapWallet(PayFlow.tab(current, FragmentPayOptionEWallet.class, 1).getView(), 1, 0);
        Dialog qrOrScan = ShadowDialog.getLatestDialog();
        assertTrue(qrOrScan.isShowing());
        qrOrScan.findViewById(choice).performClick();
        // The chosen option makes the pay options start the SDK screen, and this waits for that
        // start.
        return PayFlow.sdk(current);
    }

    /** Pay options without an order, once the loading dialog has closed. */
    private static ActivityPayOptions loaded() {
        // Built with no intent extras, so there is no order and only the method list loads. The
        // loading dialog is the latest dialog right after setup.
        ActivityPayOptions options = Robolectric.buildActivity(ActivityPayOptions.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestHost.waitUntil(() -> !loading.isShowing());
        return options;
    }

    /** Lays the tab's wallet list out, checks how many wallets it shows and taps the one at the position. */
    private static void tapWallet(View tab, int wallets, int position) {
        RecyclerView list = tab.findViewById(R.id.rv_ewallets);
        // The list has no size in a test, so it is measured and laid out at 1080 by 1920, which
        // creates its child views; getChildCount then counts the wallets shown.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(wallets, list.getChildCount());
        list.getChildAt(position).performClick();
    }

    /** A payment-result push for that reference, handed to the messaging service as the device does. */
    private static void push(String refNo, String transId) {
        // The payload matches the user scan order: method 327, amount 13.00 and Status 8. Only
        // RefNo and TransId vary between calls.
        String result = "{\"MerchantCode\":\"M00001\",\"RefNo\":\"" + refNo + "\",\"PaymentId\":327,\"TransId\":\"" + transId
                + "\",\"Currency\":\"MYR\",\"Amount\":\"13.00\",\"PaymentDate\":1717400000,\"ProdDesc\":\"Snacks\",\"Status\":8,\"Discount\":\"0.00\"}";
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("payment", result);
        // The service is created and started with the message intent. Idling the main looper lets
        // the screens react before the test checks them.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> tabTitles(ActivityPayOptions options) {
        TabLayout tabs = options.findViewById(R.id.payoption_tabs);
        List<String> titles = new ArrayList<>();
        // A tab whose text is null comes out as "null" through String.valueOf rather than
        // throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    private static void typeCard(View card, String number, String expiryDigits, String cvv, String holder) {
        ((EditText) card.findViewById(R.id.edt_payoption_credit_cardnum)).setText(number);
        EditText expiry = card.findViewById(R.id.edt_payoption_credit_date);
        // The expiry is cleared and then typed one character at a time with append, so the field's
        // watcher sees each key. For example "12" gets its slash before the year digits follow.
        expiry.setText("");
        for (char c : expiryDigits.toCharArray()) expiry.append(String.valueOf(c));
        ((EditText) card.findViewById(R.id.edt_payoption_credit_cvccvv2)).setText(cvv);
        ((EditText) card.findViewById(R.id.edt_paycredit_cardholder)).setText(holder);
    }

    /** A typed card paid on a new pay options screen; the page answers with the card page's "Key:Value;" text. */
    private static ActivityPayResultDetail cardRun(String pageAnswer) {
        // Each call makes a new screen and a new order with a valid card. The page answer gets
        // this order's reference and amount put in front.
        ActivityPayOptions options = PayFlow.payOptions("Lunch", "12.50");
        View card = PayFlow.tab(options, CreditCardPaymentFragment.class, 0).getView();
        typeCard(card, "4111111111111111", "12" + YY, "123", "Ann Lee");
        card.findViewById(R.id.btn_payoption_credit_next).performClick();
        IPayUnitedActivity sdk = PayFlow.sdk(options);
        PayFlow.answer(options, sdk, "RefNo:" + lastOrder().refNo + ";Amount:12.50;" + pageAnswer);
        return detail(options);
    }

    /** The result detail screen the host started, built from its intent. */
    private static ActivityPayResultDetail detail(Activity host) {
        // Consumes the queued start of the result detail screen; an absent one fails the test
        // instead of returning null.
        Intent next = PayFlow.started(host, ActivityPayResultDetail.class);
        if (next == null) throw new AssertionError("no result detail screen started");
        return Robolectric.buildActivity(ActivityPayResultDetail.class, next).setup().get();
    }

    private static String dialogMessage() {
        // Idles the looper so the dialog is shown, then reads its standard message view. It
        // dismisses the dialog before the next attempt.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}

/*
 * Drives the direct-payment screens end to end under Robolectric against the stub server. The
 * dashboard tile starts the form, and the form fetches a reference number. The product field gates
 * the way to the amount keypad, and the keypad builds the PaymentOrder it hands to the pay
 * options. Each test starts signed in and settles the host afterwards. The main test builds each
 * activity from the Intent the previous one started, so its steps follow the app's own navigation
 * order.
 */
package my.com.zalvabex.qrpayment_collect.directpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.directpay.ui.ActivityDirectPayAddAmount;
import my.com.zalvabex.qrpayment_collect.directpay.ui.ActivityDirectPayment;
import my.com.zalvabex.qrpayment_collect.error.ui.ActivityDialogMsg;
import my.com.zalvabex.qrpayment_collect.pay.PayFlow;
import my.com.zalvabex.qrpayment_collect.pay.PostRecordingWebView;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import my.com.zalvabex.qrpayment_collect.pay.ui.CashPaymentFragment;
import my.com.zalvabex.qrpayment_collect.ui.ActivityDashboard;
import stubserver.State;
import stubserver.StubServer;

/** Direct payment from the dashboard tile: reference number from the server, product, amount keypad, pay options. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class DirectPaymentJobsTest {

    @Before
    public void setUp() {
        // Runs before every test so each screen opens with a signed-in user; the sign-out test
        // then changes the server's view of that user.
        PayFlow.signIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, giving the host the chance to settle what the screens left
        // pending before the next test starts.
        TestHost.settle();
    }

    @Test
    public void referenceProductAndAmountLeadToPayOptions() {
        // setup() takes the dashboard through create, start and resume, so its tile is live to
        // click.
        Activity dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        dashboard.findViewById(R.id.dashboard_direct_payment).performClick();
        // The test does not follow navigation; it takes the Intent the dashboard started and
        // builds the next activity from it by hand.
        Intent start = PayFlow.started(dashboard, ActivityDirectPayment.class);

        Activity direct = Robolectric.buildActivity(ActivityDirectPayment.class, start).setup().get();
        EditText refNo = direct.findViewById(R.id.edt_directpay_refno);
        // The reference number arrives from the server asynchronously, so the test waits for the
        // field to fill and then checks that the server holds it as open.
        TestHost.waitUntil(() -> refNo.length() > 0);
        assertTrue(StubServer.state().openRefNos().contains(refNo.getText().toString()));

        // With the product field still empty, Next shows the required-field message somewhere
        // under the coordinator view and starts no keypad.
        direct.findViewById(R.id.btn_directpay_next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(direct.findViewById(R.id.cordinator), direct.getString(R.string.require_filed)));
        assertNull(PayFlow.started(direct, ActivityDirectPayAddAmount.class));

        ((EditText) direct.findViewById(R.id.edt_directpay_prodservice)).setText("Catering");
        ((EditText) direct.findViewById(R.id.edt_directpay_remark)).setText("Table 4");
        ((EditText) direct.findViewById(R.id.edt_directpay_email)).setText("ann@example.com");
        // With product, remark and email filled, Next starts the keypad and finishes the form.
        direct.findViewById(R.id.btn_directpay_next).performClick();
        Intent keypadStart = PayFlow.started(direct, ActivityDirectPayAddAmount.class);
        assertTrue(direct.isFinishing());

        Activity keypad = Robolectric.buildActivity(ActivityDirectPayAddAmount.class, keypadStart).setup().get();
        EditText amount = keypad.findViewById(R.id.edt_directpay_addamount);
        // Enter on an empty amount opens a dialog with this message instead of starting the pay
        // options.
        keypad.findViewById(R.id.btn_enter_add_amount).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals("Don't forget add amount", ((TextView) empty.findViewById(android.R.id.message)).getText().toString());
        empty.dismiss();
        // a lone dot is no amount either
        press(keypad, R.id.directpay_addamount_input_t9_key_dot, R.id.btn_enter_add_amount);
        assertEquals("Don't forget add amount", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Backspace removes the dot, so the digits below start from an empty amount.
        press(keypad, R.id.directpay_addamount_input_t9_key_backspace);

        // Digits get a thousands separator as they are typed: 1, 2, 3, 4 shows as 1,234.
        press(keypad, R.id.directpay_addamount_input_t9_key_1, R.id.directpay_addamount_input_t9_key_2,
                R.id.directpay_addamount_input_t9_key_3, R.id.directpay_addamount_input_t9_key_4);
        assertEquals("1,234", amount.getText().toString());
        // Only two decimals are kept: after 5 and 6 the 7 is dropped, giving 1,234.56.
        press(keypad, R.id.directpay_addamount_input_t9_key_dot, R.id.directpay_addamount_input_t9_key_5,
                R.id.directpay_addamount_input_t9_key_6, R.id.directpay_addamount_input_t9_key_7);
        assertEquals("1,234.56", amount.getText().toString());
        // Three backspaces remove 6, 5 and the dot, because the dropped 7 was never stored; a
        // fourth takes the last digit off, leaving 123.
        for (int i = 0; i < 3; i++) press(keypad, R.id.directpay_addamount_input_t9_key_backspace);
        assertEquals("1,234", amount.getText().toString());
        press(keypad, R.id.directpay_addamount_input_t9_key_backspace);
        assertEquals("123", amount.getText().toString());
        // 0, dot, 5 turn 123 into 1230.5, the amount the order below carries.
        press(keypad, R.id.directpay_addamount_input_t9_key_0, R.id.directpay_addamount_input_t9_key_dot,
                R.id.directpay_addamount_input_t9_key_5);
        keypad.findViewById(R.id.btn_enter_add_amount).performClick();

        // The pay options are started for a result, and the order travels as a parcelable named
        // transinf inside a bundle of the same name.
        Intent options = PayFlow.startedForResult(keypad, ActivityPayOptions.class);
        PaymentOrder order = options.getBundleExtra("transinf").getParcelable("transinf");
        assertEquals(new BigDecimal("1230.5"), order.amount);
        // The order's slots hold the form's fields this way: reference in merchantCode, product in
        // orderId, remark in currency, email in productName.
        assertEquals(refNo.getText().toString(), order.merchantCode);
        assertEquals("Catering", order.orderId);
        assertEquals("Table 4", order.currency);
        assertEquals("ann@example.com", order.productName);
        // the keypad waits for the pay options' answer: back unpaid, Enter works again
        assertFalse(keypad.isFinishing());
        // A cancelled result leaves the keypad open with Enter clickable, so the amount can be
        // sent again.
        shadowOf(keypad).receiveResult(options, Activity.RESULT_CANCELED, null);
        assertFalse(keypad.isFinishing());
        assertTrue(keypad.findViewById(R.id.btn_enter_add_amount).isClickable());

        // paid (in cash) on the pay options it opened: the server's order is the one under that reference
        PayFlow.grantSdkPermissions();
        // The pay options are built from the Intent the keypad started, so they carry the same
        // order.
        ActivityPayOptions pay = Robolectric.buildActivity(ActivityPayOptions.class, options).setup().visible().get();
        TestHost.waitUntil(() -> ((ViewPager) pay.findViewById(R.id.payoption_viewpager)).getAdapter() != null);
        // Cash is the fourth tab, index 3, and the view pager's adapter has to exist before that
        // fragment can be reached.
        PayFlow.tab(pay, CashPaymentFragment.class, 3).getView().findViewById(R.id.btn_paycash_pay).performClick();
        // The SDK's answer is a semicolon-separated list of key:value pairs; its RefNo ties it to
        // the server's order for this reference.
        PayFlow.answer(pay, PayFlow.sdk(pay), "RefNo:" + refNo.getText() + ";Amount:1230.50;TransId:TD1;AuthCode:A1;Status:1;ErrDesc:");
        State.Order paid = StubServer.state().orderByRefNo(refNo.getText().toString());
        // The server marks the order paid asynchronously, and it stores the amount with two
        // decimals, 1230.50, though the order carried 1230.5.
        TestHost.waitUntil(() -> paid.status == State.SUCCESS);
        assertEquals("Catering", paid.prodDesc);
        assertEquals(new BigDecimal("1230.50"), paid.amount);
        // paid: the keypad closes
        shadowOf(keypad).receiveResult(options, Activity.RESULT_OK, null);
        assertTrue(keypad.isFinishing());
    }

    @Test
    public void thePaymentHistoryShowsItsMenuButton() {
        Activity direct = Robolectric.buildActivity(ActivityDirectPayment.class).setup().get();
        // Clicking the toolbar's history button and idling the main looper for the posted UI work
        // makes the menu layout visible; clicking its button must then not throw.
        direct.findViewById(R.id.main_toolbar_history).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, direct.findViewById(R.id.main_toolbar_hismenu_layout).getVisibility());
        direct.findViewById(R.id.main_toolbar_hismenu).performClick();
    }

    @Test
    public void aDeviceSignedOutElsewhereGetsTheSignInErrorInsteadOfAReference() {
        // The server now holds this user as signed in on another device, so the reference request
        // fails.
        StubServer.state().user("demo").authentication = "signed-in-on-another-device";
        Activity direct = Robolectric.buildActivity(ActivityDirectPayment.class).setup().get();
        // A one-element array holds the Intent because the lambda can only write through an
        // effectively final variable.
        Intent[] error = new Intent[1];
        TestHost.waitUntil(() -> (error[0] = PayFlow.started(direct, ActivityDialogMsg.class)) != null);
        // The error dialog is started with type 2, and the reference field stays empty.
        assertEquals(2, error[0].getIntExtra("type", 0));
        assertEquals("", ((EditText) direct.findViewById(R.id.edt_directpay_refno)).getText().toString());
    }

    /**
     * Clicks each key in the order given, without idling the looper between clicks.
     */
    private static void press(Activity keypad, int... keys) {
        for (int key : keys) keypad.findViewById(key).performClick();
    }

    /**
     * Depth-first search for any TextView whose text equals the given string exactly;
     * contentEquals compares the characters, so styled text matches too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

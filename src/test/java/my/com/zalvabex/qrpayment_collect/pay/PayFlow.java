/*
 * Shared steps for the pay tests, built on the stub server and Robolectric. signIn resets the
 * server and leaves the device signed in. payOptions opens the pay options screen for a new order,
 * tab selects a payment tab, and sdk builds the SDK screen that the tab asked the host to start.
 * The SDK's page is never loaded: page reads what the PostRecordingWebView shadow recorded, form
 * decrypts the posted key with the SDK's own cipher, and answer drives the page's JavaScript
 * bridge and then hands the result back to the host. startedForResult and started drain the host's
 * queue of started activities, so any started intent can be found only once.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.google.firebase.iid.FirebaseInstanceId;

import my.com.cytania.ipayunitedsdk.IPayUnitedActivity;
import my.com.cytania.ipayunitedsdk.crypto.AesCipher;
import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.directpay.model.PaymentOrder;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayOptions;
import stubserver.State;
import stubserver.StubServer;

/**
 * What the pay tests share: a signed-in device, the pay options of a direct-pay order, and the SDK's
 * payment page played by the test (the page itself is never loaded).
 */
public final class PayFlow {

    private PayFlow() {
    }

    /** The state sign-in leaves: the server's token and the preferences the login screen stores; the dashboard's tab 1. */
    public static void signIn() {
        // Device setup comes first, then the server reset, so the sign-in runs against fresh
        // server state.
        TestHost.setUpDevice();
        StubServer.reset();
        TestHost.signIn();
        // Writes the preferences the login screen would leave: an empty xfield1 and the current
        // messaging token under firebase. commit writes synchronously, so the screen opened next
        // can read them. Tab 1 is then made current, because with tab 0 the pay options build no
        // tabs, as the test without the dashboard's tab shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE).edit()
                .putString("xfield1", "").putString("firebase", FirebaseInstanceId.getInstance().getToken()).commit();
        ((IPay88QRPayApplication) RuntimeEnvironment.getApplication()).setCurrentTab(1);
    }

    /** The permissions the SDK screen asks for. */
    public static void grantSdkPermissions() {
        // Granting on the application's shadow makes the permissions hold for every activity; the
        // Google Pay test leaves them out so the SDK has to ask first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    /**
     * Pay options for a direct-pay order handed over as ActivityDirectPayAddAmount does (reference number, product,
     * remark, e-mail, amount), once its tabs are built.
     */
    static ActivityPayOptions payOptions(String product, String amount) {
        // The fields are filled in the order the doc comment lists. orderId carries the product,
        // currency the remark and productName the e-mail. The card test reads these back as
        // prodDesc, remark and the form's UserEmail.
        PaymentOrder order = new PaymentOrder();
        order.merchantCode = "";
        order.orderId = product;
        order.currency = "Table 4";
        order.productName = "ann@example.com";
        // BigDecimal keeps the scale of the text, so "12.50" stays equal to new
        // BigDecimal("12.50") in assertEquals, where "12.5" would not.
        order.amount = new BigDecimal(amount);
        Bundle bundle = new Bundle();
        // The order is nested: a Parcelable inside a Bundle, and that Bundle is itself the intent
        // extra; both use the key "transinf".
        bundle.putParcelable("transinf", order);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPayOptions.class).putExtra("transinf", bundle);
        // setup runs create, start and resume, and visible attaches the window so views can be
        // found and clicked.
        ActivityPayOptions options = Robolectric.buildActivity(ActivityPayOptions.class, intent).setup().visible().get();
        ViewPager pager = options.findViewById(R.id.payoption_viewpager);
        // The tabs are built only after the payment methods load. The screen is returned once the
        // pager has an adapter, and tab() relies on that.
        TestHost.waitUntil(() -> pager.getAdapter() != null);
        return options;
    }

    /** Selects the tab and returns its fragment. */
    public static <T extends Fragment> T tab(ActivityPayOptions options, Class<T> type, int position) {
        ((ViewPager) options.findViewById(R.id.payoption_viewpager)).setCurrentItem(position);
        // Idling the main looper lets the pager create and attach the selected fragment before the
        // fragment manager is searched.
        ShadowLooper.idleMainLooper();
        // Fragments are matched by class, not by position, so position only chooses the page; a
        // class the manager does not hold fails the test.
        for (Fragment f : options.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Waits for the order and the merchant key, then starts the SDK screen the pay options were asked to start. */
    public static IPayUnitedActivity sdk(Activity host) {
        // The SDK screen is built from the very intent the host queued for it, so it gets the
        // extras the pay options put there.
        return Robolectric.buildActivity(IPayUnitedActivity.class, startedForResult(host, IPayUnitedActivity.class)).setup().get();
    }

    /** Waits until the host has started that activity for a result (the device's start queue is shared: others are skipped). */
    public static Intent startedForResult(Activity host, Class<? extends Activity> type) {
        // A one-element array lets the lambda hand the matching intent out.
        Intent[] found = new Intent[1];
        TestHost.waitUntil(() -> {
            // Each poll removes an intent from the host's queue, so a non-matching start is
            // dropped and cannot be found later. The lambda returns true on the first match by
            // component class name.
            for (ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult(); next != null;
                 next = shadowOf(host).getNextStartedActivityForResult()) {
                if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The activity of that type the host has started since the last look, or null. */
    public static Intent started(Activity host, Class<? extends Activity> type) {
        // Does not wait: it drains what is queued now, dropping non-matching starts, and returns
        // null when none matches.
        for (Intent next = shadowOf(host).getNextStartedActivity(); next != null; next = shadowOf(host).getNextStartedActivity()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    public static PostRecordingWebView page(Activity sdk) {
        // Shadow.extract gives the PostRecordingWebView shadow of the WebView found under the
        // decor view; its postedUrl and postedData hold what the SDK posted in place of loading
        // it.
        return Shadow.extract(TestHost.find(sdk.getWindow().getDecorView(), WebView.class));
    }

    /** The form the page was posted with, "platform=android&key=<hex>", its key read back with the SDK's own cipher. */
    public static String form(PostRecordingWebView page) throws Exception {
        // Example: for a body ending in "&key=0aff", indexOf finds "&key=" and the added 5 skip
        // past it, leaving "0aff". The loop then turns that into the two bytes 0x0a and 0xff; this
        // needs the key to be last in the body.
        String body = new String(page.postedData, StandardCharsets.UTF_8);
        String hex = body.substring(body.indexOf("&key=") + 5);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // A new AesCipher is built only so its private keySpec and ivSpec can be read by
        // reflection; decryption then uses the key and IV that cipher holds.
        AesCipher sdkCipher = new AesCipher();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, (SecretKeySpec) field(sdkCipher, "keySpec"), (IvParameterSpec) field(sdkCipher, "ivSpec"));
        // doFinal removes the PKCS5 padding, and trim drops any surrounding whitespace before the
        // tests match the form text.
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8).trim();
    }

    /** The page calls cpjs.ActivateNextScreen; what the SDK screen finishes with goes back to the host as the system would. */
    public static void answer(Activity host, IPayUnitedActivity sdk, String pageAnswer) {
        ((IPayUnitedActivity.JsBridge) page(sdk).getJavascriptInterface("cpjs")).ActivateNextScreen(pageAnswer);
        // The bridge is called directly, as the page would call it. The SDK screen must have
        // finished by this point, or returnResult fails.
        returnResult(host, sdk);
    }

    /** What the finished screen set goes back to the host that started it for a result. */
    static void returnResult(Activity host, Activity finished) {
        // A screen that has not called finish fails here, so a missing result is reported rather
        // than delivered as nothing.
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " is still open");
        // The host's onActivityResult gets the code and data the finished screen set; the finished
        // screen's own intent identifies which request this answers.
        shadowOf(host).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** An e-wallet page answer (JSON, the keys the SDK requires). */
    static String walletAnswer(String status, String errDesc, String extra) {
        // Values are spliced in unescaped, so status and errDesc must not contain quotes. extra
        // goes after Discount and must be empty or start with a comma, e.g. ",\"QRCode\":\"...\"".
        return "{\"MerchantCode\":\"M00001\",\"PaymentId\":\"234\",\"RefNo\":\"R\",\"Amount\":\"12.50\",\"Currency\":\"MYR\","
                + "\"Remark\":\"\",\"TransId\":\"TW1\",\"Status\":\"" + status + "\",\"ErrDesc\":\"" + errDesc + "\",\"Signature\":\"S\","
                + "\"BankMID\":\"\",\"ActionType\":\"\",\"BindCardErrDescc\":\"\",\"CCName\":\"\",\"CCNo\":\"\",\"Lang\":\"UTF-8\","
                + "\"PaymentType\":\"A\",\"Requery\":\"\",\"S_bankname\":\"\",\"S_country\":\"\",\"TokenId\":\"\",\"Xfield1\":\"\","
                + "\"transStatus\":\"\",\"Discount\":\"0.00\"" + extra + "}";
    }

    static State.Order lastOrder() {
        // The newest order is the last in the server's list; with no orders, get(-1) is out of
        // range and throws.
        List<State.Order> orders = StubServer.state().orders();
        return orders.get(orders.size() - 1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the target's own class, not its superclasses, and
        // setAccessible opens the private field for reading.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}

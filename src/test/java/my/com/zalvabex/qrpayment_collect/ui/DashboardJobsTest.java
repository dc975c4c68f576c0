/*
 * Drives the dashboard and the screens around it under Robolectric against StubServer, one
 * scenario per test. setUp resets the device, the server data and the static useVoidPin flag
 * before each test. Tests that need a session sign in through TestHost first, then build an
 * activity and check what it started, showed or stored. The password, language and authentication
 * keys are read from the same "ipay88refs" preferences the app writes. The find and texts helpers
 * walk the view tree, so widgets with no id can be found by type and label.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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

import my.com.zalvabex.qrpayment_collect.IPay88QRPayApplication;
import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.account.ActivityAccountInfo;
import my.com.zalvabex.qrpayment_collect.account.ActivityLoginScreen;
import my.com.zalvabex.qrpayment_collect.directpay.ui.ActivityDirectPayment;
import my.com.zalvabex.qrpayment_collect.error.ErrorDialogLauncher;
import my.com.zalvabex.qrpayment_collect.error.ui.ActivityDialogMsg;
import my.com.zalvabex.qrpayment_collect.minpos.ui.ActivityMiniPOS;
import my.com.zalvabex.qrpayment_collect.pay.his.HistoryItemDetailActivity;
import my.com.zalvabex.qrpayment_collect.ui.setting_option.ActivitySettingOptions;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;
import stubserver.StubServer;

/** Dashboard, its update check, settings and language, password-protect, lock and error screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestHost.setUpDevice();
        // Restores the default server data, so a test's setVersion call or removed dpp_code does
        // not carry into the next test.
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // The file name must match the one the app writes. The language and authentication
        // assertions read their values from here.
        prefs = app.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        // The field is static and outlives each test in the same JVM. The version tests assert how
        // the dashboard sets it, so it starts from a known value.
        HistoryItemDetailActivity.useVoidPin = false;
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** What a login leaves behind: the server's token for demo and the keys the dashboard checks. */
    private void signIn() {
        TestHost.signIn();
        // Written with commit rather than apply, so the value is on disk before any activity is
        // built.
        prefs.edit().putString("firebase", "fcm-token").commit();
    }

    /** Opens the dashboard and waits until the version node's answer has closed the loading dialog. */
    private ActivityDashboard openDashboard() {
        // setup runs create, start and resume. That is where the dashboard shows its loading
        // dialog and asks the server for the version node.
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        Dialog loading = null;
        // Keeps the last ProgressDialog among every dialog shown so far, skipping earlier dialogs
        // of other kinds. The wait below dereferences it, so one must have been shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) loading = shown;
        }
        // An effectively final copy is needed because the lambda cannot capture loading, which the
        // loop reassigns.
        Dialog last = loading;
        TestHost.waitUntil(() -> !last.isShowing());
        return dashboard;
    }

    private static Intent next(Activity activity) {
        // Each call removes the intent it returns. Repeated calls walk through the started
        // activities in order, and the call returns null once none are left, as the assertion on
        // the signed-in dashboard relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void dashboardOpensItsScreensAndClosesOnTheSecondBack() {
        // With no sign-in, the dashboard's only start is the login screen.
        ActivityDashboard signedOut = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        assertEquals(ActivityLoginScreen.class.getName(), next(signedOut).getComponent().getClassName());

        signIn();
        ActivityDashboard dashboard = openDashboard();
        assertNull("signed in without a password: nothing else opens", next(dashboard));
        dashboard.findViewById(R.id.dashboard_direct_payment).performClick();
        assertEquals(ActivityDirectPayment.class.getName(), next(dashboard).getComponent().getClassName());
        // Opening Direct payment also records tab 1 on the application object.
        assertEquals(1, ((IPay88QRPayApplication) app).getCurrentTab());
        dashboard.findViewById(R.id.btn_dashboard_setting).performClick();
        assertEquals(ActivitySettingOptions.class.getName(), next(dashboard).getComponent().getClassName());

        // Constants.enabled hides Mini POS and over-counter; Mini POS still opens when started (the
        // over-counter scanner is the over-counter jobs' own).
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_mini_POS).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_over_counterpay_payment).getVisibility());
        // Mini POS is built directly, because its dashboard tile is hidden.
        assertFalse(Robolectric.buildActivity(ActivityMiniPOS.class).setup().get().isFinishing());

        // The first back press only shows the toast. The dashboard finishes only on the second
        // press.
        dashboard.onBackPressed();
        assertEquals(app.getString(R.string.backpress_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerAsksToUpdateAndPinTurnsVoidPinOn() {
        // The server reports a version above the installed one.
        StubServer.state().setVersion(2, 1);
        signIn();
        ActivityDashboard dashboard = openDashboard();
        assertTrue(HistoryItemDetailActivity.useVoidPin);
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(app.getString(R.string.new_version), update.getContentView().getText().toString());

        update.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button opens the store page for this package and finishes the dashboard.
        assertEquals("market://details?id=" + app.getPackageName(), next(dashboard).getDataString());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void sameVersionOnTheServerLeavesTheDashboardOpenAndPinOff() {
        // Starts the flag at true, so the assertion below proves the dashboard cleared it rather
        // than the value left by setUp.
        HistoryItemDetailActivity.useVoidPin = true;
        StubServer.state().setVersion(1, 0);
        signIn();
        ActivityDashboard dashboard = openDashboard();
        assertFalse(HistoryItemDetailActivity.useVoidPin);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void aVersionNodeWithoutItsCodeLeavesTheDashboardOpen() {
        // With dpp_code removed, the dashboard neither finishes nor turns the flag off.
        StubServer.state().database("version").getAsJsonObject().remove("dpp_code");
        signIn();
        ActivityDashboard dashboard = openDashboard();
        assertTrue(HistoryItemDetailActivity.useVoidPin);
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void passwordProtectLetsTheRightPasswordPassAndRefusesAWrongOne() {
        signIn();
        // The preference holds only the MD5 hash, so typing the plain digits 2580 is what must
        // pass.
        prefs.edit().putString("passwd", AppUtils.md5("2580")).commit();
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        Intent asked = next(dashboard);
        assertEquals(ActivityPasswordProtect.class.getName(), asked.getComponent().getClassName());
        ActivityPasswordProtect protect = Robolectric.buildActivity(ActivityPasswordProtect.class, asked).setup().get();
        TextView input = protect.findViewById(R.id.editor_passwd_protection);

        // The keys 1, 2, 3 type "123", whose hash does not match. The screen shows the toast,
        // empties the field and stays open.
        for (int key : new int[]{R.id.passprotect_t9_key_1, R.id.passprotect_t9_key_2, R.id.passprotect_t9_key_3}) {
            protect.findViewById(key).performClick();
        }
        protect.findViewById(R.id.btn_validate_password_protect).performClick();
        assertEquals("Invalid password", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertFalse(protect.isFinishing());

        // The keys 2, 5, 9 are typed, the backspace removes the 9, and then 8 and 0 follow. The
        // field reads "2580".
        for (int key : new int[]{R.id.passprotect_t9_key_2, R.id.passprotect_t9_key_5, R.id.passprotect_t9_key_9,
                R.id.passprotect_t9_key_backspace, R.id.passprotect_t9_key_8, R.id.passprotect_t9_key_0}) {
            protect.findViewById(key).performClick();
        }
        assertEquals("2580", input.getText().toString());
        protect.findViewById(R.id.btn_validate_password_protect).performClick();
        // A match finishes the screen with result code 2.
        assertEquals(2, shadowOf(protect).getResultCode());
        assertTrue(protect.isFinishing());
    }

    @Test
    public void settingsLanguageIsStoredAndAppliedAndAccountInfoOpens() {
        signIn();
        ActivityController<ActivitySettingOptions> controller = Robolectric.buildActivity(ActivitySettingOptions.class).setup();
        ActivitySettingOptions settings = controller.get();
        TextView current = settings.findViewById(R.id.settings_current_language);
        assertEquals("English", current.getText().toString());

        settings.findViewById(R.id.settings_applanguage_layout).performClick();
        // The language list is a support AlertDialog, and item 2 is the entry that stores "ms".
        // Idling the main looper lets the click handler save the choice and dismiss the dialog
        // before the assertions.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("ms", prefs.getString("language", null));
        // The value is read back from the activity the controller currently holds, after the
        // locale was applied to it.
        assertEquals("ms", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The next start of the app reads the language that settings stored.
        app.onCreate();
        assertEquals("ms", app.getResources().getConfiguration().locale.getLanguage());

        // A fresh settings screen reads the stored code and shows its display name.
        ActivitySettingOptions again = Robolectric.buildActivity(ActivitySettingOptions.class).setup().get();
        assertEquals("Bahasa Melayu", ((TextView) again.findViewById(R.id.settings_current_language)).getText().toString());
        again.findViewById(R.id.settings_account_info_layout).performClick();
        assertEquals(ActivityAccountInfo.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void lockScreenReturnsTheEnteredPinAndPinLoginShows() {
        // The lock screen is built without extras. In this state its forgot link and image stay
        // hidden.
        ActivityController<BaseLockActivity> controller = Robolectric.buildActivity(BaseLockActivity.class).setup();
        BaseLockActivity lock = controller.get();
        // find returns null when nothing matches, so a missing label fails here with an exception
        // rather than an assertion.
        assertEquals(View.GONE, find(lock.getWindow().getDecorView(), TextView.class, "Forgot?").getVisibility());
        assertEquals(View.GONE, find(lock.getWindow().getDecorView(), android.widget.ImageView.class, null).getVisibility());
        // Each digit button is found by its label. Six digits finish the screen with no confirm
        // press.
        for (char digit : "123456".toCharArray()) {
            find(lock.getWindow().getDecorView(), Button.class, String.valueOf(digit)).performClick();
        }
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("123456", shadowOf(lock).getResultIntent().getStringExtra("pin_code"));

        // Backing out of a fresh lock screen gives RESULT_CANCELED and no PIN.
        BaseLockActivity backed = Robolectric.buildActivity(BaseLockActivity.class).setup().get();
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());

        PinLoginActivity pinLogin = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
        assertFalse(pinLogin.isFinishing());
        assertNotNull(pinLogin.findViewById(android.R.id.content));
    }

    /** The first view of the type (with the text, when one is given) in the tree. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // contentEquals compares characters, so styled text matches too. The TextView cast is
        // reached only when a text is given, so text searches need a TextView type.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        // Searches depth first, children in index order, and returns the first match found.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void networkErrorScreenShowsTheSettingRowsAndOpensWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the device reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The settings screen sends the error screen with type 1 instead of opening normally. The
        // intent is read from the application's queue.
        Robolectric.buildActivity(ActivitySettingOptions.class).setup();
        Intent error = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDialogMsg.class.getName(), error.getComponent().getClassName());
        // Type 1 gives the network error, which shows the mobile-data and Wi-Fi rows. Type 2,
        // below, gives the authentication error, which hides them.
        assertEquals(1, error.getIntExtra("type", 0));

        ActivityDialogMsg screen = Robolectric.buildActivity(ActivityDialogMsg.class, error).setup().get();
        // Runs posted main-looper work, so the message text and row visibility are set before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(screen).contains("Network error"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_msg_mobile_data).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_msg_wifi).getVisibility());
    }

    @Test
    public void authenticationErrorScreenHidesTheSettingRowsAndSignsOut() {
        signIn();
        ErrorDialogLauncher.startErrorActivity(app, 2);
        Intent error = shadowOf(app).getNextStartedActivity();
        ActivityDialogMsg screen = Robolectric.buildActivity(ActivityDialogMsg.class, error).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(screen).contains("Authentication error"));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_msg_mobile_data).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_msg_wifi).getVisibility());

        screen.findViewById(R.id.btnReauthorize).performClick();
        // The empty default makes both a removed key and an emptied one pass.
        assertEquals("", prefs.getString("authentication", ""));
        // Reauthorizing clears the session, restarts from the splash screen and finishes the error
        // screen.
        assertEquals(ActivitySplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static String texts(Activity activity) {
        // Joins every TextView's text, one per line, so contains can find a message wherever it
        // sits.
        StringBuilder all = new StringBuilder();
        collect(activity.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // Buttons and EditTexts are TextView subclasses, so their text is collected too.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), all);
        }
    }
}

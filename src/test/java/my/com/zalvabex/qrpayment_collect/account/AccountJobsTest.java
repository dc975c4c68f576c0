/*
 * Walks the account screens as a user would. Each activity is built from the Intent the previous
 * screen started, fields are filled with setText and views are clicked, and every step pumps the
 * main looper so answers from StubServer land. Assertions read toasts, the latest dialog's texts,
 * the preferences file ipay88refs and the server's own state. setUp resets the server for every
 * case, which the cases rely on for user demo with password demo1234 and merchant M00001. tearDown
 * drains late answers.
 */
package my.com.zalvabex.qrpayment_collect.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.ui.ActivityDashboard;
import my.com.zalvabex.qrpayment_collect.ui.ActivitySplashScreen;
import my.com.zalvabex.qrpayment_collect.ui.setting_option.ActivitySettingOptions;
import stubserver.State;
import stubserver.StubServer;

/** The account jobs, from the login screen (or the launcher) on, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private Application app;

    @Before
    public void setUp() {
        TestHost.setUpDevice();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    // ---- sign in, stay signed in

    @Test
    public void signInFromTheLauncherOpensTheDashboardAndKeepsTheAccount() {
        // The launcher Intent starts the splash, and startedFrom waits for the login screen it
        // opens. That screen is then built from the same Intent.
        ActivityLoginScreen login = start(startedFrom(start(new Intent(app, ActivitySplashScreen.class))));
        Intent next = signIn(login, "demo", "demo1234");

        assertEquals(ActivityDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(app.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = prefs();
        // The token saved on the device must be the server's current one for demo.
        assertEquals(StubServer.state().user("demo").authentication, prefs.getString("authentication", ""));
        assertEquals("demo", prefs.getString("curr_accname", ""));
        assertEquals("M00001", prefs.getString("merchantcode", ""));
        assertEquals("MY", prefs.getString("country_code2", ""));
        assertEquals("MYR", prefs.getString("currency", ""));
        // The device token is kept locally and sent with the sign-in, so both sides hold the same
        // non-empty value.
        assertFalse(prefs.getString("firebase", "").isEmpty());
        assertEquals(prefs.getString("firebase", ""), StubServer.state().user("demo").deviceToken);

        Activity dashboard = start(next);
        assertFalse("the dashboard keeps the signed-in user", dashboard.isFinishing());
        // The dashboard started nothing, so it did not send the user back to the login screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void startedAgainTheAppGoesStraightToTheDashboard() {
        // This first sign-in only fills the preferences; the dashboard it opens is not used.
        start(signIn(start(new Intent(app, ActivityLoginScreen.class)), "demo", "demo1234"));

        // With the preferences kept, the login screen finishes itself and opens the dashboard
        // without asking for a password.
        ActivityLoginScreen login = start(startedFrom(start(new Intent(app, ActivitySplashScreen.class))));
        assertTrue(login.isFinishing());
        assertEquals(ActivityDashboard.class.getName(), startedFrom(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordOrAnEmptyFieldKeepsTheUserOnTheLoginScreen() {
        ActivityLoginScreen login = start(new Intent(app, ActivityLoginScreen.class));
        // Only the user name is filled, so the empty password is caught with a toast.
        type(login, R.id.login_accname_edt, "demo");
        tap(login, R.id.login_button_btn);
        assertEquals(app.getString(R.string.need_fill_all_info), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_accpwd_edt, "wrong");
        tap(login, R.id.login_button_btn);
        // A wrong password brings a refusal dialog. The screen stays, nothing opens and no token
        // is saved.
        Dialog refused = waitForDialog(app.getString(R.string.wrong_usname_or_pass));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals("", prefs().getString("authentication", ""));

        // the right password with a merchant code that is not the user's is refused as well
        press(refused);
        type(login, R.id.login_accpwd_edt, "demo1234");
        type(login, R.id.login_merchant_code_edt, "M00002");
        tap(login, R.id.login_button_btn);
        // The first dialog was pressed away, so a different instance with the same text proves the
        // second refusal was shown on its own.
        assertNotEquals(refused, waitForDialog(app.getString(R.string.wrong_usname_or_pass)));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aWebPageInsteadOfTheServersAnswerShowsAnErrorOnSignInAndOnRegister() {
        ActivityLoginScreen login = start(new Intent(app, ActivityLoginScreen.class));
        // The next DoLogin reply is a web page with status 200, not the server's answer. The
        // screen shows its error dialog and stays open.
        StubServer.answerNextWithPage("/MobilePayApi/QrPayment/DoLogin", 200);
        type(login, R.id.login_accname_edt, "demo");
        type(login, R.id.login_accpwd_edt, "demo1234");
        tap(login, R.id.login_button_btn);
        waitForDialog(app.getString(R.string.when_login_account));
        assertFalse(login.isFinishing());

        ActivityRegisterNewAccount register = start(new Intent(app, ActivityRegisterNewAccount.class));
        fillRegistration(register, "fresh", "fresh@example.com");
        // The registration gets a page with status 503, and no user fresh may exist afterwards.
        StubServer.answerNextWithPage("/MobilePayApi/QRCodeSvr.asmx/RegisterUser", 503);
        tap(register, R.id.register_button_btn);
        waitForDialog(app.getString(R.string.when_create_new_account));
        assertNull(StubServer.state().user("fresh"));
    }

    // ---- need help: reset password, hotline

    @Test
    public void resetPasswordAnswersForAKnownAndAnUnknownEmail() {
        ActivityLoginScreen login = start(new Intent(app, ActivityLoginScreen.class));
        // Help item 0 is the password reset, which opens its own activity.
        chooseHelpItem(login, 0);
        Activity reset = start(startedFrom(login));
        assertEquals(ActivityResetPasswordRequest.class, reset.getClass());

        type(reset, R.id.request_newpasswd_email, "nobody@example.com");
        tap(reset, R.id.request_newpasswd_button);
        // An email that no account uses is refused.
        waitForDialog(app.getString(R.string.email_not_correspond_anyaccount));

        type(reset, R.id.request_newpasswd_email, "demo@example.com");
        tap(reset, R.id.request_newpasswd_button);
        Dialog done = waitForDialog(app.getString(R.string.resetting_passwd_success));
        // Only the known email left a reset request, so the count is exactly one.
        assertEquals(1, StubServer.state().passwordResets().size());
        press(done);
        // Pressing the success dialog's positive button closes the reset screen.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void callTheHotlineOnceThePermissionIsGranted() {
        ActivityLoginScreen login = start(new Intent(app, ActivityLoginScreen.class));
        // Help item 1 is the hotline. Without CALL_PHONE granted, it first asks for that
        // permission.
        chooseHelpItem(login, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Whatever was started here, it was not a call. getNextStartedActivity also removes it, so
        // later checks see only later starts.
        assertNotEquals("no call without the permission", Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is recorded before the callback, and the callback with PERMISSION_GRANTED
        // places the call.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertCall(shadowOf(app).getNextStartedActivity());

        // With the permission already held, the call starts at once and no new request is made.
        chooseHelpItem(login, 1);
        assertCall(shadowOf(app).getNextStartedActivity());
    }

    // ---- register

    @Test
    public void registerCreatesAnAccountThatCanSignIn() {
        ActivityRegisterNewAccount register = start(new Intent(app, ActivityRegisterNewAccount.class));
        // fillRegistration sets the password secret99 and merchant M00001, which the sign-in below
        // relies on.
        fillRegistration(register, "newbie", "newbie@example.com");
        tap(register, R.id.register_button_btn);
        Dialog done = waitForDialog(app.getString(R.string.create_account_success));
        State.User created = StubServer.state().user("newbie");
        assertEquals("New Cashier", created.fullName);
        assertEquals("M", created.type);
        press(done);
        assertTrue(register.isFinishing());

        // The new account signs in like demo and takes the merchant code it registered with.
        Intent next = signIn(start(new Intent(app, ActivityLoginScreen.class)), "newbie", "secret99");
        assertEquals(ActivityDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("M00001", prefs().getString("merchantcode", ""));
    }

    @Test
    public void registerRefusesATakenUserNameOrAnUnknownMerchant() {
        ActivityRegisterNewAccount register = start(new Intent(app, ActivityRegisterNewAccount.class));
        // The name demo exists already, so this registration is refused.
        fillRegistration(register, "demo", "fresh@example.com");
        tap(register, R.id.register_button_btn);
        waitForDialog(app.getString(R.string.username_used_another_account));

        type(register, R.id.register_accname_edt, "fresh");
        // A free name with merchant M99999 fails on the merchant instead. Neither try creates a
        // user, and the screen stays open.
        type(register, R.id.register_merchantcode_edt, "M99999");
        tap(register, R.id.register_button_btn);
        waitForDialog(app.getString(R.string.merchantcode_not_exist));
        assertNull(StubServer.state().user("fresh"));
        assertFalse(register.isFinishing());
    }

    // ---- account info: shown, change password, profile picture

    @Test
    public void accountInfoShowsTheSignedInAccount() {
        ActivityAccountInfo info = openAccountInfo();
        assertEquals("demo", text(info, R.id.account_info_accname));
        assertEquals("M00001", text(info, R.id.account_info_merchant_code));
        assertEquals("demo", text(info, R.id.account_info_fullname));
    }

    @Test
    public void changePasswordChecksTheConfirmationAndTheOldPasswordThenTheNewOneSignsIn() {
        ActivityAccountInfo info = openAccountInfo();
        // The change-password form replaces the account info content in the same activity, so the
        // case waits for its send button rather than for a new Intent.
        tap(info, R.id.account_info_changepasswd);
        TestHost.waitUntil(() -> info.findViewById(R.id.change_passwd_send_button) != null);
        assertEquals(app.getString(R.string.change_passwd), text(info, R.id.main_toolbar_title));

        changePassword(info, "demo1234", "newpass1", "newpass2");
        // Different new and confirm values are refused.
        waitForDialog(app.getString(R.string.pass_and_confirm_not_match));

        // A wrong old password is refused, and the server's record keeps demo1234.
        changePassword(info, "wrongold", "newpass1", "newpass1");
        waitForDialog("The old password is not correct");
        assertEquals("demo1234", StubServer.state().user("demo").password);

        // The right old password with matching new ones changes the server's record.
        changePassword(info, "demo1234", "newpass1", "newpass1");
        Dialog done = waitForDialog("Password changed successfully");
        assertEquals("newpass1", StubServer.state().user("demo").password);
        press(done);
        // After the dialog, the account info content comes back in place of the form.
        TestHost.waitUntil(() -> info.findViewById(R.id.account_info_changepasswd) != null);

        // signed out, so the login screen stays and its request is answered within the test
        prefs().edit().clear().commit();
        // Signing in with the new password reaches the dashboard and stores the server's current
        // token.
        ActivityLoginScreen login = start(new Intent(app, ActivityLoginScreen.class));
        Intent next = signIn(login, "demo", "newpass1");
        assertEquals(ActivityDashboard.class.getName(), next.getComponent().getClassName());
        assertEquals(StubServer.state().user("demo").authentication, prefs().getString("authentication", ""));
    }

    @Test
    public void aRequestWithAnOutdatedTokenIsRefusedAsSignedInElsewhere() throws Exception {
        ActivityAccountInfo info = openAccountInfo();
        // This is the token the device saved at sign-in.
        String token = prefs().getString("authentication", "");
        // A sign-in from elsewhere makes the server hand out a new token, so the saved one is now
        // outdated.
        signInOnAnotherDevice("demo", "demo1234");
        assertNotEquals(token, StubServer.state().user("demo").authentication);

        tap(info, R.id.account_info_changepasswd);
        TestHost.waitUntil(() -> info.findViewById(R.id.change_passwd_send_button) != null);
        changePassword(info, "demo1234", "newpass1", "newpass1");
        // The request carrying the old token is refused, and the password stays as it was.
        waitForDialog("signed in on another device");
        assertEquals("demo1234", StubServer.state().user("demo").password);
    }

    @Test
    public void aPicturePickedFromTheGalleryIsUploadedAndShownAfterwards() throws Exception {
        // The permissions are granted up front, so the picture menu goes straight to the gallery
        // with no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityAccountInfo info = openAccountInfo();
        chooseProfileMenuItem(info, R.id.action_select_picture);
        // The gallery pick goes out as ACTION_GET_CONTENT for any image type.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = writePicture(new File(app.getCacheDir(), "picked.jpg"));
        // The picked file comes back as the result's data URI, and the upload follows.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForDialog("Item has been updated successfully!");

        String url = StubServer.state().user("demo").imagePath;
        // The server answers with the picture's https URL, which its user record and the
        // preferences both keep. The last path segment is the name the server stores the image
        // under.
        assertTrue(url, url.startsWith("https://"));
        assertEquals(url, prefs().getString("image_profile", ""));
        assertNotNull(StubServer.state().image(url.substring(url.lastIndexOf('/') + 1)));

        // opened again, the account info shows the picture the server keeps
        ActivityAccountInfo again = start(new Intent(app, ActivityAccountInfo.class));
        ImageView shown = again.findViewById(R.id.iv_profile);
        // the layout's default picture is replaced once the image loader has fetched that URL
        Drawable.ConstantState standard = again.getDrawable(R.drawable.ic_profile_default).getConstantState();
        // Drawables loaded from one resource share a ConstantState, so a different one means the
        // view now shows another image.
        TestHost.waitUntil(() -> shown.getDrawable().getConstantState() != standard);
    }

    @Test
    public void aPictureTakenWithTheCameraIsUploadedAndCanBeViewed() throws Exception {
        ActivityAccountInfo info = openAccountInfo();
        chooseProfileMenuItem(info, R.id.action_take_picture);
        // the camera needs the permissions first; once granted, the chosen action goes on
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        // The camera asks for three permissions at once.
        assertEquals(3, asked.requestedPermissions.length);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The capture names a file in EXTRA_OUTPUT and returns no data. The picture is therefore
        // written to that path before an empty result comes back.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        waitForDialog("Item has been updated successfully!");
        assertEquals(StubServer.state().user("demo").imagePath, prefs().getString("image_profile", ""));

        ImageView thumbnail = info.findViewById(R.id.iv_profile);
        // The written picture is 80 pixels high and the one shown is 200, so the view holds a
        // resized copy.
        assertEquals(200, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());

        chooseProfileMenuItem(info, R.id.action_view_picture_profile);
        // The preview is added as the last child of the fragment's root inside
        // frame_layout_accinfo.
        ViewGroup root = (ViewGroup) thumbnail.getRootView().findViewById(R.id.frame_layout_accinfo);
        ViewGroup fragmentRoot = (ViewGroup) root.getChildAt(0);
        View preview = fragmentRoot.getChildAt(fragmentRoot.getChildCount() - 1);
        assertTrue(preview instanceof com.github.chrisbanes.photoview.PhotoView);
        assertEquals(View.VISIBLE, preview.getVisibility());

        // The first back removes the preview and keeps the activity; the second finishes it.
        info.onBackPressed();
        assertEquals(-1, fragmentRoot.indexOfChild(preview));
        assertFalse(info.isFinishing());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    // ---- PIN

    @Test
    public void changePinIsOfferedWhenTheServerEnablesItAndTheServerChecksTheOldPin() {
        ActivityAccountInfo info = openAccountInfo();
        // With the server's default version, the PIN can be changed here but not reset.
        assertEquals(View.VISIBLE, info.findViewById(R.id.account_info_change_pin).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.account_info_reset_pin).getVisibility());

        tap(info, R.id.account_info_change_pin);
        TestHost.waitUntil(() -> info.findViewById(R.id.change_pin_send_button) != null);

        // First a wrong old PIN, then a confirmation that differs. Only the third try changes the
        // stored PIN.
        changePin(info, "000000", "4321", "4321");
        waitForDialog("The old PIN is not correct");
        changePin(info, "123456", "4321", "4320");
        waitForDialog("do not match");
        changePin(info, "123456", "4321", "4321");
        waitForDialog("PIN changed successfully");
        assertEquals("4321", StubServer.state().user("demo").pin);
    }

    @Test
    public void changePinIsHiddenWhenTheServerTurnsThePinOff() {
        // This version setting turns the PIN off, and both PIN rows are hidden.
        StubServer.state().setVersion(1, 0);
        ActivityAccountInfo info = openAccountInfo();
        assertEquals(View.GONE, info.findViewById(R.id.account_info_change_pin).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.account_info_reset_pin).getVisibility());
    }

    @Test
    public void resetPinReportsTheServersRefusalAsAFailure() throws Exception {
        ActivityAccountInfo info = openAccountInfo();
        AccountInfoFragment fragment = (AccountInfoFragment) info.getSupportFragmentManager().findFragmentById(R.id.frame_layout_accinfo);
        // The reset row is hidden, so the fragment's resetPin is called directly. The fragment is
        // found in frame_layout_accinfo.
        fragment.resetPin();
        // The first dialog is dismissed so it no longer shows when the next answer arrives.
        waitForDialog(app.getString(R.string.pin_reset_message)).dismiss();

        // signed in elsewhere: the server answers -101
        signInOnAnotherDevice("demo", "demo1234");
        // With the token now outdated, the same call must be reported as a failure.
        fragment.resetPin();
        waitForDialog("signed in on another device");
    }

    // ---- logout

    @Test
    public void logoutFromTheSettingsClearsTheAccountAndOpensTheLogin() {
        ActivitySettingOptions settings = openSettings();
        // Logging out from settings empties the whole preferences file, not only the token.
        tap(settings, R.id.settings_account_logout_layout);

        assertTrue(prefs().getAll().isEmpty());
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLoginScreen.class.getName(), next.getComponent().getClassName());
        Activity login = start(next);
        assertFalse(login.isFinishing());
        // The login screen stays open and starts nothing, since no account is left.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void logoutFromAccountInfoClearsTheAccountAndRestartsAtTheLogin() {
        ActivityAccountInfo info = openAccountInfo();
        // Logging out here restarts at the splash instead of the login screen.
        tap(info, R.id.account_info_logout);

        assertTrue(prefs().getAll().isEmpty());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySplashScreen.class.getName(), restart.getComponent().getClassName());
        // The splash then opens the login screen, which stays open.
        ActivityLoginScreen login = start(startedFrom(start(restart)));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    // ---- helpers

    /** Signs in as demo and goes dashboard → settings, as the user does. */
    private ActivitySettingOptions openSettings() {
        Activity dashboard = start(signIn(start(new Intent(app, ActivityLoginScreen.class)), "demo", "demo1234"));
        // the dashboard reads the database node "version" (PIN switch) when it comes to the front
        TestHost.waitUntil(() -> !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        tap(dashboard, R.id.btn_dashboard_setting);
        return start(shadowOf(app).getNextStartedActivity());
    }

    private ActivityAccountInfo openAccountInfo() {
        ActivitySettingOptions settings = openSettings();
        tap(settings, R.id.settings_account_info_layout);
        return start(shadowOf(app).getNextStartedActivity());
    }

    private Intent signIn(ActivityLoginScreen login, String user, String password) {
        type(login, R.id.login_accname_edt, user);
        type(login, R.id.login_accpwd_edt, password);
        tap(login, R.id.login_button_btn);
        // Returns the screen the sign-in opened. The wait fails after 20 seconds if nothing opens,
        // so callers use this only where sign-in must succeed.
        return startedFrom(login);
    }

    /** The same user signs in on another device: the server hands out a new token. */
    private static void signInOnAnotherDevice(String user, String password) throws Exception {
        // The request goes straight to the server, outside the app, so the server's token changes
        // while the preferences keep the old one.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://qrpay.example/MobilePayApi/QrPayment/DoLogin").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Sends the DoLogin form fields, with a device id of other.
            out.write(("UserName=" + user + "&UserPass=" + password + "&DeviceId=other").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 status only shows that the request was answered. The callers check the new token
        // themselves.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private void chooseHelpItem(ActivityLoginScreen login, int position) {
        tap(login, R.id.tv_need_help);
        // The help choice shows as a support AlertDialog with a list. performItemClick, with the
        // position as its id, acts like a tap on that row.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, position, position);
        TestHost.waitUntil(() -> true);
    }

    private void chooseProfileMenuItem(ActivityAccountInfo info, int itemId) {
        tap(info, R.id.ll_profile);
        // The profile menu opens as a popup whose list adapter holds MenuItems, and the row with
        // the wanted id is clicked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = TestHost.find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        TestHost.waitUntil(() -> true);
    }

    private static void fillRegistration(Activity register, String userName, String email) {
        type(register, R.id.register_accname_edt, userName);
        type(register, R.id.register_accpwd_edt, "secret99");
        type(register, R.id.register_fullname_edt, "New Cashier");
        type(register, R.id.register_mobiphone_edt, "0139998888");
        type(register, R.id.register_datebirth_edt, "05/01/2000");
        type(register, R.id.register_email_edt, email);
        type(register, R.id.register_merchantcode_edt, "M00001");
        type(register, R.id.register_agentcode_edt, "A01");
    }

    private static void changePassword(Activity host, String old, String fresh, String confirm) {
        type(host, R.id.change_passwd_oldpass, old);
        type(host, R.id.change_passwd_newpass, fresh);
        type(host, R.id.change_passwd_confirm_newpass, confirm);
        tap(host, R.id.change_passwd_send_button);
    }

    private static void changePin(Activity host, String old, String fresh, String confirm) {
        type(host, R.id.change_pin_oldpin, old);
        type(host, R.id.change_pin_newpin, fresh);
        type(host, R.id.change_pin_confirm_newpin, confirm);
        tap(host, R.id.change_pin_send_button);
    }

    private static void assertCall(Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+60300000000", call.getDataString());
    }

    /** Writes a JPEG, as the gallery or the camera would. */
    private static File writePicture(File file) throws Exception {
        // The camera's output folder may not exist yet.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        // One red pixel keeps the image from being a single colour. ImageIO.write returns false
        // when no writer handles jpg, and the assert catches that.
        image.setRGB(0, 0, 0xff0000);
        assertTrue(ImageIO.write(image, "jpg", file));
        return file;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the Intent's component, so the Intent must name one. An unknown
            // class fails the case.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Intent startedFrom(Activity activity) {
        // Starts are recorded on the application, so this sees a start from any activity. It waits
        // for one and removes it from the list.
        TestHost.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks the view and lets the main looper run (as time passes between a user's taps). */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestHost.waitUntil(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs() {
        // This is the same preferences file that TestHost.signIn writes.
        return app.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
    }

    /** Waits until the latest dialog shows the text, and returns it. */
    private static Dialog waitForDialog(String expected) {
        try {
            // On timeout, the error names the text sought and what the latest dialog shows
            // instead.
            TestHost.waitUntil(() -> dialogText().contains(expected));
        } catch (AssertionError e) {
            throw new AssertionError("no dialog \"" + expected + "\"; the latest shows: " + dialogText());
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dialog must be a support AlertDialog, and its positive button is the confirming one.
     */
    private static void press(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil(() -> true);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        // Only the latest dialog counts, and only while it shows; otherwise the text is empty.
        if (d != null && d.isShowing()) collectTexts(d.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Each text ends with a newline, so texts from different views don't run together into a
        // false match.
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}

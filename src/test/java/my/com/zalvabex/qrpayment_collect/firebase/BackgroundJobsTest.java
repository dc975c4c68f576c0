/*
 * Runs the app's background entry points under Robolectric against the stub server. These are the
 * push messaging service, token refresh, history sync, the network receiver, and the job and
 * database update services. setUp prepares the device, resets the server, signs in, stores a
 * device id in the app's preference file and empties the process-wide history table. Push tests
 * hand intents to the service and idle the main looper before checking the screen and the
 * notification manager. History tests poll the database until every record is saved.
 */
package my.com.zalvabex.qrpayment_collect.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;

import com.firebase.jobdispatcher.JobService;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import my.com.zalvabex.qrpayment_collect.TestHost;
import my.com.zalvabex.qrpayment_collect.db.PaymentHistoryHelper;
import my.com.zalvabex.qrpayment_collect.minpos.MiniPOSDBUpdateService;
import my.com.zalvabex.qrpayment_collect.monitor.ReceiverNetworkChanged;
import my.com.zalvabex.qrpayment_collect.pay.PaymentRequest;
import my.com.zalvabex.qrpayment_collect.pay.ui.ActivityPayResultDetail;
import my.com.zalvabex.qrpayment_collect.services.HistoryIntentService;
import my.com.zalvabex.qrpayment_collect.ui.ActivityDashboard;
import my.com.zalvabex.qrpayment_collect.ui.qr_code.QrCodeActivity;
import stubserver.StubServer;

/** Push messages, token refresh, history sync, the network receiver and the background services. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The application and its ipay88refs preferences are fetched again in setUp for each test.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestHost.setUpDevice();
        // The stub server starts each test from its reset state.
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        TestHost.signIn();
        // commit writes synchronously, so the device id is in place before any service under test
        // reads it.
        prefs.edit().putString("device_id", "device-1").commit();
        // the history helper is one per process: rows an earlier test saved are still in it
        PaymentHistoryHelper.getInstance(app).clearAll();
    }

    @After
    public void tearDown() {
        TestHost.settle();
    }

    /** A push as the device hands it to the service: action MESSAGING_EVENT, the message in the extras. */
    private static void push(String key, String value) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234").putExtra(key, value);
        // startCommand hands the intent to the service as a start by the system would.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Idling the main looper runs what the service posted, such as the activity start and the
        // notification, before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification lastNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification here is read under id 0; assertNotNull fails the test when none was
        // posted.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        return notification;
    }

    @Test
    public void paymentResultPushReachesTheQrCodeScreenAndNotifies() {
        // The QR screen is shown for the same reference the push below names.
        Intent shown = new Intent(app, QrCodeActivity.class).putExtra("key_qr_code", "https://qrpay.example/qr.png")
                .putExtra("key_pay_type", "Boost").putExtra("key_ref_no", "M00001-000020");
        QrCodeActivity qrCode = Robolectric.buildActivity(QrCodeActivity.class, shown).setup().get();

        push("payment", "{\"MerchantCode\":\"M00001\",\"RefNo\":\"M00001-000020\",\"PaymentId\":327,"
                + "\"TransId\":\"T0200020\",\"Currency\":\"MYR\",\"Amount\":\"13.5\",\"PaymentDate\":1717400000,"
                + "\"ProdDesc\":\"Snacks\",\"Status\":1}");

        // A matching payment push makes the open QR screen start the result detail and finish.
        Intent result = shadowOf(qrCode).getNextStartedActivity();
        assertEquals(ActivityPayResultDetail.class.getName(), result.getComponent().getClassName());
        PaymentRequest paid = result.getParcelableExtra("dt_traninf");
        assertEquals("T0200020", paid.getTransId());
        // The amount sent as 13.5 comes back with two decimals, 13.50.
        assertEquals("13.50", paid.getAmount().toPlainString());
        assertTrue(qrCode.isFinishing());
        assertEquals("Your payment is successful: M00001-000020",
                shadowOf(lastNotification()).getContentText().toString());
    }

    @Test
    public void notificationPushIsShown() {
        push("gcm.notification.body", "Settlement done");
        Notification notification = lastNotification();
        assertEquals("Settlement done", shadowOf(notification).getContentText().toString());
        // A tap opens the dashboard; from SDK 31 on a PendingIntent must say whether it is mutable.
        assertEquals(ActivityDashboard.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void refreshedTokenIsStoredAndSentToTheServer() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The token read back from the instance id is the one the service stored under the
        // firebase key.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("firebase", null));
        // The server receives the token asynchronously, together with the device id stored in
        // setUp.
        TestHost.waitUntil(() -> token.equals(StubServer.state().user("demo").deviceToken));
        assertEquals("device-1", StubServer.state().user("demo").deviceId);
    }

    @Test
    public void historySyncSavesEveryPageOfTheUsersHistory() {
        // Started as the system starts it (nothing in the app sends ACTION_FETCH_HISTORY).
        Intent fetch = new Intent(app, HistoryIntentService.class).setAction(HistoryIntentService.ACTION_FETCH_HISTORY);
        Robolectric.buildService(HistoryIntentService.class, fetch).create().startCommand(0, 1);
        // 17 records in pages of 15: page 1, page 2, then the empty page 3 ends it.
        TestHost.waitUntil(() -> count("SELECT COUNT(*) FROM tbl_qrpayhis") == 17);
        try (Cursor row = PaymentHistoryHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT amount, pay_date, status_code, agency_code FROM tbl_qrpayhis WHERE ref_no = ?",
                new String[]{"M00001-000001"})) {
            assertTrue(row.moveToFirst());
            // The amount is stored with two decimals, and the date column holds year-month-day
            // text.
            assertEquals("35.00", row.getString(0));
            assertEquals("2024-05-21", row.getString(1));
            assertEquals("8", row.getString(2));
            assertEquals("Example Cafe Sdn Bhd", row.getString(3));
        }
        // A nonzero last-sync time in the default preferences shows that the sync stamped its
        // finish.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_last_sync_history", 0) > 0);
    }

    @Test
    public void historySyncKeepsTheAmountOnACommaLocale() {
        Locale before = Locale.getDefault();
        // German formatting writes decimals with a comma. The finally block restores the old
        // default even if the wait fails, so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent fetch = new Intent(app, HistoryIntentService.class).setAction(HistoryIntentService.ACTION_FETCH_HISTORY);
            Robolectric.buildService(HistoryIntentService.class, fetch).create().startCommand(0, 1);
            TestHost.waitUntil(() -> count("SELECT COUNT(*) FROM tbl_qrpayhis") == 17);
        } finally {
            Locale.setDefault(before);
        }
        // The row is read after the locale is restored, and the stored amount still uses a dot:
        // 21.50.
        try (Cursor row = PaymentHistoryHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT amount FROM tbl_qrpayhis WHERE ref_no = ?", new String[]{"M00001-000002"})) {
            assertTrue(row.moveToFirst());
            assertEquals("21.50", row.getString(0));
        }
    }

    private int count(String sql) {
        try (Cursor c = PaymentHistoryHelper.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            // An empty result counts as 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void networkChangeIsStored() {
        // Robolectric's default active network is connected, so the first broadcast stores true.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("net_cnnt", false));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the receiver stores false, and the contains check proves the key
        // was written rather than left absent.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.contains("net_cnnt"));
        assertTrue(!prefs.getBoolean("net_cnnt", true));
    }

    @Test
    public void networkChangeBeforeMIsStoredOnADeviceWithoutAMobileRadio() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no mobile network info, only a connected Wi-Fi network, as on a device without
        // a mobile radio.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to the pre-M level LOLLIPOP_MR1 for the receiver. It is restored in
        // finally so later tests run on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            // onReceive is called directly on the calling thread, so the preference can be checked
            // without idling a looper.
            new ReceiverNetworkChanged().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(prefs.getBoolean("net_cnnt", false));
    }

    @Test
    public void jobServiceAndDbUpdateServiceFinishTheirWork() {
        ServiceController<MyJobService> job = Robolectric.buildService(MyJobService.class,
                new Intent(JobService.ACTION_EXECUTE).putExtra("tag", "sync")).create().startCommand(0, 1);
        // The job service stops itself within startCommand, so the check runs at once.
        assertTrue("no work left running: the job service stops", shadowOf(job.get()).isStoppedBySelf());

        ServiceController<MiniPOSDBUpdateService> update = Robolectric.buildService(MiniPOSDBUpdateService.class,
                new Intent(app, MiniPOSDBUpdateService.class)).create().startCommand(0, 1);
        // The database update service stops itself only later, so the test waits for that stop.
        TestHost.waitUntil(() -> shadowOf(update.get()).isStoppedBySelf());
    }
}

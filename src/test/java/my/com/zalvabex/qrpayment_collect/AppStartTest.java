/*
 * Checks the first launch. The splash activity must start the login screen and finish itself. The
 * login screen, built from that Intent on a device with Play services, must stay open. tearDown
 * drains the main looper so late answers don't reach another class.
 */
package my.com.zalvabex.qrpayment_collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.com.zalvabex.qrpayment_collect.account.ActivityLoginScreen;
import my.com.zalvabex.qrpayment_collect.ui.ActivitySplashScreen;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TestHost.settle();
    }

    @Test
    public void launcherLeadsToTheLoginScreen() {
        TestHost.setUpDevice();
        Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // The splash starts the login screen from the main looper, so the looper is pumped until
        // that start is recorded.
        TestHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLoginScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity login = Robolectric.buildActivity(ActivityLoginScreen.class, next).setup().get();
        assertFalse("the login screen stays open on a device with Play services", login.isFinishing());
    }
}

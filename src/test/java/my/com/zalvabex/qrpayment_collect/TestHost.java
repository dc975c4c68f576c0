/*
 * Helpers shared by the Robolectric classes. setUpDevice must run before an activity is built: it
 * calls StubServer.startOnce, registers the two Play packages with the package manager and starts
 * FirebaseInitProvider. waitUntil and settle both work by idling the main looper, where network
 * answers are posted. waitUntil pumps until a condition holds and fails after 20 seconds. settle
 * pumps until 200 ms pass with nothing queued.
 */
package my.com.zalvabex.qrpayment_collect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import com.android.volley.NetworkDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.provider.FirebaseInitProvider;

import stubserver.StubServer;

/**
 * The host's part of a run under Robolectric: a device that has Play services, the stand-in server
 * (stubs/server), and waiting for answers that come back through the main looper.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void setUpDevice() {
        StubServer.startOnce();
        installPlayServices();
        // The platform starts the manifest's content providers; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** What a sign-in leaves behind: the server's token for demo and the preferences the app reads. */
    public static void signIn() {
        // The token on the server and the one in the preferences must agree. AccountJobsTest shows
        // a request with an outdated token being refused.
        StubServer.state().user("demo").authentication = "token-demo";
        // commit() writes at once, so an activity built right after reads these values.
        // AccountJobsTest reads the app's own writes from this same file.
        RuntimeEnvironment.getApplication().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE).edit()
                .putString("authentication", "token-demo").putString("curr_accname", "demo").putString("merchantcode", "M00001")
                .putString("currency", "MYR").putString("country_code2", "MY").commit();
    }

    /** Play Store and Play services on the device, signed with a certificate that play-services-basement knows. */
    static void installPlayServices() {
        Signature google = new Signature(knownGoogleCertificate());
        // Both packages are installed enabled and signed with that one certificate, so a
        // package-manager lookup finds them.
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 12451000;
            info.versionName = "12.4.51";
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static byte[] knownGoogleCertificate() {
        try {
            // Reads the array in field zzx of class zzh, takes its first element and calls that
            // element's getBytes. Any failed lookup becomes an IllegalStateException, so
            // setUpDevice fails at once.
            Field known = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            known.setAccessible(true);
            Object first = Array.get(known.get(null), 0);
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(first);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, parent before children. The view itself counts, and the first
        // match in child order wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs the answers still on their way (a response, a decoded picture) once they reach the main looper, until
     * it stays quiet for a moment (two seconds at most), so that none of them lands in the next test.
     */
    public static void settle() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        // Ends once 200 ms pass with the looper idle, and each round of work restarts that period.
        // For example, work run at 150 ms moves the end to 350 ms at the earliest.
        while (System.currentTimeMillis() - quietSince < 200) {
            // answers that keep coming end the wait after two seconds
            if (System.currentTimeMillis() - start > 2000) return;
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                // The short sleep gives worker threads time to post their answers between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Threads of request queues (Volley's network dispatchers) running in the JVM. */
    public static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads among all the JVM's threads, including
        // those left by earlier cases.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** Runs the main looper until the condition holds (network answers arrive through it). */
    public static void waitUntil(BooleanSupplier done) {
        // Twenty seconds in all. The condition is checked before each pass, so one that already
        // holds leads only to the final idle.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        // The last idle runs work posted as the condition became true, such as the rest of a
        // response handler.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

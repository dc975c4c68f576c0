/*
 * Runs the app's launch path once and reports what a user would see, with no assertions. It starts
 * the splash activity and waits until the splash starts its successor. It builds that activity
 * from the very Intent the splash sent, prints the visible texts of its view tree and renders the
 * decor view into a PNG.
 */
package my.com.zalvabex.qrpayment_collect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import my.com.zalvabex.qrpayment_collect.ui.ActivitySplashScreen;

/**
 * Starts the program: `mvn test -Dtest=AppRun -Drobolectric.graphicsMode=NATIVE`. Launches the launcher
 * activity on a device with Play services, lets the splash pass, prints the texts that the next screen
 * shows and writes its picture to target/app-run.png. Robolectric ships its native graphics for Linux on
 * x86-64 only: elsewhere, leave the flag out (the texts print, the picture stays blank).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        TestHost.setUpDevice();
        Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // The splash starts its successor from the main looper, so the looper is pumped until a
        // start is recorded. peek leaves the Intent in place for getNextStartedActivity.
        TestHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is taken from the Intent's component, so whatever screen the splash chooses is
        // the one shown.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The condition holds at once, so this only runs the looper's pending work once after
        // setup().
        TestHost.waitUntil(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // With no real window, the tree is measured and laid out by hand at the bitmap's own 480
        // by 800 before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File out = new File("target/app-run.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in place of its text.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

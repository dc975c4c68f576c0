/*
 * Application subclass that sets up process-wide services when the app starts: crash reporting,
 * locale, image loading, app lock and Stetho. onCreate stores a weak reference to itself as the
 * static app context, and getAppContext and getPreferences depend on that. Calling them before
 * onCreate fails, because the field is still null. The language comes from the "language" key of
 * the "ipay88refs" preferences, and a localization delegate wraps the base and application
 * contexts. currentTab is a plain int that other code can set and read.
 */
package my.com.zalvabex.qrpayment_collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Locale;

import my.com.zalvabex.qrpayment_collect.ui.BaseLockActivity;

public class IPay88QRPayApplication  extends android.support.multidex.MultiDexApplication {

    /**
     * Stays null until onCreate assigns it, so getAppContext throws a NullPointerException if
     * called earlier.
     */
    private static WeakReference<Context> appContext;
    com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate localizationDelegate = new com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate(this);
    private int currentTab;

    /**
     * Returns the application context.
     */
    public static synchronized Context getAppContext() throws RuntimeException {
        return appContext.get();
    }


    public static void initImageLoader(Context context) {
        // LIFO means the most recently queued image loads run first. Only one size of each image
        // is kept in the memory cache, and disk cache files are named by MD5 hash.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    public static SharedPreferences getPreferences() {
        // Uses the same preferences file name that the activities use for login and language data.
        return getAppContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder.debugMode = false;
        // Runs before appContext is set, which is fine because it uses this directly.
        applyLocale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set after the locale is applied and before the image loader and lock manager start.
        appContext = new WeakReference<>(this);
        ensureDefaultLocale(getApplicationContext());
        initImageLoader(getApplicationContext());
        // BaseLockActivity is registered as the lock screen the lock manager shows.
        LockManager.getInstance().enableAppLock(this, BaseLockActivity.class);

        Stetho.initializeWithDefaults(this);
    }

    protected void attachBaseContext(Context base) {
        // The delegate wraps the base context before super receives it, and MultiDex is installed
        // afterwards.
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
        android.support.multidex.MultiDex.install(this);
    }

    private void applyLocale() {
        Resources resources = getResources();
        Configuration conf = resources.getConfiguration();
        Locale locale = loadLocale(this);
        // The configuration is updated only when the saved language differs from the current one.
        // For example, a saved "ms" against a current "en" triggers the update, and equal locales
        // do nothing.
        if (!conf.locale.equals(locale)) {
            // Configuration.setLocale exists only from API 17; before it the field is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                conf.setLocale(locale);
            else
                conf.locale = locale;
            resources.updateConfiguration(conf, null);
        }
    }

    public Locale loadLocale(Context context) {
        // Defaults to "en". The Locale is built from the language code alone, with no country.
        String localeString = context.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE).getString("language", "en");
        return new Locale(localeString);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the delegate reapply the chosen locale after a system configuration change.
        localizationDelegate.onConfigurationChanged(this);
    }

    @Override
    public Context getApplicationContext() {
        return localizationDelegate.getApplicationContext(super.getApplicationContext());
    }

    private void ensureDefaultLocale(Context context) {
        String langCode = context.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE)
                .getString("language", "");

        // Unlike loadLocale, the default here is empty, so this runs only when no language has
        // ever been saved. It then sets both the JVM default locale and the resources to English.
        if (langCode.length() == 0) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * 0 until setCurrentTab is called.
     */
    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }
}

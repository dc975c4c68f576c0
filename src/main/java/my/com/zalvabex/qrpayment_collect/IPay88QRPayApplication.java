package my.com.zalvabex.qrpayment_collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;

import com.c.a.b.a.g;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;
import com.github.omadahealth.lollipin.lib.d.e;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Locale;

import my.com.zalvabex.qrpayment_collect.util.PreferenceHelper;
import my.com.zalvabex.qrpayment_collect.ui.BaseLockActivity;

/**
 * The application keeps a weak static reference to itself and applies the stored language before
 * any activity starts.
 */
public class IPay88QRPayApplication  extends android.support.d.b_2 {

    /**
     * Null until onCreate runs, so getAppContext called earlier throws NullPointerException.
     */
    private static WeakReference<Context> appContext;
    com.akexorcist.localizationactivity.a.c_2 localizationDelegate = new com.akexorcist.localizationactivity.a.c_2(this);
    private int currentTab;

    /**
     * Returns the application context.
     */
    public static synchronized Context getAppContext() throws RuntimeException {
        return appContext.get();
    }


    public static void initImageLoader(Context context) {
        e_2 config = new e_2.a_2(context)
                .gl(3).HT().a(new com.c.a.a.a.b.c_2()).a(g.LIFO).HU();

        d_2.HP().a(config);
    }

    /**
     * The same "ipay88refs" file is opened by name directly elsewhere, so the name must stay in
     * step.
     */
    public static SharedPreferences getPreferences() {
        return getAppContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        my.com.cytania.ipayunitedsdk.pay.b_2.cjt = false;
        // Runs before appContext is set, so it reads preferences through this rather than
        // getAppContext.
        applyLocale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // getPreferences and getAppContext work only from this point on.
        appContext = new WeakReference<>(this);
        ensureDefaultLocale(getApplicationContext());
        initImageLoader(getApplicationContext());
        e.yL().b(this, BaseLockActivity.class);

        Stetho.initializeWithDefaults(this);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(localizationDelegate.H(base));
        android.support.d.a_2.e(this);
    }

    private void applyLocale() {
        Resources resources = getResources();
        Configuration conf = resources.getConfiguration();
        Locale locale = loadLocale(this);
        // Updates only when the stored language differs, which avoids a needless configuration
        // change.
        if (!conf.locale.equals(locale)) {
            // Configuration.setLocale exists only from API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                conf.setLocale(locale);
            resources.updateConfiguration(conf, null);
        }
    }

    public Locale loadLocale(Context context) {
        String localeString = PreferenceHelper.getString2(this, "language", "en");
        // The stored value is used as a language code only, with no country part.
        return new Locale(localeString);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localizationDelegate.s(this);
    }

    @Override
    public Context getApplicationContext() {
        return localizationDelegate.I(super.getApplicationContext());
    }

    private void ensureDefaultLocale(Context context) {
        String langCode = context.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE)
                .getString("language", "");

        // Only when no language has been saved yet: English becomes the JVM default and the
        // resource locale.
        if (langCode.length() == 0) {
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Held on the application, so it outlives any single activity while the process lives.
     */
    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }
}

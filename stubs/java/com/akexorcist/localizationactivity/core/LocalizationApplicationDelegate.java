// Stand-in for akexorcist localization's LocalizationApplicationDelegate: keeps the application's resources in the kept language.
package com.akexorcist.localizationactivity.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class LocalizationApplicationDelegate {

    public LocalizationApplicationDelegate(Application application) {
    }

    public Context attachBaseContext(Context context) {
        return LocalizationUtility.applyLocalizationContext(context);
    }

    /**
     * After a change of the device's configuration, puts the kept language back into the application's resources.
     */
    public void onConfigurationChanged(Context context) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(LanguageSetting.getLanguage(context));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public Context getApplicationContext(Context applicationContext) {
        return LocalizationUtility.applyLocalizationContext(applicationContext);
    }
}

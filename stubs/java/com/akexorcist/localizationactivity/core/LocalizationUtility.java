// Stand-in for akexorcist localization's LocalizationUtility: a context whose resources are in the kept language.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocalizationUtility {

    /**
     * The given context when its resources are already in the kept language, else a context configured for it.
     */
    public static Context applyLocalizationContext(Context baseContext) {
        Locale locale = LanguageSetting.getLanguage(baseContext);
        Configuration config = new Configuration(baseContext.getResources().getConfiguration());
        if (locale.equals(config.getLocales().get(0))) {
            return baseContext;
        }
        config.setLocale(locale);
        return baseContext.createConfigurationContext(config);
    }
}

// Stand-in for akexorcist localization's LanguageSetting: the chosen language, kept in preferences.
package com.akexorcist.localizationactivity.core;

import android.content.Context;

import java.util.Locale;

public class LanguageSetting {

    private static final String PREFERENCE_LANGUAGE = "pref_language";
    private static final String KEY_LANGUAGE = "key_language";

    /**
     * The kept language, or the default locale while none has been chosen.
     */
    public static Locale getLanguage(Context context) {
        String language = context.getSharedPreferences(PREFERENCE_LANGUAGE, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        return language == null ? Locale.getDefault() : Locale.forLanguageTag(language);
    }

    public static void setLanguage(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCE_LANGUAGE, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.toLanguageTag()).commit();
    }
}

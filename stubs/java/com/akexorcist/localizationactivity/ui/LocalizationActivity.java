// Stand-in for akexorcist localization's LocalizationActivity: an AppCompatActivity shown in the kept language, which setLanguage changes.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.akexorcist.localizationactivity.core.LocalizationUtility;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {

    private Locale currentLanguage;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalizationUtility.applyLocalizationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentLanguage = LanguageSetting.getLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have changed the language while this one was in the background.
        if (!currentLanguage.equals(LanguageSetting.getLanguage(this))) {
            recreate();
        }
    }

    @Override
    public Context getApplicationContext() {
        return LocalizationUtility.applyLocalizationContext(super.getApplicationContext());
    }

    /**
     * Keeps the language (a language code such as "en") and shows this screen again in it.
     */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        if (!locale.equals(LanguageSetting.getLanguage(this))) {
            LanguageSetting.setLanguage(this, locale);
            recreate();
        }
    }
}

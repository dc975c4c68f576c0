/*
 * Settings screen offering a language choice, account details and logout. onCreate binds the views
 * and sets up the toolbar with a back button. It shows or hides the app preference row according
 * to Constants.enabled, routes row clicks to onClick and displays the saved language. The language
 * code is stored under the key language in a private shared preferences file; the dialog writes it
 * back and passes it to setLanguage. Logout clears stored preferences and payment history before
 * moving to the login screen.
 */
package my.com.zalvabex.qrpayment_collect.ui.setting_option;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.account.ActivityAccountInfo;
import my.com.zalvabex.qrpayment_collect.account.ActivityLoginScreen;
import my.com.zalvabex.qrpayment_collect.constants.Constants;
import my.com.zalvabex.qrpayment_collect.db.PaymentHistoryHelper;
import my.com.zalvabex.qrpayment_collect.ui.BaseActivity;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivitySettingOptions extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView toolbarTitle;
    Toolbar qrpayToolbar;
    TextView currentLanguageTv;
    /**
     * Private preferences file holding the selected language code; it is read on create and
     * written after each choice.
     */
    SharedPreferences preferences;
    RelativeLayout logoutLayout, appLanguageLayout, accountInfoLayout;
    
    @BindView(R.id.settings_appreferences_layout)
    RelativeLayout settingsAppreferencesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_setting_options);

        // Binding must run before settingsAppreferencesLayout is used below, since only the binder
        // fills that field.
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        qrpayToolbar = findViewById(R.id.apptoolbar);
        setSupportActionBar(qrpayToolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above; the
        // visible title comes from the custom toolbar text view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backButton = qrpayToolbar.findViewById(R.id.main_toolbar_backbtn);
        toolbarTitle = qrpayToolbar.findViewById(R.id.main_toolbar_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbarTitle.setText(getResources().getString(R.string.setting));
        if(Constants.enabled) settingsAppreferencesLayout.setVisibility(View.VISIBLE);
        else settingsAppreferencesLayout.setVisibility(View.GONE);
        appLanguageLayout = findViewById(R.id.settings_applanguage_layout);
        appLanguageLayout.setOnClickListener(this);
        logoutLayout = findViewById(R.id.settings_account_logout_layout);
        logoutLayout.setOnClickListener(this);
        accountInfoLayout = findViewById(R.id.settings_account_info_layout);
        accountInfoLayout.setOnClickListener(this);

        currentLanguageTv = findViewById(R.id.settings_current_language);
        currentLanguageTv.setOnClickListener(this);

        // Preferences must be loaded before updateLanguageLabel, which reads them.
        preferences = getApplicationContext().getSharedPreferences("ipay88refs", MODE_PRIVATE);
        updateLanguageLabel();
    }

    /**
     * Maps the stored code to its label, defaulting to en; vi has a label here but no dialog
     * entry, and an unknown code leaves the label as it is.
     */
    private void updateLanguageLabel() {
        String language = preferences.getString("language", "en");

        if (language.equals("en")) {
            currentLanguageTv.setText("English");
        } else if (language.equals("vi")) {
            currentLanguageTv.setText("Tiếng Việt");
        } else if (language.equals("zh")) {
            currentLanguageTv.setText("中文");
        } else if (language.equals("ms")) {
            currentLanguageTv.setText("Bahasa Melayu");
        } else if (language.equals("km")) {
            currentLanguageTv.setText("ខ្មែរ");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showLanguageDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose language");
        // The index order here must match the switch in onLanguageSelected: 0 en, 1 zh, 2 ms, 3
        // km.
        String[] choices = {"English", " 中文", "Bahasa Melayu", "ខ្មែរ"};
        String lang = preferences.getString("language", "en");
        // A code with no dialog entry, such as vi, preselects English at index 0.
        int selectedIndex = 0;
        if(!lang.equals("en")){
            if(lang.equals("zh")){
                selectedIndex = 1;
            }else if(lang.equals("ms")){
                selectedIndex = 2;
            }else if(lang.equals("km")){
                selectedIndex = 3;
            }
        }
        // Tapping an item applies it at once; the dialog has no confirm button.
        builder.setSingleChoiceItems(choices, selectedIndex, (dialog, index) -> {
            onLanguageSelected(dialog, index);
        });
        builder.create().show();
    }

    private void onLanguageSelected(DialogInterface dialog, int index) {

        // Each case updates the label, applies the language through setLanguage and saves the code
        // with commit, which writes synchronously; an index outside 0 to 3 changes nothing, but
        // the dialog still closes.
        switch (index) {
            case 0:
                currentLanguageTv.setText("English");
                setLanguage("en");
                preferences.edit().putString("language", "en").commit();
                break;
            case 1:
                currentLanguageTv.setText("中文");
                setLanguage("zh");
                preferences.edit().putString("language", "zh").commit();
                break;
            case 2:
                currentLanguageTv.setText("Bahasa Melayu");
                setLanguage("ms");
                preferences.edit().putString("language", "ms").commit();
                break;
            case 3:
                currentLanguageTv.setText("ខ្មែរ");
                setLanguage("km");
                preferences.edit().putString("language", "km").commit();
                break;
            default:
                break;
        }

        // Close up the dialog.
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The language row and its value label both open the same dialog.
            case R.id.settings_applanguage_layout:
            case R.id.settings_current_language:
                showLanguageDialog();
                break;

            case R.id.settings_account_logout_layout:
                // Preferences are cleared through AppUtils and the payment history store is
                // emptied before this screen is left.
                AppUtils.clearPrefs(getApplicationContext());
                PaymentHistoryHelper.getInstance(ActivitySettingOptions.this).clearAll();
                Intent intent = new Intent(this, ActivityLoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // finishAffinity closes this activity and the ones below it with the same affinity
                // before login starts, so going back from login does not return to them.
                finishAffinity();
                startActivity(intent);
                break;

            case R.id.settings_account_info_layout:
                // Opens account details on top of settings, which stays in the back stack.
                startActivity(new Intent(getApplicationContext(),ActivityAccountInfo.class));
        }
    }

}

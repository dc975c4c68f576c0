/*
 * Account screen that swaps three fragments in frame_layout_accinfo: account info, change password
 * and change PIN. Every switch goes through showFragment, which replaces the container and adds a
 * back-stack entry. The toolbar back button returns from a visible change-password fragment to
 * account info and otherwise acts as a back press. onBackPressed hands control to the fragment in
 * the container while one is present. Account name, merchant code and authentication are read from
 * preferences in onCreate and passed on to the PIN fragment.
 */
package my.com.zalvabex.qrpayment_collect.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.ui.fragment.ChangePinFragment;

public class ActivityAccountInfo extends LocalizationActivity implements View.OnClickListener {

    /**
     * These tags are the simple class names and are what findFragmentByTag uses to find the shown
     * fragments.
     */
    private static final String TAG_ACCOUNT_INFO = AccountInfoFragment.class.getSimpleName();
    private static final String TAG_CHANGE_PASSWORD = ChangePasswordFragment.class.getSimpleName();
    /**
     * The tag for the ChangePinFragment shown by showChangePinFragment.
     */
    private static final String TAG_CHANGE_PIN = ChangePinFragment.class.getSimpleName();

    FragmentManager fragmentManager;
    AccountInfoFragment accountInfoFragment;

    /**
     * Filled from preferences in onCreate. A missing key becomes an empty string.
     */
    private String accName, merchantCode, authentication;

    @BindView(R.id.apptoolbar)
    Toolbar mAppInfoToolbar;
    @BindView(R.id.main_toolbar_backbtn)
    ImageView mToolbarBackBtn;
    @BindView(R.id.main_toolbar_title)
    TextView mToolbarTitle;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_info);
        ButterKnife.bind(this);

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        setSupportActionBar(mAppInfoToolbar);

        mToolbarBackBtn.setOnClickListener(this);

        // Looks up the same id as mToolbarTitle, with the search scoped to the toolbar.
        TextView toolbarTitle = mAppInfoToolbar.findViewById(R.id.main_toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.account_info));



        fragmentManager = getSupportFragmentManager();
        accountInfoFragment = new AccountInfoFragment();
        // Even the first fragment gets a back-stack entry, because showFragment always adds one.
        showFragment(accountInfoFragment, TAG_ACCOUNT_INFO);

        // Read after the first fragment is shown. Missing keys become empty strings, and these
        // values are what showChangePinFragment passes on.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        accName = preferences.getString("curr_accname", "");
        merchantCode = preferences.getString("merchantcode", "");
        authentication = preferences.getString("authentication", "");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.main_toolbar_backbtn:
                // Only a change-password fragment that is present and visible sends the user back
                // to account info. Otherwise the button behaves like the system back key.
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) fragmentManager.findFragmentByTag(TAG_CHANGE_PASSWORD);
                if (changePasswordFragment != null && changePasswordFragment.isVisible()){
                    showAccountInfoFragment();
                }else
                    onBackPressed();

                break;
        }
    }

    @Override
    public void onBackPressed(){
        // While any fragment occupies the container, the method returns without calling super. The
        // activity therefore does not pop its back stack or finish here.
        if (fragmentManager.findFragmentById(R.id.frame_layout_accinfo) != null){
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_layout_accinfo);

            // A fragment that implements NavigationCallback decides what back does.
            if (fragment instanceof NavigationCallback){
                ((NavigationCallback) fragment).navigateBack();
            }else if ((fragment instanceof ChangePasswordFragment) || (fragment instanceof ChangePinFragment)  ){
                ((NavigationCallback) fragment).navigateBack();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            return;
        }
        // Reached only when the container is empty. The reverse slide animation plays as the
        // activity leaves.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void showFragment(Fragment fragment, String tag){
        // replace followed by addToBackStack(null) stacks one more entry per switch. Returning to
        // account info through showAccountInfoFragment adds a fresh fragment instead of popping
        // the old one.
        fragmentManager.beginTransaction().replace(R.id.frame_layout_accinfo, fragment, tag)
                .addToBackStack(null)
                .commit();

    }

    public void showChangePasswordFragment(){
        showFragment(new ChangePasswordFragment(), TAG_CHANGE_PASSWORD);
        // The caller sets the title. showChangePinFragment leaves it unchanged.
        mToolbarTitle.setText(getResources().getString(R.string.change_passwd));
    }

    public void showChangePinFragment(){
        // Passes the values read in onCreate, which are empty strings when the keys are missing.
        showFragment(ChangePinFragment.FACTORY.newInstance(accName, merchantCode, authentication), TAG_CHANGE_PIN);
    }

    private void showAccountInfoFragment(){
        showFragment(new AccountInfoFragment(), TAG_ACCOUNT_INFO);
        // Restores the title that showChangePasswordFragment replaced.
        mToolbarTitle.setText(getResources().getString(R.string.account_info));
    }
}

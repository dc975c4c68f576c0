/*
 * Builds a loading screen in code and installs it as the given activity's content view. A vertical
 * LinearLayout fills the screen and stacks four views: a toolbar inflated from a layout resource,
 * an indeterminate horizontal progress bar, the logo drawable and a centred text "Your request is
 * in process...". The call replaces whatever the activity showed before, so the caller must set
 * its own layout again to leave this screen.
 */
package my.com.cytania.ipayunitedsdk.pay.support;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import my.com.cytania.ipayunitedsdk.AppResourceIds;

public class LoadingScreen {

    public static void showLoadingScreen(Activity context) {

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams mainLayoutParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        mainLayout.setLayoutParams(mainLayoutParams);

        // Inflating with a null root means size attributes on the layout's root are not applied,
        // and addView gives the toolbar the parent LinearLayout's default params instead.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(context).inflate(AppResourceIds.LayoutIds.tool_bar, null, false);
        ImageView ivBack = toolbar.findViewById(AppResourceIds.IdRes.iv_back);
        mainLayout.addView(toolbar);

        // The horizontal style with setIndeterminate(true) shows a moving bar without any progress
        // value to update.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        LinearLayout.LayoutParams progressBarParams = new LinearLayout
                .LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressBarParams);
        mainLayout.addView(progressBar);

        // 200, 300 and 20 are raw pixels, not dp, so the logo's size and spacing change with
        // screen density.
        LinearLayout.LayoutParams imageViewParam =
                new LinearLayout.LayoutParams(200, 200);
        imageViewParam.setMargins(0, 300, 0, 0);
        imageViewParam.gravity = Gravity.CENTER;

        ImageView loadingImage = new ImageView(context);
        loadingImage.setLayoutParams(imageViewParam);
        // Loads the logo from the SDK's resource ids, so the drawable must exist in the app's
        // resources or this throws at runtime.
        loadingImage.setImageDrawable(context.getResources().getDrawable(AppResourceIds.DrawableIds.ic_ipay));
        mainLayout.addView(loadingImage);

        LinearLayout.LayoutParams textViewParam = new LinearLayout
                .LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParam.setMargins(0, 20, 0, 0);
        textViewParam.gravity = Gravity.CENTER;

        TextView textView = new TextView(context);
        textView.setLayoutParams(textViewParam);
        textView.setGravity(Gravity.CENTER);
        textView.setText("Your request is in process...");
        // The single-argument setTextSize takes the value in sp, so 18 scales with the user's font
        // setting.
        textView.setTextSize(18f);
        mainLayout.addView(textView);

        // Replaces the activity's whole view tree, so references the caller held to earlier views
        // no longer point at what is shown.
        context.setContentView(mainLayout);

    }
}

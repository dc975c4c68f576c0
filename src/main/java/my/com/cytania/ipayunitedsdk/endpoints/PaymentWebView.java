/*
 * Builds the payment screen for an IPayUnitedActivity and starts a payment request in a WebView.
 * createWebView clears cookies and replaces the activity's content with a toolbar, a hidden
 * progress bar, a logo, a status label and the WebView. Unless the payment type is "V", it also
 * sets up handling for pages that open popup windows. When postData is given, it is passed through
 * AesCipher and posted as a form body to a URL chosen from one of four encoded tables by urlSource
 * and paymentType, with a JavaScript bridge and PaymentWebViewClient attached. Instances come only
 * from create.
 */
package my.com.cytania.ipayunitedsdk.endpoints;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import my.com.cytania.ipayunitedsdk.AppResourceIds;
import my.com.cytania.ipayunitedsdk.IPayUnitedActivity;
import my.com.cytania.ipayunitedsdk.ViewIdGenerator;
import my.com.cytania.ipayunitedsdk.crypto.UrlDecoder;
import my.com.cytania.ipayunitedsdk.encoded.AlternateEncodedTable;
import my.com.cytania.ipayunitedsdk.encoded.AlternateEncodedTableCopy;
import my.com.cytania.ipayunitedsdk.encoded.EncodedTable;
import my.com.cytania.ipayunitedsdk.encoded.ShortEncodedTable;
import my.com.cytania.ipayunitedsdk.pay.PaymentWebViewClient;

import java.nio.charset.StandardCharsets;

public class PaymentWebView {
    /**
     * Both fields hold the same object: the Context used to build views and dialogs, and the same
     * object typed as IPayUnitedActivity for finishWithResult, setContentView and setProgress.
     */
    private Context context;
    private IPayUnitedActivity activity;

    /**
     * The cast throws ClassCastException unless the context passed to create is an
     * IPayUnitedActivity. Passing an application or other non-activity context fails here, before
     * any view is built.
     */
    private PaymentWebView(Context context) {
        this.context = context;
        this.activity = (IPayUnitedActivity) context;
    }

    // Picks the URL table by source id and the entry in it by payment type.
    private String resolveUrl(int urlSource, String paymentType, int paymentRegion) {
        String url = "";
        // An urlSource other than 101–104 leaves url as "". The four ids map to tables this way:
        // 101 to AlternateEncodedTable, 102 to AlternateEncodedTableCopy, 103 to ShortEncodedTable
        // and 104 to EncodedTable.
        switch (urlSource) {
            case 103:
                url = urlFromSourceA(paymentType, paymentRegion);
                break;
            case 104:
                url = urlFromSourceB(paymentType, paymentRegion);
                break;
            case 101:
                url = urlFromSourceC(paymentType, paymentRegion);
                break;
            case 102:
                url = urlFromSourceD(paymentType, paymentRegion);
                break;
        }
        return url;
    }

    public static PaymentWebView create(Context context) {
        return new PaymentWebView(context);
    }

    /**
     * ShortEncodedTable only has entries for types "C"/"P" (both primary) and "CA" (secondary), so
     * "E" or "V" with source 103 yields "". A null paymentType throws NullPointerException at the
     * first equals, as in the three sibling methods.
     */
    private String urlFromSourceA(String paymentType, int paymentRegion) {
        String url = "";
        if (paymentType.equals("C") || paymentType.equals("P")) {
            url = ShortEncodedTable.primaryValue(paymentRegion);
        } else if (paymentType.equals("CA")) {
            url = ShortEncodedTable.secondaryValue(paymentRegion);
        }
        return url;
    }

    /**
     * Maps the payment type to a column of EncodedTable: "C" and "P" to primary, "E" to tertiary,
     * "V" to quaternary and "CA" to secondary. Any other type returns "".
     */
    private String urlFromSourceB(String paymentType, int paymentRegion) {
        String url = "";
        if (paymentType.equals("C") || paymentType.equals("P")) {
            url = EncodedTable.primaryValue(paymentRegion);
        } else if (paymentType.equals("E")) {
            url = EncodedTable.tertiaryValue(paymentRegion);
        } else if (paymentType.equals("V")) {
            url = EncodedTable.quaternaryValue(paymentRegion);
        } else if (paymentType.equals("CA")) {
            url = EncodedTable.secondaryValue(paymentRegion);
        }
        return url;
    }

    /**
     * Same type-to-column mapping as urlFromSourceB, read from AlternateEncodedTable.
     */
    private String urlFromSourceC(String paymentType, int paymentRegion) {
        String url = "";
        if (paymentType.equals("C") || paymentType.equals("P")) {
            url = AlternateEncodedTable.primaryValue(paymentRegion);
        } else if (paymentType.equals("E")) {
            url = AlternateEncodedTable.tertiaryValue(paymentRegion);
        } else if (paymentType.equals("V")) {
            url = AlternateEncodedTable.quaternaryValue(paymentRegion);
        } else if (paymentType.equals("CA")) {
            url = AlternateEncodedTable.secondaryValue(paymentRegion);
        }
        return url;
    }

    /**
     * Same type-to-column mapping again, read from AlternateEncodedTableCopy. That table's primary
     * column also gates loading in createWebView.
     */
    private String urlFromSourceD(String paymentType, int paymentRegion) {
        String url = "";
        if (paymentType.equals("C") || paymentType.equals("P")) {
            url = AlternateEncodedTableCopy.primaryValue(paymentRegion);
        } else if (paymentType.equals("E")) {
            url = AlternateEncodedTableCopy.tertiaryValue(paymentRegion);
        } else if (paymentType.equals("V")) {
            url = AlternateEncodedTableCopy.quaternaryValue(paymentRegion);
        } else if (paymentType.equals("CA")) {
            url = AlternateEncodedTableCopy.secondaryValue(paymentRegion);
        }
        return url;
    }


    public WebView createWebView(final String postData,
                                 final int urlSource,
                                 final String paymentType,
                                 final String scanMode,
                                 final int paymentRegion,
                                 final IPayUnitedActivity.JsBridge jsBridge) {
        // The CookieSyncManager instance is created before CookieManager is used. All cookies are
        // then cleared, so the payment page starts without cookies from any earlier session in
        // this app's WebViews.
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();

        final LinearLayout parentLayout = new LinearLayout(activity);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams parentLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parentLayout.setLayoutParams(parentLayoutParams);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent, so the toolbar is attached only by the addView below. The back
        // button finishes the activity through finishWithResult rather than navigating back in the
        // WebView.
        Toolbar toolBarLayout = (Toolbar) inflater.inflate(AppResourceIds.LayoutIds.tool_bar, null, false);
        ImageView backButton = toolBarLayout.findViewById(AppResourceIds.IdRes.iv_back);
        parentLayout.addView(toolBarLayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishWithResult();
            }
        });


        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);

        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progressBarLayoutParams);
        parentLayout.addView(progressBar);
        // The bar is added but set to GONE, so it takes no space. Only the "V" branch below makes
        // it visible.
        progressBar.setVisibility(View.GONE);

        // These sizes and margins are raw pixels, not dp, so the 200×200 logo and its 300 px top
        // margin look smaller on denser screens.
        LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(
                200,
                200);
        logoParam.setMargins(0, 300, 0, 0);
        logoParam.gravity = Gravity.CENTER;
        ImageView logo = new ImageView(activity);
        logo.setLayoutParams(logoParam);
        logo.setImageDrawable(activity.getResources().getDrawable(AppResourceIds.DrawableIds.ic_ipay));
        parentLayout.addView(logo);

        LinearLayout.LayoutParams progressLabelParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressLabelParam.setMargins(0, 20, 0, 0);
        progressLabelParam.gravity = Gravity.CENTER;
        TextView progressLabel = new TextView(activity);
        progressLabel.setLayoutParams(progressLabelParam);
        progressLabel.setGravity(Gravity.CENTER);
        progressLabel.setText("Your request is in process...");
        progressLabel.setTextSize(18);
        parentLayout.addView(progressLabel);

        final WebView webView = new WebView(activity);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webView.setId(ViewIdGenerator.nextId());
        webView.getSettings().setJavaScriptEnabled(true);
        // setSafeBrowsingEnabled exists only from API 26 (O). The guard keeps older devices from
        // hitting a missing method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(true);
        }
        parentLayout.addView(webView);
        // This replaces whatever the activity was showing. Calling createWebView again builds a
        // fresh layout and discards the earlier WebView.
        activity.setContentView(parentLayout);

        // Passed in this order to PaymentWebViewClient, which receives the progress bar, main
        // WebView, logo and label as one array.
        final View[] viewArr = {progressBar, webView, logo, progressLabel};
        if (!(paymentType.equals("V"))) {
            // A scale of 0 lets the WebView pick its default zoom. With wide viewport and overview
            // mode on, pages are fitted to the screen width.
            webView.setInitialScale(0);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Both flags are needed for onCreateWindow below to be called. Without multiple-window
            // support, window.open and target links load in the main WebView instead.
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient() {
                public void onCloseWindow(WebView window) {
                    // Removes the child added last, so windows are expected to close in reverse
                    // order of opening; with no child open there is nothing to remove.
                    if (webView.getChildCount() > 0) {
                        webView.removeViewAt(webView.getChildCount() - 1);
                    }
                }

                // Stacks a new WebView as a child of the main one (WebView is a ViewGroup),
                // filling it. That child's own chrome client handles popups opened from the popup.
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    // window.open()
                    final WebView childWebView = new WebView(activity);
                    childWebView.setInitialScale(0);
                    childWebView.setId(ViewIdGenerator.nextId());
                    childWebView.getSettings().setJavaScriptEnabled(true);
                    childWebView.getSettings().setDomStorageEnabled(true);
                    childWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    childWebView.getSettings().setSupportMultipleWindows(true);

                    // Each popup gets its own client instance. Its nestedWebView field is
                    // therefore per popup, not shared across popups.
                    childWebView.setWebChromeClient(new WebChromeClient() {
                        // Holds only the latest window opened from this popup. A second nested
                        // popup overwrites the reference, so close removes only the most recent
                        // one.
                        WebView nestedWebView = null;

                        public void onCloseWindow(WebView window) {
                            if (nestedWebView != null) {
                                childWebView.removeView(nestedWebView);
                            } else {
                                // With no nested window, closing the popup removes the main
                                // WebView's last child. That is this popup only if it was the last
                                // one added.
                                webView.removeViewAt(webView.getChildCount() - 1);
                            }
                        }

                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            nestedWebView = new WebView(activity);
                            nestedWebView.setInitialScale(0);
                            nestedWebView.setId(ViewIdGenerator.nextId());
                            nestedWebView.getSettings().setJavaScriptEnabled(true);
                            // Reusing this same client means popups opened from the nested window
                            // are also added to childWebView, replacing nestedWebView.
                            nestedWebView.setWebChromeClient(this);
                            nestedWebView.setWebViewClient(new WebViewClient());
                            nestedWebView.getSettings().setDomStorageEnabled(true);

                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            nestedWebView.setLayoutParams(layoutParams);
                            childWebView.addView(nestedWebView);
                            // resultMsg carries a WebViewTransport. The new view must be set on it
                            // before sendToTarget, so the WebView loads the popup's content into
                            // that view.
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(nestedWebView);
                            nestedWebView.requestFocus(View.FOCUS_DOWN);
                            // On press or release the touched window takes focus if it lacks it.
                            // Returning false leaves the event to the WebView's own handling.
                            nestedWebView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_DOWN:
                                        case MotionEvent.ACTION_UP:
                                            if (!v.hasFocus()) {
                                                v.requestFocus();
                                            }
                                            break;
                                    }
                                    return false;
                                }
                            });
                            resultMsg.sendToTarget();
                            // Returning true tells the WebView a window was created and handed
                            // over through the transport.
                            return true;
                        }

                        // Shows the page's alert text in a native dialog. The dialog can't be
                        // cancelled, so only OK closes it, and confirm() then releases the script
                        // waiting in alert(). Returning true marks the alert as handled.
                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                            new AlertDialog.Builder(view.getContext())
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    result.confirm();
                                                }
                                            })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                            return true;
                        }

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // The WebView reports 0–100; multiplying by 100 maps that to 0–10000,
                            // so 45 becomes 4500.
                            activity.setProgress(newProgress * 100);
                        }
                    });
                    // A plain WebViewClient keeps links clicked in the popup inside it instead of
                    // handing them to another app.
                    childWebView.setWebViewClient(new WebViewClient());

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    childWebView.setLayoutParams(layoutParams);
                    // The popup is added last, so the top-level onCloseWindow, which removes the
                    // last child, closes it.
                    webView.addView(childWebView);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(childWebView);
                    childWebView.requestFocus(View.FOCUS_DOWN);
                    childWebView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP:
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                    // Sends the transport message so the WebView starts loading into childWebView.
                    // Returning true confirms the window was created.
                    resultMsg.sendToTarget();
                    return true;
                }

                @Override
                public boolean
                onJsAlert(WebView view, String url, String message, final JsResult result) {
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Same 0–100 to 0–10000 scaling as the popup client, e.g. 100 becomes 10000.
                    activity.setProgress(newProgress * 100);
                }
            });
        } else {
            // For "V" none of the popup settings or chrome client above are applied. The progress
            // bar shows and the WebView is INVISIBLE, which keeps its layout space, unlike GONE.
            // The view is later revealed or left as is by PaymentWebViewClient, which receives the
            // views.
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }

        // Clears SSL choices remembered by this WebView, so an earlier decision on a certificate
        // error isn't reused.
        webView.clearSslPreferences();
        // With null postData nothing is loaded. OK only dismisses the dialog, leaving the activity
        // open on an empty WebView. An empty string is not null and takes the loading branch.
        if (postData == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(AppResourceIds.StringRes.msg_transition_empty));
            builder.setCancelable(false);
            builder.setPositiveButton(context.getResources().getString(AppResourceIds.StringRes.strOK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // If encryption throws, the stack trace is printed and the flow continues with key as
            // initialized.
            my.com.cytania.ipayunitedsdk.crypto.AesCipher cipher = new my.com.cytania.ipayunitedsdk.crypto.AesCipher();
            String platform = "android";
            String key = "";
            try {
                key = my.com.cytania.ipayunitedsdk.crypto.AesCipher.toHex(cipher.encrypt(postData));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The body is form-encoded as platform=android&key=<hex>. If toHex returned "0a1b",
            // the body would be "platform=android&key=0a1b". Hex characters need no URL escaping.
            String postParameters = "platform=" + platform + "&key=" + key;
            byte[] post = postParameters.getBytes(StandardCharsets.UTF_8);

            String url = "";
            // Loading goes ahead only when AlternateEncodedTableCopy has a non-empty mobile-in URL for this
            // region, whatever urlSource is; otherwise a dialog is shown and OK finishes the
            // activity.
            if (AlternateEncodedTableCopy.primaryValue(paymentRegion).length() > 0) {
                // Can still be "" when the chosen table has no column for this payment type, e.g.
                // source 103 with type "E".
                url = resolveUrl(urlSource, paymentType, paymentRegion);
                // The tables hold encoded URLs; UrlDecoder hands the value on as it is, and that is
                // both posted to and handed to the client.
                final String loadUrl = UrlDecoder.decode(url);
                Log.d("sada", loadUrl);
                // postUrl sends the bytes as a form POST body to loadUrl.
                webView.postUrl(loadUrl, post);
                // Exposes jsBridge to page scripts under the name cpjs.
                webView.addJavascriptInterface(jsBridge, "cpjs");
                // The client receives the same loadUrl that was posted to, along with the view
                // array.
                webView.setWebViewClient(new PaymentWebViewClient(activity, viewArr, loadUrl));
                // "V" skipped the multi-window chrome client earlier, so it gets a default one
                // here.
                if (paymentType.equals("V")) {
                    webView.setWebChromeClient(new WebChromeClient());
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(AppResourceIds.StringRes.msg_decode_error));
                builder.setCancelable(false);
                builder.setPositiveButton(context.getResources().getString(AppResourceIds.StringRes.strOK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finishWithResult();
                    }
                });
                // builder.show() creates and shows the dialog in one call. It is not cancellable,
                // so only OK, which finishes the activity, closes it.
                builder.show();
            }
        }
        // The WebView is returned whether or not a load was started. It is already attached to the
        // activity's content view, so callers should not add it to another parent.
        return webView;
    }
}

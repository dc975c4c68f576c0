/*
 * WebViewClient for the hosted payment page. It switches four progress views depending on whether
 * the current page is the return URL. After every page load it runs script that hands the page
 * HTML to window.cpjs.allContent and window.cpjs.checkResult, which needs a JavaScript interface
 * named cpjs on the WebView. Load errors show a toast on API 23 and above. SSL errors show a
 * dialog offering only Cancel, which cancels the load. Back in that dialog also closes the
 * activity through finishWithResult.
 */
package my.com.cytania.ipayunitedsdk.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import my.com.cytania.ipayunitedsdk.IPayUnitedActivity;
import my.com.cytania.ipayunitedsdk.R;

public class PaymentWebViewClient extends WebViewClient {
    private static final String TAG = "PaymentWebViewClient";

    IPayUnitedActivity activity;
    String returnUrl;
    /**
     * Needs at least four views; index 1 is the normal-page view, and indexes 0, 2 and 3 show
     * while the return URL loads.
     */
    View[] progressViews;

    public PaymentWebViewClient(IPayUnitedActivity activity, View[] progressViews, String returnUrl) {
        this.activity = activity;
        this.progressViews = progressViews;
        this.returnUrl = returnUrl;

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Log.d(TAG,"onPageFinished - URL: calling");

        Log.d(TAG, "onPageFinished - URL: " + url);
        // A javascript: URL runs this script in the loaded page. Both calls receive the same
        // string: the html element's innerHTML wrapped in html tags.
        view.loadUrl("javascript:window.cpjs.allContent('<html>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
        view.loadUrl("javascript:window.cpjs.checkResult('<html>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</html>');");

        // Every finished page, the return URL included, resets the views to the normal state.
        progressViews[0].setVisibility(View.GONE);
        progressViews[1].setVisibility(View.VISIBLE);
        progressViews[2].setVisibility(View.GONE);
        progressViews[3].setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.d(TAG, "onPageStarted - url: " + url);

        // Uses exact string equality, so a different query string, fragment or trailing slash
        // counts as an ordinary page.
        if (url.equals(returnUrl)) {
            progressViews[0].setVisibility(View.VISIBLE);
            progressViews[1].setVisibility(View.GONE);
            progressViews[2].setVisibility(View.VISIBLE);
            progressViews[3].setVisibility(View.VISIBLE);

        } else {
            progressViews[0].setVisibility(View.GONE);
            progressViews[1].setVisibility(View.VISIBLE);
            progressViews[2].setVisibility(View.GONE);
            progressViews[3].setVisibility(View.GONE);
        }

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // The WebResourceError getters exist only from API 23; on older versions only the super
        // call runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Handle the error
            Toast.makeText(activity, "Oh no! \n" + error.getErrorCode() + ": " + error.getDescription(), Toast.LENGTH_SHORT).show();
            String errorDescription = error.getDescription().toString();


        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
        String message = null;
        // Java picks the matching case regardless of where default sits, so only codes not listed
        // here get the generic invalid message.
        switch (error.getPrimaryError()) {
            case SslError.SSL_DATE_INVALID:
                message = activity.getResources().getString(R.string.msg_error_ssl_date_invalid);
                break;

            case SslError.SSL_EXPIRED:
                message = activity.getResources().getString(R.string.msg_error_ssl_expired);
                break;

            case SslError.SSL_IDMISMATCH:
                message = activity.getResources().getString(R.string.msg_error_ssl_idmismatch);
                break;

            default:
                message = activity.getResources().getString(R.string.msg_error_ssl_invalid);
                break;

            case SslError.SSL_NOTYETVALID:
                message = activity.getResources().getString(R.string.msg_error_ssl_notyet_valid);
                break;

            case SslError.SSL_UNTRUSTED:
                message = activity.getResources().getString(R.string.msg_error_ssl_untrusted);
                break;
        }

        Log.e(TAG, "onReceivedSslError(): " + message);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // There is no proceed option, so the page never loads past a certificate error.
        builder.setMessage("SSL Certificate verification failed:\n" + message)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslHandler.cancel();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP keeps one press from firing twice. Returning true
                // stops the dialog's default back handling, so this path alone closes it.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    sslHandler.cancel();
                    dialog.dismiss();
                    activity.finishWithResult();
                    return true;
                }
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

/*
 * Robolectric shadow for WebView that keeps the URL and body of the last postUrl call in public
 * fields, so a test can read what a page was posted with.
 */
package my.com.zalvabex.qrpayment_collect.pay;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** ShadowWebView that also keeps what the page was posted with (Robolectric's leaves postUrl to a no-op provider). */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {

    public String postedUrl;
    public byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }
}

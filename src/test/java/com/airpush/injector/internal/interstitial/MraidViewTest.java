/*
 * Checks that MraidView reports a failed page once. The test loads a URL, then calls the view's
 * WebViewClient directly as WebView would: onReceivedError, then onPageFinished for the same URL.
 */
package com.airpush.injector.internal.interstitial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MraidViewTest {

    @Test
    public void pageThatFailsToLoadIsReportedToTheListener() {
        // An array, so that the anonymous listener can change the count.
        int[] errors = {0};
        MraidView view = new MraidView(RuntimeEnvironment.getApplication(), null, new MraidView.MraidViewEventsListener() {
            public void needAddClose() { }
            public void needExpand() { }
            public void onError() { errors[0]++; }
        });
        String url = "https://api.airpush.com/ads/missing.html";
        view.loadUrl(url);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "Not found", url);
        client.onPageFinished(view, url);
        // Exactly one: the finish that follows the error must not add a second report.
        assertEquals(1, errors[0]);
    }
}

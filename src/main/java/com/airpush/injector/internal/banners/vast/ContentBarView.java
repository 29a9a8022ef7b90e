/*
 * Shows a companion ad in a web view and reports the outcome to a listener. The constructor picks
 * what to load from the ad parameters and the creative. A WebViewClient hands the page's
 * navigations to listener.openUrl once the view has been touched. A script object registered as
 * "mraid" forwards open, dialer and SMS requests to the same listener. Load errors are kept in a
 * flag that decides whether a finished page reports onError or onImpression.
 */
package com.airpush.injector.internal.banners.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.airpush.injector.internal.banners.vast.models.CompanionAd;
import com.airpush.injector.internal.banners.vast.models.VastAdParams;
import com.airpush.injector.internal.common.Logger;

public class ContentBarView extends WebView {

    private VastAdParams adParams;
    private VastContentBarViewEventsListener listener;
    private CompanionAd creative;
    private boolean isClicked;
    private static final String EVENT_CONTENT_BAR_OPEN = "contentbarOpen";
    private static final String EVENT_CONTENT_BAR_CALL = "contentbarCall";
    private static final String EVENT_CONTENT_BAR_SMS = "contentbarSms";
    private static final String EVENT_CONTENT_BAR_IMPRESSION = "contentbarImpression";
    private static final String EVENT_CONTENT_BAR_ERROR = "contentbarError";


    /**
     * Each method runs when page script calls it on the "mraid" object and passes its arguments
     * straight to the listener.
     */
    private Object jsInterface = new Object() {
        @JavascriptInterface
        public void open(String url) {
            listener.openUrl(url);
        }

        @JavascriptInterface
        public void showDialer(String number) {
            listener.makeCall(number);
        }

        @JavascriptInterface
        public void sendSms(String smsNumber, String smsText) {
            listener.sendSms(smsNumber, smsText);
        }
    };
    private boolean isErrorInLoading = false;

    @SuppressLint("SetJavaScriptEnabled")
    public ContentBarView(Context playActivity, VastAdParams adParams, CompanionAd creative, VastContentBarViewEventsListener listener) {
        super(playActivity);
        this.listener = listener;
        this.creative = creative;
        this.adParams = adParams;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setBackgroundColor(Color.BLACK);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The script object and the web client are installed before anything is loaded, so the
        // first page can already call "mraid" and its callbacks reach the listener.
        addJavascriptInterface(jsInterface, "mraid");
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setSettings();
        setWebViewClient(genWebViewClient());

        // Sources are tried in order: the iframe URL when enableIframe is 1, then the HTML field,
        // loaded as a URL when the tag type is 0 or as inline markup when it is 1, then a
        // generated page linking the static image to the click-through. For example, enableIframe
        // 0, tag type 1 and an HTML field of "<div>ad</div>" load that markup with no base URL.
        if ((adParams.getEnableIframe() == 1) && (creative.getIframeUrl() != null) && (!creative.getIframeUrl().isEmpty())) {
            loadUrl(creative.getIframeUrl());
        } else if ((adParams.getTagTypeContentbar() == 0) && ((creative.getHtmlUrl() != null) && (!creative.getHtmlUrl().isEmpty()))) {
            loadUrl(creative.getHtmlUrl());
        } else if ((adParams.getTagTypeContentbar() == 1) && ((creative.getHtmlUrl() != null) && (!creative.getHtmlUrl().isEmpty()))) {
            // Tag holds embedded HTML markup rather than a URL
            loadDataWithBaseURL(null, creative.getHtmlUrl(), "text/html", "utf-8", null);
        } else if ((creative.getStaticUrl() == null) || (creative.getStaticUrl().isEmpty()) || (creative.getCompanionClickThrough() == null) || (creative.getCompanionClickThrough().isEmpty())) {
            // With no usable source the constructor throws, so callers must catch the exception
            // and no view is created.
            isErrorInLoading = true;
            throw new NullPointerException("Requires details for Content bar are not present in response.");
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("<html><head><style>* {margin:0;padding:0;}</style></head><body>");
            builder.append("<a href='" + creative.getCompanionClickThrough() + "'>");
            builder.append("<img src='" + creative.getStaticUrl() + "' alt='" + creative.getAltText() + "'/> </a>");
            builder.append("</body></html>");
            loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null);
        }
    }

    private void setSettings() {
        WebSettings settings = getSettings();
        // Script must run for the page itself and for the "mraid" calls above.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        //always load fresh content
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);    // Disable local file system access
        settings.setAllowContentAccess(false); // Disable local content system access

        // Restrict local access to the minimum
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setPluginState(WebSettings.PluginState.ON);
    }

    private WebViewClient genWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Only after a touch, and only when iframe mode is on, is a resource request other
                // than the HTML or iframe URL stopped and handed to the listener instead of being
                // fetched.
                if (isClicked && ((adParams.getEnableIframe() == 1) && (!url.equals(creative.getHtmlUrl())) && (!url.equals(creative.getIframeUrl())))) {
                    stopLoading();
                    listener.openUrl(url);
                } else {
                    super.onLoadResource(view, url);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logEvent("Clicked: " + url);
                // isClicked is set on the first touch and nothing here clears it. Before any touch
                // every navigation loads in this view; afterwards any URL other than the HTML
                // field goes to the listener. Returning true in both cases keeps the web view from
                // handling the URL itself.
                if (isClicked && (!url.equals(creative.getHtmlUrl()))) {
                    listener.openUrl(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag is never reset, so once any request fails, every later page finish
                // reports onError.
                isErrorInLoading = true;
                Logger.logEvent("Error in ad content bar loading: url: " + failingUrl + ", errorcode: " + errorCode + ", desc: " + description);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page yields one listener call: onError after a recorded failure,
                // onImpression otherwise.
                if (isErrorInLoading) {
                    stopLoading();
                    listener.onError();
                } else {
                    listener.onImpression();
                }
                Logger.logEvent("Content bar loading complete");
            }


        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both branches pass the event on. A press only marks the view as clicked first, so the
        // navigation that this tap causes is already treated as a click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClicked = true;
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Receives the load outcome and the user's actions; the view calls it from both the web client
     * and the page's script object.
     */
    public interface VastContentBarViewEventsListener {

        void onImpression();

        void onError();

        void openUrl(String url);

        void makeCall(String number);

        void sendSms(String smsNumber, String smsText);

    }
}

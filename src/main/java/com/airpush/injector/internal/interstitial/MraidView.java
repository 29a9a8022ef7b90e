/*
 * Full-size WebView for interstitial creatives. The constructor sets layout, a chrome client, a
 * page client and WebSettings. The chrome client logs page console output and moves a fullscreen
 * VideoView into this view's parent to play it. The page client records load errors and reports
 * them to MraidViewEventsListener.onError when a page finishes.
 */
package com.airpush.injector.internal.interstitial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.airpush.injector.internal.common.Logger;

public class MraidView extends WebView {
    /**
     * Read by the page client without a null check, so it must be non-null once a load error has
     * occurred.
     */
    private MraidViewEventsListener listener;

    /**
     * The lint warning is suppressed because setSettings turns JavaScript on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public MraidView(final Context context, InterstitialCreative creative, MraidViewEventsListener listener) {
        super(context);

        this.listener = listener;

        // Only an Activity context has a window to flag; any Throwable here is swallowed, so
        // construction goes on without acceleration.
        try {
            // Enable hardware acceleration for the hosting window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getContext() instanceof Activity) {
                ((Activity)getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Throwable e) {}

        // Layout, chrome client, page client and settings are applied in this order before any
        // content is loaded.
        setLayoutParams();
        setWebChromeClient(genWebChromeClient());
        setWebViewClient(genWebViewClient());
        setSettings();
    }

    private void setLayoutParams() {
        // MATCH_PARENT in both directions makes the view fill a FrameLayout parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setViewBackground();
    }

    private void setViewBackground() {
        Drawable shadow = new ColorDrawable(Color.BLACK);

        // Alpha 50 of 255 gives a black tint at about 20% opacity (50 / 255 is about 0.196).
        shadow.setAlpha(50);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(shadow);
        } else {
            setBackgroundDrawable(shadow);
        }
    }

    private void setSettings() {
        WebSettings webSettings = this.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each load go to the network instead of using cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        // With wide viewport off, pages lay out at the view's own width.
        webSettings.setUseWideViewPort(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start without a user tap; the setter exists from API 17.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // File and content access are disabled; the version checks match the API levels where each
        // setter first exists.
        webSettings.setAllowFileAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
    }

    private WebChromeClient genWebChromeClient() {
        return new WebChromeClient() {
            // Holds the VideoView taken out of the fullscreen frame, so onHideCustomView can
            // remove and stop it.
            VideoView videoHolder;

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // An ERROR message logs its source, line and text; every other level logs only the
                // text, also through logError.
                switch (consoleMessage.messageLevel()) {
                    case ERROR:
                        Logger.logError("Source: " + consoleMessage.sourceId() + ", line: " +
                                consoleMessage.lineNumber() + ", message: " + consoleMessage.message());
                        break;
                    case DEBUG:
                    case LOG:
                    case WARNING:
                    case TIP:
                    default:
                        Logger.logError(consoleMessage.message());
                        break;
                }
                // Returning true marks the message as handled, so WebView does not log it again
                // itself.
                return true;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only a FrameLayout whose focused child is a VideoView is handled; this view's
                // parent must be a ViewGroup, or the cast fails.
                if (view instanceof FrameLayout) {
                    FrameLayout frame = (FrameLayout) view;
                    if (frame.getFocusedChild() instanceof VideoView) {
                        videoHolder = (VideoView) frame.getFocusedChild();
                        // The video is removed from the frame before being added to the parent,
                        // because a view attached to one parent cannot be added to another.
                        frame.removeView(videoHolder);
                        ((ViewGroup)getParent()).addView(videoHolder);

                        videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                try {
                                    // stop() can throw IllegalStateException if the player is not
                                    // in a stoppable state; that is logged and ignored.
                                    player.stop();
                                } catch(IllegalStateException e) {
                                    Logger.logError(e);
                                }
                            }
                        });

                        videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning false means the MediaPlayer also calls the completion
                                // listener after an error, so the same stop path runs.
                                return false;
                            }
                        });

                        videoHolder.start();
                    }
                }
            }

            @Override
            public void onHideCustomView() {
                // If no VideoView was captured, hiding does nothing; otherwise the video is
                // detached from the parent and its playback stopped.
                if(videoHolder != null) {
                    ((ViewGroup) getParent()).removeView(videoHolder);
                    videoHolder.stopPlayback();
                }
            }
        };
    }

    private WebViewClient genWebViewClient() {
        return new WebViewClient() {
            // Set by any received error and never reset, so after one failure every later
            // onPageFinished calls listener.onError.
            boolean isErrorOccured = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The error is reported when loading ends rather than when it is received, so the
                // listener hears of it only after the page finishes.
                if(isErrorOccured) {
                    listener.onError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isErrorOccured = true;
            }
        };
    }

    private Object genJsInterface() {
        return new MraidJsBridge() {
            @Override
            public void expand(String data) {

            }

            @Override
            public void playVideo(String url) {
                playVideoInExternalPlayer(url);
            }

            @Override
            public void storePicture(String url, String dialogDescription) {

            }

            @Override
            public void createCalendarEvent(String eventJSON) {

            }

            @Override
            public void close() {

            }

            @Override
            public void resize() {

            }

            @Override
            public void printJSLog(String logText) {
                // Page log text goes to Logger as an event, while console messages above are
                // logged as errors.
                Logger.logEvent(logText);
            }

            @Override
            public void open(String url) {

            }

            @Override
            public void setExpandProperties(String props) {

            }

            @Override
            public void showDialer(String str) {

            }

            @Override
            public void sendSms(String number, String body) {

            }

            @Override
            public void setOrientationProperties(String props) {

            }

            @Override
            public void downloadApp(String url) {

            }

            @Override
            public void showLocation(String latitude, String longitude) {

            }

            @Override
            public void useCustomClose(boolean useCustomClose) { }
        };
    }

    private void playVideoInExternalPlayer(String uri) {
    }

    /**
     * Host callbacks for this view; in this class only onError is called, from the page client.
     */
    public interface MraidViewEventsListener {
        void needAddClose();
        void needExpand();
        void onError();
    }
}

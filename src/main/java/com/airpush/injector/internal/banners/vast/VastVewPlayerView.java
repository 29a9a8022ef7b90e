/*
 * Hosts a VPAID ad creative inside a WebView. The constructor configures the view and loads a
 * generated page that pulls in the creative's script, creates the VPAID ad object and subscribes
 * to its events. When the page is ready, its script calls the bridge object registered as
 * "vpaidNative" (VpaidJs), whose onLoad runs initAd. The AdLoaded event then starts the ad and
 * queries icons, skippable state and duration. Calls from native code to the script go through
 * injectJs; calls from the script arrive on the bridge and are relayed to the
 * VastVewPlayerEventsListener. The volatile flags are written by bridge callbacks and read by the
 * WebView client.
 */
package com.airpush.injector.internal.banners.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Class that represents Vast view player which can play VPAID and VPAID 2.0 content
 */
@SuppressLint("SetJavaScriptEnabled")
public class VastVewPlayerView extends WebView {
	// ---------------------------------------- Attributes ------------------------------------------------- //
	// Listeners
	private VastVewPlayerEventsListener listener;
	// Creative data
	private VastCreative creative;
	// Status of current player.
	private volatile boolean wasErrorOccurred;
	private volatile boolean wasSkipped;
	private volatile boolean wasVideoCompleted;
	/**
	 * Set by the bridge's adClicked and cleared by shouldOverrideUrlLoading, which reports the
	 * click and cancels that one navigation.
	 */
	private volatile boolean isAdClicked;
	// ---------------------------------------- Constructors ----------------------------------------------- //

	/**
	 * VastVewPlayerView constructor
	 *
	 * @param creative {@link VastCreative}
	 */
	public VastVewPlayerView(final Context context, final VastCreative creative, final VastVewPlayerEventsListener listener) {
		super(context);
		// Basic checks
        if (creative.getVideoWebUrl() == null) {
            // This check runs after super(context), so the WebView has already been built when it
            // throws. A null creative also ends in a NullPointerException, on the call above.
            throw new NullPointerException("Url can not be null");
        }
		// Init default settings
		isAdClicked = false;
		wasVideoCompleted = false;
		wasErrorOccurred = false;
		this.creative = creative;
		this.listener = listener;


		// Scroll bars are hidden and the background is black, so areas the video does not fill
		// stay dark.
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		setBackgroundColor(Color.BLACK);

		// Set up web view settings
		final WebSettings webSettings = getSettings();
		// JavaScript is required, because the whole player is the creative's script plus the
		// vpaidNative bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// On API 17 and later, this lets startAd play media without a user tap.
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}

		// Setting web view listeners
		setWebChromeClient(new VpaidWebChromeClient());
		setWebViewClient(new VpaidWebViewClient());
		// The bridge is registered before the page loads, so window.vpaidNative exists when the
		// page script first calls it.
		addJavascriptInterface(new VpaidJs(), "vpaidNative");

		//Loading an VPAID 1.0/2.0 compatible script to make all subsequent actions
		loadScript(creative.getVideoWebUrl());
	}

	// ---------------------------------------- Methods ----------------------------------------------------- //

	/**
	 * Method that loads VPAID 1.0/2.0 script
	 */
	private void loadScript(final String mediaFileUrl) {
		// The first script tag loads the creative, which must define getVPAIDAd. The slot div and
		// video element become oEnvVars "slot" and "videoSlot", which are passed to initAd.
		final StringBuilder builder = new StringBuilder();
		builder.append("<html><head><meta charset='UTF-8'>");
		builder.append("<script type='text/javascript' src='" + mediaFileUrl + "' ></script></head>");
		builder.append("<body><div id='videoSlot'><video id='videoId'></video></div>");
		builder.append("<script type='text/javascript'>");
		builder.append("var vpaid, width, height, oEnvVars = {};");
		// subscribeVpaid forwards most VPAID events by name to eventReceived, and sends clicks,
		// logs and errors to their own bridge methods. Each getAdX helper reads one property and
		// passes it to the matching vpaidNative setter; that is how query results come back, since
		// injectJs discards evaluation results.
		builder.append("function subscribeVpaid(){vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdLoaded\")},\"AdLoaded\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdSkipped\")},\"AdSkipped\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdStarted\")},\"AdStarted\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdStopped\")},\"AdStopped\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdLinearChange\")},\"AdLinearChange\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdExpandedChange\")},\"AdExpandedChange\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdRemainingTimeChange\")},\"AdRemainingTimeChange\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdVolumeChange\")},\"AdVolumeChange\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdImpression\")},\"AdImpression\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdVideoStart\")},\"AdVideoStart\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdVideoFirstQuartile\")},\"AdVideoFirstQuartile\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdVideoMidpoint\")},\"AdVideoMidpoint\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdVideoThirdQuartile\")},\"AdVideoThirdQuartile\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdVideoComplete\")},\"AdVideoComplete\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdUserAcceptInvitation\")},\"AdUserAcceptInvitation\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdUserMinimize\")},\"AdUserMinimize\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdUserClose\")},\"AdUserClose\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdPaused\")},\"AdPaused\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdPlaying\")},\"AdPlaying\"),vpaid.subscribe(adClicked,\"AdClickThru\"),vpaid.subscribe(adLog,\"AdLog\"),vpaid.subscribe(adError,\"AdError\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdDurationChange\")},\"AdDurationChange\"),vpaid.subscribe(function(){vpaidNative.eventReceived(\"AdSkippableStateChange\")},\"AdSkippableStateChange\")}function adClicked(e){if(!e){console.log(\"Ad clicked event: \"+e.toString());var i=e.data.playerHandles,d=e.data.url,a=e.data.id;vpaidNative.adClicked(d,a,i)}}function adClicked(e,i,d){console.log(\"Ad clicked\"),vpaidNative.adClicked(e,i,d)}function adLog(e){vpaidNative.adLog(e)}function adError(e){vpaidNative.adError(e)}function getAdHeight(){vpaidNative.setAdHeight(vpaid.getAdHeight())}function getAdLinear(){vpaidNative.setAdLinear(vpaid.getAdLinear())}function getAdWidth(){vpaidNative.setAdWidth(vpaid.getAdWidth())}function getAdIcons(){vpaidNative.setAdIcons(vpaid.getAdIcons())}function getAdSkippableState(){vpaidNative.setAdSkippableState(vpaid.getAdSkippableState())}function getAdRemainingTime(){vpaidNative.setAdRemainingTime(vpaid.getAdRemainingTime())}function getAdDuration(){vpaidNative.setAdDuration(vpaid.getAdDuration())}function getAdVolume(){vpaidNative.setAdVolume(vpaid.getAdVolume())}function getAdCompanions(){vpaidNative.setAdCompanions(vpaid.getAdCompanions())}function getAdExpanded(){vpaidNative.setAdExpanded(vpaid.getAdExpanded())}");
		// If the document has already finished loading, setup runs at once; otherwise it runs on
		// window.onload. Either way, vpaid is created and subscribed before onLoad tells native
		// code it may call initAd.
		builder.append("\"complete\"==document.readyState?(window.vpaid=getVPAIDAd(),subscribeVpaid(),vpaidNative.onLoad()):window.onload=function(){window.vpaid=getVPAIDAd(),subscribeVpaid(),vpaidNative.onLoad()};");
		builder.append("function adError(e){vpaidNative.adError(e)}");
		// The window's inner size becomes the width and height later passed to initAd.
		builder.append("width=window.innerWidth; height=window.innerHeight;");
		builder.append("oEnvVars[\"slot\"] = window.document.getElementById(\"videoSlot\");");
		builder.append("oEnvVars[\"videoSlot\"] = window.document.getElementById(\"videoId\");");
		builder.append("</script>");
		builder.append("</body></html>");
		// For a .js URL, the base URL is the script's directory, so relative resources resolve
		// next to it. For example, "cdn/ads/p.js" gives "cdn/ads/". Any other URL loads with a
		// null base.
		if (mediaFileUrl.endsWith(".js")) {
			final int posStart = mediaFileUrl.lastIndexOf("/");
			final int posEnd = mediaFileUrl.length() - 1;
			final String fileName = mediaFileUrl.substring(posStart, posEnd);
			// Base URL is the directory of the script, including the trailing slash
			final String baseURL = mediaFileUrl.substring(0, posStart + 1);
			loadDataWithBaseURL(baseURL, builder.toString(), "text/html", "UTF-8", null);
		} else {
			loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null);
		}
	}

	/**
	 * Method that injects JS into WebView
	 */
	private void injectJs(final String script) {
		// Every call is posted to the UI thread. Bridge callbacks, which call injectJs, do not run
		// on it, and the WebView must be driven from its own thread.
		this.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// On API 19 and later, evaluateJavascript is used and its result is ignored.
					VastVewPlayerView.this.evaluateJavascript(script, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(final String s) {
						}
					});
				} else {
					VastVewPlayerView.this.post(new Runnable() {
						@Override
						public void run() {
							// On older versions, a javascript: URL is loaded instead, after one
							// more post.
							VastVewPlayerView.this.loadUrl("javascript:" + script);
						}
					});
				}
			}
		});
	}

	/**
	 * Method that initializes VPAID 1.0/2.0 script
	 */
	private void init() {
		String viewMode = "normal";
		// The arguments are width, height, view mode "normal", 0 and the creative's VPAID params,
		// then oEnvVars. JSONObject.quote turns the params into a JavaScript string literal,
		// escaping quotes and backslashes so they cannot end it early. Null params become the text
		// "null".
		String js = "vpaid.initAd(width, height, '" + viewMode + "', 0, " + JSONObject.quote(String.valueOf(creative.getVpaidParams())) + ", oEnvVars);";
		injectJs(js);
	}

	/**
	 * Method that stops VPAID ad
	 */
	void stopAd() {
		// This and the calls below only work after onLoad has created vpaid. They run
		// asynchronously, and any result is ignored.
		injectJs("vpaid.stopAd();");
	}

	/**
	 * Method that skips VPAID ad
	 */
	void skipAd() {
		injectJs("vpaid.skipAd();");
	}

	/**
	 * Method that sets VPAID ad volume
	 */
	void setAdVolume(int volume) {
		// The int is written straight into the script, so the value reaches the creative
		// unchanged.
		injectJs("vpaid.setAdVolume(" + volume + ");");
	}

	/**
	 * Method is used to handle volume changes
	 */
	void changeVolume(int volume) {
	}

	// ---------------------------------------- Classes ---------------------------------------------------- //
	private class VpaidWebViewClient extends WebViewClient {
		// ---------------------------------------- Methods ----------------------------------------------------- //

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// The first navigation after a click event counts as the click-through: the flag is
			// cleared, the listener is told, and returning true cancels the load. Any other
			// navigation falls back to the default handling.
			boolean shouldOverride = false;
			if (isAdClicked) {
				isAdClicked = false;
				listener.onAdClicked();
				shouldOverride = true;
			} else {
				shouldOverride = super.shouldOverrideUrlLoading(view, url);
			}
			return shouldOverride;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
		}

	}

	/**
	 * WebChromeClient class which implement Video Player controls
	 */
	private class VpaidWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		// Instance of video view used to play unclickable video(without controllers)
		private APVideoView videoView;

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Messages at every level are dropped. Returning true marks them handled, so the
			// WebView does not log them itself.
			boolean isConsoleMessageHandled = false;
			// Method which handles console messages from web view
			switch (consoleMessage.messageLevel()) {
				case DEBUG:
					break;

				case ERROR:
					break;

				case LOG:
					break;

				case TIP:
					break;

				case WARNING:
					break;

				default:
					break;
			}
			isConsoleMessageHandled = true;
			return isConsoleMessageHandled;
		}

		@Override
		public void onShowCustomView(final View view, final CustomViewCallback callback) {
			// When the page asks for a custom (fullscreen) view whose focused child is an
			// APVideoView, that video is moved from the frame into this view's parent and played
			// natively, with this client as its completion and error listener. This needs a
			// ViewGroup parent; any other view is ignored, and the callback is never used.
			if (view instanceof FrameLayout) {
				final FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof APVideoView) {
					videoView = (APVideoView) frame.getFocusedChild();
					frame.removeView(videoView);
					((ViewGroup) VastVewPlayerView.this.getParent()).addView(videoView);
					videoView.setOnCompletionListener(this);
					videoView.setOnErrorListener(this);
					videoView.start();
				}
			}
		}

		@Override
		public void onCompletion(final MediaPlayer mp) {
		}

		@Override
		public boolean onError(final MediaPlayer mp, final int what, final int extra) {
			// Returning true marks the error handled, so MediaPlayer does not also call
			// onCompletion.
			VastVewPlayerView.this.listener.onError();
			return true;
		}

		@Override
		public void onHideCustomView() {

			// Detaches the native video from whichever parent now holds it and stops it if it is
			// playing. A missing parent, or any other exception, is swallowed.
			try {
				if (videoView != null) {
					((ViewGroup) videoView.getParent()).removeView(videoView);
					if (videoView.isPlaying()) {
						videoView.stopPlayback();
					}
				}
			} catch (Exception e) {

			}
		}

	}

	private class VpaidJs {
		// ---------------------------------------- Methods ----------------------------------------------------- //

		/**
		 * Method that returns specific VPAID script version to process handshake requests from VPAID script.
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public String handshakeVersion(final String playerVPAIDVersion) {
			// Reports "2.0" whatever version the script offers.
			final String supportedVPAIDVersion = "2.0";
			return supportedVPAIDVersion;
		}

		/**
		 * Method that invokes on script load and started APIs accessing
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void onLoad() {
			// Called by the page once vpaid exists and is subscribed. Because injectJs posts its
			// work, onAdLoaded reaches the listener before initAd actually runs.
			init();
			listener.onAdLoaded();
		}

		/**
		 * Method that receives click events from VPAID
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void adClicked(String url, String id, boolean playerHandles) {
			// Arms the flag, so the next navigation is reported as a click. When playerHandles is
			// true, the click is also reported at once. The url and id are not used.
			isAdClicked = true;
			if (playerHandles) {
				listener.onAdClicked();
			}
		}

		/**
		 * Method that receives error events from VPAID
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void adError(String message) {
			// Records the error, asks the script to stop, and tells the listener; the message text
			// is not used.
			wasErrorOccurred = true;
			stopAd();
			listener.onError();
		}

		/**
		 * Method that receives log from VPAID
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void adLog(String message) {

		}

		/**
		 * Method that receives tracking events from VPAID
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void eventReceived(final String event) {
			try {
				// valueOf needs an exact, case-sensitive enum name. Any other string throws
				// IllegalArgumentException, which is caught and ignored, as is any listener
				// exception. After AdLoaded, the ad is started and three values are queried; each
				// answer comes back through its setter below. Events without a case get no native
				// action.
				switch (TrackingEvents.valueOf(event)) {
					case AdLoaded:
						injectJs("vpaid.startAd();");
						injectJs("getAdIcons();");
						injectJs("getAdSkippableState();");
						injectJs("getAdDuration();");
						break;
					case AdStarted:
						injectJs("getAdVolume();");
						break;
					case AdImpression:
						listener.onImpression();
						break;
					case AdVideoComplete:
						wasVideoCompleted = true;
						break;
					case AdVolumeChange:
						injectJs("getAdVolume();");
						break;
					case AdSkippableStateChange:
						injectJs("getAdSkippableState();");
						break;
					case AdRemainingTimeChange:
						injectJs("getAdRemainingTime();");
						break;
					default:
						break;

				}
			} catch (Exception e) {
			}
		}

		/**
		 * Method that receives the adWidth value reported by script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdWidth(int adWidth) {
		}

		/**
		 * Method that receives the adHeight value reported by script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdHeight(int adHeight) {
		}

		/**
		 * Method that receives the adLinear value reported by script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdLinear(boolean adLinear) {
		}

		/**
		 * Method that receives the adIcons value reported by script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdIcons(boolean adIcons) {
		}

		/**
		 * Method that receives the adSkippableState value reported by VPAID script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdSkippableState(boolean adSkippableState) {
			// Only true reaches the listener; false never disables a skip button that is already
			// shown.
			if (adSkippableState) {
				listener.enableSkipButton();
			}
		}

		/**
		 * Method that receives the adRemainingTime value reported by VPAID script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdRemainingTime(long adRemainingTime) {
			// The remaining time reported by the script is passed on unchanged as progress.
			listener.onVideoProgressChanged(adRemainingTime);
		}

		/**
		 * Method that receives the adDuration value reported by VPAID script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdDuration(int adDuration) {
			// The int is widened to the listener's long.
			listener.onDurationReceived(adDuration);
		}

		/**
		 * Method that receives the adVolume value reported by VPAID script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdVolume(int adVolume) {
			changeVolume(adVolume);
		}

		/**
		 * Method that receives the adCompanions value reported by VPAID script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdCompanions(String adCompanions) {
		}

		/**
		 * Method that receives the adExpanded value reported by VPAID script
		 */
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setAdExpanded(boolean adExpanded) {
		}
	}

	/**
	 * Enum that is used to handle VPAID events
	 */
	enum TrackingEvents {
		/**
		 * The names must match the strings sent by subscribeVpaid, because eventReceived looks
		 * them up with valueOf.
		 */
		AdLoaded, AdStarted, AdStopped, AdSkipped, AdSkippableStateChange, AdSizeChange, AdLinearChange, AdDurationChange, AdExpandedChange, @Deprecated AdRemainingTimeChange, AdVolumeChange, AdImpression, AdVideoStart, AdVideoFirstQuartile, AdVideoMidpoint, AdVideoThirdQuartile, AdClickThru, AdInteraction, AdUserAcceptInvitation, AdUserMinimize, AdUserClose, AdVideoComplete, AdPaused, AdPlaying, AdLog, AdError
	}

	/**
	 * Callbacks can arrive on the bridge thread (load, impression, clicks from the script, skip,
	 * progress, duration, script errors) or on the UI thread (navigation clicks, media errors).
	 */
	public interface VastVewPlayerEventsListener {
		void onAdLoaded();

		void onAdClicked();

		void onError();

		void onImpression();

		void enableSkipButton();

		void onVideoProgressChanged(long progress);

		void onDurationReceived(long duration);
	}
}

/*
 * Plays a VAST creative's video inside the banner container, from the downloaded file when there
 * is one and otherwise from the web url. VastViewBase calls resume, pause and destroy as the view
 * is attached to a window, shown or hidden, and detached. Resume starts playback and a
 * once-a-second tick that updates the time-left text and shows the skip button after the skip
 * offset. Completion and skip both lead to showEndcard, which stops the video for good and may
 * replace every child with a WebView for the end card. The content bar's callbacks at the end log
 * its events and start browser, dialer or messaging activities.
 */
package com.airpush.injector.internal.banners.vast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.airpush.injector.internal.banners.vast.models.CompanionAd;
import com.airpush.injector.internal.banners.vast.models.VastAdParams;
import com.airpush.injector.internal.common.ClickHandlers;
import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.TimeUtils;
import com.airpush.injector.internal.common.ViewUtils;
import com.airpush.injector.internal.statistics.Statistics;

/**
 * The native VAST player: it plays the downloaded video file, or the video's url when it is
 * streamed, shows the time left, a skip button once the skip offset is reached and the content
 * bar when the ad asks for one, and the end card when the video ends or is skipped. A tap opens
 * the click-through.
 */
public class VastNativeView extends VastViewBase implements MediaPlayer.OnCompletionListener,
        ContentBarView.VastContentBarViewEventsListener {

    private final APVideoView video;
    private final TextView progress;
    private final TextView skip;
    private ContentBarView contentBar;
    /**
     * Set on the first resume, so the impression events are logged once per view however often the
     * window is hidden and shown again.
     */
    private boolean started;
    /**
     * Set by showEndcard and never cleared, so a later attach or visibility change cannot restart
     * a stopped video.
     */
    private boolean ended;

    /**
     * Reposts itself only while the video is playing or buffering, so the chain stops by itself
     * after pause or completion.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long position = video.getCurrentPosition();
            // Time left in whole seconds, clamped at zero: a duration of 30000 at position 12400
            // gives 17600 / 1000 = 17, and a position past the duration shows 0 rather than a
            // negative time.
            progress.setText(TimeUtils.longTimeToString(Math.max(0, creative.getDuration() - position) / 1000));
            // Only ever makes the button visible; nothing here hides it again.
            if (creative.isSkipable() && position >= creative.getSkipableOffset()) {
                skip.setVisibility(VISIBLE);
            }
            if (video.isPlayingOrBuffering()) {
                postDelayed(this, 1000);
            }
        }
    };

    public VastNativeView(Context context, final VastCreative creative) {
        super(context, creative);
        setBackgroundColor(Color.BLACK);
        video = new APVideoView(context);
        // The generated id lets the progress text align its left and top edges to the video.
        video.setId(ViewUtils.generateViewId());
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoParams.addRule(CENTER_IN_PARENT);
        addView(video, videoParams);
        video.setOnCompletionListener(this);
        String localVideo = creative.getDownloadedVideoLocalUri();
        // The local file takes precedence, so a finished download plays without streaming.
        video.setVideoPath(localVideo != null ? localVideo : creative.getVideoWebUrl());

        progress = generateProgressTextView(video.getId());
        addView(progress);

        skip = new TextView(context);
        skip.setText("Skip");
        skip.setTextColor(Color.WHITE);
        // Stays hidden until the tick finds the position at or past the skip offset.
        skip.setVisibility(GONE);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipParams.addRule(ALIGN_PARENT_TOP);
        skipParams.addRule(ALIGN_PARENT_RIGHT);
        addView(skip, skipParams);
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping goes to the same end card as completion, without logging any events of
                // its own.
                showEndcard();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both kinds of click events are logged even when there is no click-through url to
                // open.
                Statistics.getInstance().logEvent(creative.getEvents().getClickEvents());
                Statistics.getInstance().logEvent(creative.getEvents().getCustomClickEvents());
                if (!TextUtils.isEmpty(creative.getVideoClickThrough())) {
                    ClickHandlers.openBrowser(getContext(), creative.getVideoClickThrough());
                }
            }
        });

        VastAdParams params = creative.getAdParams();
        // The bar is built only when the params flag is exactly 1 and the creative has bar data;
        // its height is given in dp and converted to pixels.
        if (params != null && params.getContentBar() == 1 && creative.getContentBar() != null) {
            try {
                contentBar = new ContentBarView(context, params, creative.getContentBar(), this);
                LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, params.getContentBarHeight()));
                barParams.addRule(ALIGN_PARENT_BOTTOM);
                addView(contentBar, barParams);
            } catch (NullPointerException e) {
                // the content bar has nothing to show
                Logger.logError(e);
            }
        }
    }

    @Override
    TextView generateProgressTextView(int playButtonId) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text's left and top edges sit on those of the view with the given id, which here is
        // the video.
        params.addRule(ALIGN_LEFT, playButtonId);
        params.addRule(ALIGN_TOP, playButtonId);
        text.setLayoutParams(params);
        return text;
    }

    @Override
    void resume() {
        // Once the end card is up, window events must not restart playback.
        if (ended) {
            return;
        }
        video.start();
        if (!started) {
            started = true;
            Statistics.getInstance().logEvent(creative.getEvents().getImpressionEvents());
        }
        // Removing before posting keeps only one tick chain running when resume runs twice in a
        // row, as on attach followed by a visible window.
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    void pause() {
        removeCallbacks(tick);
        video.pause();
    }

    @Override
    void destroy() {
        // Pending ticks are dropped as well, so none reads the position after playback stops.
        removeCallbacks(tick);
        video.stopPlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showEndcard();
    }

    @Override
    void showEndcard() {
        // Set before anything else so that no resume from this point on can start the video.
        ended = true;
        destroy();
        CompanionAd card = creative.getEndCard();
        // With no end card url, the stopped video simply stays on screen.
        if (card == null || card.getHtmlUrl() == null) {
            return;
        }
        WebView page = new WebView(getContext());
        VastAdParams params = creative.getAdParams();
        // Flag 1 means the field holds HTML markup that is loaded as data; any other value loads
        // it as a url.
        if (params != null && params.getTagTypeEndcard() == 1) {
            page.loadDataWithBaseURL(null, card.getHtmlUrl(), "text/html", "UTF-8", null);
        } else {
            page.loadUrl(card.getHtmlUrl());
        }
        // Removes the video, progress text, skip button and content bar together.
        removeAllViews();
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Statistics.getInstance().logEvent(card.getImpressionEvents());
    }

    @Override
    public void onImpression() {
        Statistics.getInstance().logEvent(creative.getContentBar().getImpressionEvents());
    }

    @Override
    public void onError() {
        removeView(contentBar);
    }

    @Override
    public void openUrl(String url) {
        Statistics.getInstance().logEvent(creative.getContentBar().getClickEvents());
        ClickHandlers.openBrowser(getContext(), url);
    }

    @Override
    public void makeCall(String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    @Override
    public void sendSms(String smsNumber, String smsText) {
        // Opens a messaging app addressed to the number, with the text prefilled as the sms_body
        // extra.
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsNumber)).putExtra("sms_body", smsText));
    }

    private void start(Intent intent) {
        // The view's context may not be an activity, so the new task flag is added as in
        // ClickHandlers.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the error is logged and the tap does nothing.
            Logger.logError(e);
        }
    }
}

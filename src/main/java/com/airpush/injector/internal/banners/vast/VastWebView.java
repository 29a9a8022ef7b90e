/*
 * Shows a creative through a VastVewPlayerView child, which is built and starts loading in the
 * constructor. Only two listener callbacks do work: a click logs the creative's click and
 * custom-click events through Statistics, and an impression adds 1 to the creative's "impression"
 * lifetime event. The other VastViewBase hooks are empty, and generateProgressTextView returns
 * null.
 */
package com.airpush.injector.internal.banners.vast;

import android.content.Context;
import android.widget.TextView;

import com.airpush.injector.internal.statistics.Statistics;

public class VastWebView extends VastViewBase {
	public VastWebView(Context context, final VastCreative creative) {
		super(context, creative);
		videoView = new VastVewPlayerView(getContext(), creative, new VastVewPlayerView.VastVewPlayerEventsListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClicked() {
				Statistics.getInstance().logEvent(creative.getEvents().getClickEvents());
				Statistics.getInstance().logEvent(creative.getEvents().getCustomClickEvents());
			}

			@Override
			public void onError() {

			}

			@Override
			public void onImpression() {
				creative.addLifetimeEvent("impression", 1);
			}

			@Override
			public void enableSkipButton() {

			}

			@Override
			public void onVideoProgressChanged(final long progress) {

			}

			@Override
			public void onDurationReceived(final long duration) {

			}
		});
		addView(videoView);
	}
	private VastVewPlayerView videoView;

	@Override
	TextView generateProgressTextView(int playButtonId) {
		return null;
	}

	@Override
	void destroy() {

	}

	@Override
	void pause() {

	}

	@Override
	void resume() {

	}

	@Override
	void showEndcard() {

	}
}

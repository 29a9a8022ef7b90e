/*
 * Wraps the platform video view to remember whether playback was last started or resumed rather
 * than paused or stopped. The flag changes only in these four overrides, before each parent call,
 * and nothing here clears it when a video ends on its own.
 */
package com.airpush.injector.internal.banners.vast;

import android.content.Context;
import android.widget.VideoView;

public class APVideoView extends VideoView {
    private boolean isPlayingOrBuffering = false;

    public APVideoView(Context context) {
        super(context);
    }

    public boolean isPlayingOrBuffering() {
        return isPlayingOrBuffering;
    }

    @Override
    public void stopPlayback() {
        isPlayingOrBuffering = false;
        super.stopPlayback();
    }

    @Override
    public void start() {
        isPlayingOrBuffering = true;
        super.start();
    }

    @Override
    public void pause() {
        isPlayingOrBuffering = false;
        super.pause();
    }

    @Override
    public void resume() {
        isPlayingOrBuffering = true;
        super.resume();
    }
}

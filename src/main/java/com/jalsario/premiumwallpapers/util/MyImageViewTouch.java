/*
 * Zoomable image view from the imagezoom library with a switch that turns touch handling off.
 * setTouchEnabled sets the flag, and onTouchEvent reads it on each event.
 */
package com.jalsario.premiumwallpapers.util;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class MyImageViewTouch extends ImageViewTouch {

    private boolean touchEnabled = true;

    public MyImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RectF getBitmapRect() {
        return super.getBitmapRect();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            return super.onTouchEvent(event);
        } else {
            // Reports the event as consumed, so the zoom and pan gestures of the base class do not
            // run while touch is off.
            return true;
        }
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}

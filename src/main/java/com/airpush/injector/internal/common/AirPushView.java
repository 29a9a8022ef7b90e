package com.airpush.injector.internal.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * TEMPORARY skeleton: the banner view comes with issue #3.
 */
public class AirPushView extends FrameLayout {

    public AirPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBanner() {
    }
}

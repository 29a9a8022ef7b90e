package com.airpush.injector.internal.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.airpush.injector.internal.AirPush;
import com.airpush.injector.internal.DeveloperEntryPoint;
import com.airpush.injector.internal.common.exceptions.AdException;

/**
 * The banner container that layouts hold. showBanner() starts the banner of the api key and app
 * id set on AirPush; the ads are then shown inside this view.
 */
public class AirPushView extends FrameLayout {

    public AirPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBanner() {
        try {
            new DeveloperEntryPoint(getContext(), AirPush.getApiKey(), AirPush.getAppId()).requestBanner(this);
        } catch (AdException e) {
            Logger.logError(e);
        }
    }
}

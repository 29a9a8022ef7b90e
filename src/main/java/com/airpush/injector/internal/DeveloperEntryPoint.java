/*
 * Public starting point that sets up the shared database and statistics singletons and then starts
 * interstitial or banner ad loads. Each interstitial request builds a new
 * InterstitialVisualizator. A banner request builds one BannerVizualizator and a listener that
 * keeps it cycling: show on success, request again on refresh, and retry a minute after an error,
 * each only while the container is attached to a window.
 */
package com.airpush.injector.internal;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.airpush.injector.internal.common.AirPushView;
import com.airpush.injector.internal.common.db.DbHelper;
import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.common.exceptions.AdNotPreparedException;
import com.airpush.injector.internal.statistics.Statistics;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point for Ad manager.
 */

public class DeveloperEntryPoint {

    private Context ctx;
    private String apiKey;
    private String appId;
    private Handler bannersHandler = new Handler();
    private AtomicBoolean isBannerRequestInProgress = new AtomicBoolean(false);

    public DeveloperEntryPoint(@NonNull Context ctx, @NonNull String apiKey, @NonNull String appId) {
        this.ctx = ctx;
        this.apiKey = apiKey;
        this.appId = appId;

        // Initialised before any request, because the banner show path calls
        // Statistics.getInstance.
        DbHelper.init(ctx);
        Statistics.init(ctx);
    }

    /**
     * Call this method to load interstitial ad
     */
    public void requestInterstitial() {
        new InterstitialVisualizator(ctx, apiKey, appId).requestAd();
    }


    /**
     * Call this method to load simple banner
     */
    public void requestBanner(final AirPushView container) throws AdException {
        if (!(container instanceof AirPushView)) {
            throw new AdException("Wrong container type: " + container.getClass() + " instead of " + AirPushView.class);
        }
        // The flag is never cleared in this class, so only the first requestBanner call on an
        // instance starts a banner; later calls return without effect.
        if (!isBannerRequestInProgress.compareAndSet(false, true)) return;
        final BannerVizualizator bannerVizualizator = new BannerVizualizator(ctx, container, apiKey, appId);

          bannerVizualizator.setEventsListenerListener(new BannerEventsListener() {
              @Override
              public void timeToRefresh() {
                    // A container that is detached from its window ends the refresh cycle.
                    if(container.isAttachedToWindow()){
                        bannerVizualizator.requestAd();
                    }
              }

              @Override
              public void onAd() {
                    try {
                        if(container.isAttachedToWindow())
                            bannerVizualizator.show();
                    } catch (AdNotPreparedException e) {
                        e.printStackTrace();
                    }
              }

              @Override
              public void onError(Exception e) {
                    // onError can arrive on the request's worker thread; posting to bannersHandler
                    // runs the retry 60*1000 = 60000 ms later on the thread that built this
                    // object.
                    bannersHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (container.isAttachedToWindow()){
                                bannerVizualizator.requestAd();
                            }
                        }
                    }, 60*1000);
              }
          });
            bannerVizualizator.requestAd();

    }
}

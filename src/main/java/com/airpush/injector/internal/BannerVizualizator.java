/*
 * Loads and shows banner ads inside an AirPushView container, on top of the request flow of
 * AdVisualizator. The request body, headers and response decompression come from getAdRequest.
 * didRequest caches the parsed creative on the worker thread, and prepareCreativeToShow downloads
 * its image or video according to the ad type. show then dispatches on the cached creative's type
 * id to build the view: it logs impressions, wires a click handler and swaps out the previous
 * banner, and for image and text banners it schedules a refresh callback on the listener.
 */
package com.airpush.injector.internal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.airpush.injector.internal.banners.image.ImageBannerCreative;
import com.airpush.injector.internal.banners.image.ImageBannerInflater;
import com.airpush.injector.internal.banners.image.ImageBannerView;
import com.airpush.injector.internal.banners.text.TextBannerCreative;
import com.airpush.injector.internal.banners.text.TextBannerInflater;
import com.airpush.injector.internal.banners.vast.VastCreative;
import com.airpush.injector.internal.banners.vast.VastInflater;
import com.airpush.injector.internal.banners.vast.models.VastVideoParams;
import com.airpush.injector.internal.common.AirPushView;
import com.airpush.injector.internal.common.ClickHandlers;
import com.airpush.injector.internal.common.DeviceInfoUtils;
import com.airpush.injector.internal.common.GZIPCompressor;
import com.airpush.injector.internal.common.NetworkUtils;
import com.airpush.injector.internal.common.exceptions.AdNotPreparedException;
import com.airpush.injector.internal.common.old.Data;
import com.airpush.injector.internal.fabric.IAdRequest;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.statistics.Statistics;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Banner Manager is a image loader and banner manager
 * Its basically Image Loading and Displaying class
 */

class BannerVizualizator extends AdVisualizator {

    /**
     * Sent as the banner_type form field of every request body.
     */
    public static final String BANNER_TYPE_IN_APP_AD = "inappad";
    /**
     * Written by didRequest on the worker thread and read by show, so show needs a completed
     * request first.
     */
    private ICreative creativeCache;
    private AtomicBoolean isAlredyShowed = new AtomicBoolean(false);
    private Context ctx;
    private AirPushView container;
    /**
     * A Handler created in a field initializer binds to the Looper of the constructing thread, so
     * this object must be built on a thread with a Looper, such as the main thread; refresh
     * callbacks run there.
     */
    private Handler handler = new Handler();

    public BannerVizualizator(@NonNull Context ctx, AirPushView container, @NonNull String apiKey, @NonNull String appId) {
        super(ctx, apiKey, appId);
        this.ctx = ctx;
        this.container = container;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    @Override
    @NonNull
    protected IAdRequest getAdRequest() {
        // The body is assembled each time getRequestBody is called, not when this request object
        // is created.
        return new IAdRequest() {

            @NonNull
            @Override
            public URL getUrl() throws MalformedURLException {
                return new URL("https://api.airpush.com/inappads/inappadcall.php");
            }

            @NonNull
            @Override
            public String getMethod() {
                return "POST";
            }

            @NonNull
            @Override
            public byte[] getRequestBody() {
                // A HashMap keeps one value per key and has no fixed order, so the order of
                // parameters in the body can vary.
                HashMap<String, String> listMap = new HashMap<>();
                listMap.put("banner_type", BANNER_TYPE_IN_APP_AD);
                listMap.put("supports", DeviceInfoUtils.getSupportedFeatures(ctx).toString());

                try {
                    new Data(ctx);
                    // putAll runs after the two fixed entries, so a key of the same name returned
                    // by Data.setValues replaces banner_type or supports. If Data throws, the body
                    // still carries those two entries.
                    listMap.putAll(Data.setValues(ctx, apiKey, appId));
                } catch (Exception e) {
                }

                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, String> param : listMap.entrySet()) {
                    try {
                        // Pairs are joined as key=value and separated by '&', each key and value
                        // URL-encoded as UTF-8; the fixed entry, for example, becomes
                        // banner_type=inappad.
                        if (postData.length() != 0) postData.append('&');
                        postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                        postData.append('=');
                        // String.valueOf turns a null map value into the text null instead of
                        // passing null to encode.
                        postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                    } catch (Exception e) {
                    }
                }
                Log.d("SDK", "Parameters: " + postData.toString());
                // URL-encoded text is plain ASCII, so the default charset used by getBytes yields
                // the same bytes.
                return postData.toString().getBytes();
            }

            @NonNull
            @Override
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", NetworkUtils.getUserAgent(ctx));
                headers.put("Charset-Agent", "UTF-8");
                headers.put("connection-Agent", "close");
                // Asks the server for a gzip response body, which decompress hands to
                // GZIPCompressor.
                headers.put("Accept-Encoding", "gzip");
                return headers;
            }

            @NonNull
            @Override
            public byte[] compress(@NonNull byte[] data) {
                // The request body is sent as it is, uncompressed.
                return data;
            }

            @NonNull
            @Override
            public byte[] decompress(byte[] data) {
                return GZIPCompressor.decompress(data);
            }
        };
    }

    /**
     * Banners add nothing to the config beyond what requestAd already sets (context, key, app id
     * and request), so ad type and subtype stay at -1.
     */
    @Override
    protected void prepareRequestConfig(@NonNull AdRequestConfigBuilder configBuilder) {
    }


    @Override
    @WorkerThread
    protected void didRequest(@NonNull ICreative creative) {
        this.creativeCache = creative;
    }

    /**
     * Chooses the preparation step by the creative's ad type id and casts to the matching class,
     * so the type id and the concrete creative class must agree. A false result, including one for
     * an unknown type id, makes requestAd report through onError instead of onAd.
     */
    @Override
    protected boolean prepareCreativeToShow(@NonNull ICreative creative) {

        // ad types: 1 - image banner, 3 - text banner, 2 - video banner
        if (creative.getAdTypeId() == ImageBannerCreative.TYPE_ID) {
            return ((ImageBannerCreative) creative).downloadImage();
        }

        else if (creative.getAdTypeId() == TextBannerCreative.TYPE_ID) {
            return ((TextBannerCreative) creative).downloadImage();
        }

        else if (creative.getAdTypeId() == VastCreative.TYPE_ID) {

            // Only the DOWNLOAD delivery type fetches the video file before the ad counts as
            // ready; any other delivery type is ready at once.
            if (((VastCreative) creative).getVideoParams().getVideoDeliveryType() == VastVideoParams.DOWNLOAD)
                return  ((VastCreative) creative).downloadVideo(ctx);
            else
                return true;
        }
        return false;
    }

    @Override
    public boolean isReadyToShow() {
        // Reports ready unconditionally, so the AdNotPreparedException checks in the show methods
        // do not trigger.
        return true;
    }

    @Override
    public void show() throws AdNotPreparedException {
        // A creative whose type id matches none of the three branches is not shown, and no error
        // is raised.
        if(creativeCache.getAdTypeId() == ImageBannerCreative.TYPE_ID)
            showImageBanner((ImageBannerCreative) creativeCache);
        else if(creativeCache.getAdTypeId() == TextBannerCreative.TYPE_ID)
            showTextBanner((TextBannerCreative) creativeCache);
        else if(creativeCache.getAdTypeId() == VastCreative.TYPE_ID)
            showVastBanner((VastCreative) creativeCache);
    }
    /**
     * Clears any click listener left by an earlier image or text banner, so taps on the container
     * do not open the old link, and adds the video view without the fade used by the other
     * banners.
     */
    private void showVastBanner(VastCreative creative) {
        //TODO if video url
        //TODO if companion ad xml
        //TODO if companion ad url
        container.setOnClickListener(null);
        container.setBackgroundColor(Color.BLACK);
        // The new view is inflated before the old banner is removed, and is then added as the
        // container's only child.
        View vast = inflateCreative(creative, container);
        removeOldBannerFromContainer();
        container.addView(vast);
    }

    private void showImageBanner(final ImageBannerCreative creative) throws AdNotPreparedException {
        if (!isReadyToShow()) throw new AdNotPreparedException();
        isAlredyShowed.set(true);

        // Impression events are logged as soon as the banner is shown, before its view is built.
        Statistics.getInstance().logEvent(creative.getImpressionEvents());

        // Each click logs the creative's click events and then opens its URL in a browser; this
        // listener replaces any earlier one on the container.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getInstance().logEvent(creative.getClickEvents());
                ClickHandlers.openBrowser(ctx, creative.getUrl());
            }
        });

        // The parser has checked that Color.parseColor accepts the colour.
        container.setBackgroundColor(Color.parseColor(creative.getBannerBackgroundColor()));

        // Removing the old views first keeps exactly one banner in the container.
        removeOldBannerFromContainer();
        // The cast requires the image inflater to return an ImageBannerView.
        addBannerToContaiver((ImageBannerView) inflateCreative(creative, container));

        //How much time to wait to refresh banner in blocks of seconds
        int refreshTimeSecs = creative.getRefreshTime();

        // A refresh is scheduled only when there is a listener and the creative asks for refresh.
        // The delay is a fixed 180000 ms (three minutes), whatever positive value getRefreshTime
        // returns. The cast requires the listener to be a BannerEventsListener, as set through
        // setEventsListenerListener.
        if (listener != null && refreshTimeSecs > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BannerEventsListener)listener).timeToRefresh();
                }
            }, 180000);
        }
    }

    private void showTextBanner(final TextBannerCreative creative) throws AdNotPreparedException {
        if (!isReadyToShow()) throw new AdNotPreparedException();
        isAlredyShowed.set(true);

        Statistics.getInstance().logEvent(creative.getImpressionEvents());

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.getInstance().logEvent(creative.getClickEvents());
                ClickHandlers.openBrowser(ctx, creative.getUrl());
            }
        });
        container.setBackgroundColor(Color.parseColor(creative.getBannerBackgroundColor()));

        removeOldBannerFromContainer();
        // Follows the same sequence as the image banner, but adds the inflated view without a
        // cast.
        addBannerToContaiver(inflateCreative(creative, container));

        //How much time to wait to refresh banner in blocks of seconds
        int refreshTimeSecs = creative.getRefreshTime();

        if (listener != null && refreshTimeSecs > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((BannerEventsListener)listener).timeToRefresh();
                }
            }, 180000);
        }
    }


    /**
     * Narrows setListener to BannerEventsListener, the type the refresh callbacks in the show
     * methods cast to.
     */
    public void setEventsListenerListener(@Nullable BannerEventsListener listener) {
        super.setListener(listener);
    }

    @Override
    @NonNull
    protected IAdInflater[] getSupportedInflaters() {
        // Order matters: inflateCreative uses the first inflater whose supported creatives include
        // the creative's class, and the parsers used for requests are gathered from these same
        // inflaters.
        return new IAdInflater[]{new ImageBannerInflater(), new VastInflater(), new TextBannerInflater()};
    }

    private void removeOldBannerFromContainer(){
        container.removeAllViews();
    }

    private void addBannerToContaiver(View view){
        container.addView(view);
        // Fades the new banner in from fully transparent to opaque over 1200 ms.
        Animation fadeInAnimation = new AlphaAnimation(0f, 1);
        fadeInAnimation.setDuration(1200);
        view.startAnimation(fadeInAnimation);
    }
}

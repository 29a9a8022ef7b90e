/*
 * Holds one parsed image-banner ad. ImageBannerParser fills in the click URL, image URL, size,
 * refresh time and tracking URLs. downloadImage then fetches the bitmap on a worker thread, and
 * ImageBannerView reads it through getImage when attached. The get...Events methods turn the
 * stored URLs into StatisticsEvent arrays, own-server event first and third-party beacons after.
 * Fields are public as well as behind accessors, so either route changes the same state.
 */
package com.airpush.injector.internal.banners.image;

import android.graphics.Bitmap;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.common.ImagesDownloader;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.statistics.StatisticsEvent;

import java.util.ArrayList;

/**
 * Simple model for hold data about image banner creative
 */

public class ImageBannerCreative implements ICreative<ImageBannerParser>{

    /**
     * Returned by getAdTypeId; the text banner creative uses 3, so the two types are told apart by
     * this id.
     */
    public static final int TYPE_ID = 1;

    public String apiUrl;
    public String url;
    public int refreshTime;
    public String apImpressionEvent;
    public String apClickEvent;
    public String apErrorEvent;
    public String adImageUrl;
    public String bannerBackgroundColor;
    public boolean errorReporting;
    public int width;
    public int height;

    /**
     * Null until downloadImage succeeds; ImageBannerView reads it when attached, so the download
     * has to finish before the view goes on screen.
     */
    private Bitmap image;

    /**
     * These start empty rather than null, so the event loops below run zero times when the parser
     * found no beacons.
     */
    private String[] tpImpressionEvents = new String[0];
    private String[] tpClickEvents = new String[0];

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Protected, so only this package and subclasses can set it; ImageBannerParser sets it from
     * the same package.
     */
    protected void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getUrl() {
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String[] getTpImpressionEvents() {
        return tpImpressionEvents;
    }

    public void setTpImpressionEvents(String[] tpImpressionEvents) {
        this.tpImpressionEvents = tpImpressionEvents;
    }

    public String[] getTpClickEvents() {
        return tpClickEvents;
    }

    public void setTpClickEvents(String[] tpClickEvents) {
        this.tpClickEvents = tpClickEvents;
    }

    public boolean isErrorReporting() {
        return errorReporting;
    }

    public void setErrorReporting(boolean errorReporting) {
        this.errorReporting = errorReporting;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getApImpressionEvent() {
        return apImpressionEvent;
    }

    public void setApImpressionEvent(String apImpressionEvent) {
        this.apImpressionEvent = apImpressionEvent;
    }

    public String getApClickEvent() {
        return apClickEvent;
    }

    public void setApClickEvent(String apClickEvent) {
        this.apClickEvent = apClickEvent;
    }

    public String getApErrorEvent() {
        return apErrorEvent;
    }

    public void setApErrorEvent(String apErrorEvent) {
        this.apErrorEvent = apErrorEvent;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getBannerBackgroundColor() {
        return bannerBackgroundColor;
    }

    public void setBannerBackgroundColor(String bannerBackgroundColor) {
        this.bannerBackgroundColor = bannerBackgroundColor;
    }

    public Bitmap getImage() {
        return image;
    }


    /**
     * Blocks for the download, so it must run on a worker thread. It overwrites image on each
     * call, so a failed retry leaves image null and returns false.
     */
    @WorkerThread
    public boolean downloadImage() {
        image = new ImagesDownloader().download(adImageUrl);
        return image != null;
    }

    /**
     * Builds the own-server impression event first, then one third-party event per beacon in array
     * order, so two beacons give a three-element array.
     */
    public StatisticsEvent[] getImpressionEvents(){
        ArrayList<StatisticsEvent> impressionsEvents = new ArrayList<>();
        impressionsEvents.add(StatisticsEvent.createAirPushEvent(this.apImpressionEvent));

        for (String el: this.tpImpressionEvents) {
            impressionsEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }

        return impressionsEvents.toArray(new StatisticsEvent[0]);
    }

    /**
     * Uses the same ordering as getImpressionEvents, with the click URL and the click beacons.
     */
    public StatisticsEvent[] getClickEvents(){
        ArrayList<StatisticsEvent> clickEvents = new ArrayList<>();
        clickEvents.add(StatisticsEvent.createAirPushEvent(this.apClickEvent));

        for (String el: this.tpClickEvents) {
            clickEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }
        return clickEvents.toArray(new StatisticsEvent[0]);
    }
}

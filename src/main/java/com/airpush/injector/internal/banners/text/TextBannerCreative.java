/*
 * Holds one parsed text banner. TextBannerParser fills in the title, text, colours, size, click
 * URL, optional image URL and tracking URLs. downloadImage optionally fetches a bitmap on a worker
 * thread, and the get...Events methods build StatisticsEvent arrays for reporting. Every setter is
 * public and the image can also be set directly. Own-server events are added only when non-null,
 * so a response without api_url yields beacon events alone.
 */
package com.airpush.injector.internal.banners.text;

import android.graphics.Bitmap;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.common.ImagesDownloader;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.statistics.StatisticsEvent;

import java.util.ArrayList;

/**
 * Simple model for hold data about text banner creative
 */

public class TextBannerCreative implements ICreative<TextBannerParser> {

    /**
     * Returned by getAdTypeId to tell this type apart from the image banner's id 1.
     */
    public static final int TYPE_ID = 3;

    /**
     * The api_url template the event URLs were built from; it is an empty string when the response
     * had none.
     */
    public String apiUrl;
    public String url;
    public int refreshTime;
    /**
     * Null when the parser saw no api_url; getImpressionEvents and getClickEvents check for that.
     */
    public String apImpressionEvent;
    public String apClickEvent;
    public String apErrorEvent;

    public boolean errorReporting;
    public int width;
    public int height;
    public String adImageUrl;
    /**
     * Colour strings the parser has checked with ViewUtils.isColor; the defaults are "#000000"
     * here and "#FFFFFF" for textColor.
     */
    public String bannerBackgroundColor;
    public String text;
    public String title;
    public String textColor;

    /**
     * Stays null when no image was downloaded; setImage lets a caller supply one directly.
     */
    private Bitmap image;

    /**
     * These start empty, so the event loops do nothing when no beacons were parsed.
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

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Replaces any downloaded bitmap; passing null clears it.
     */
    public void setImage(Bitmap image) {
        this.image = image;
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

    @WorkerThread
    public boolean downloadImage() {
        // A null URL skips the download and counts as success, so the creative does not fail for
        // lacking an image. Otherwise the call blocks for the download and succeeds only if a
        // bitmap came back.
        if (adImageUrl != null) {
            image = new ImagesDownloader().download(adImageUrl);
            return image != null;
        }
        return true;
    }


    public StatisticsEvent[] getImpressionEvents(){
        // The own-server event, set when the parser found an api_url, comes first, then the
        // third-party beacons.
        ArrayList<StatisticsEvent> impressionsEvents = new ArrayList<>();
        if (this.apImpressionEvent != null)
            impressionsEvents.add(StatisticsEvent.createAirPushEvent(this.apImpressionEvent));

        for (String el: this.tpImpressionEvents) {
            impressionsEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }

        // The array is empty when there is no api_url and no impression beacon.
        return impressionsEvents.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent[] getClickEvents(){
        // The own-server click event first, then the third-party beacons in array order.
        ArrayList<StatisticsEvent> clickEvents = new ArrayList<>();
        if (this.apClickEvent != null)
            clickEvents.add(StatisticsEvent.createAirPushEvent(this.apClickEvent));

        for (String el: this.tpClickEvents) {
            clickEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }
        // The array is empty when there is neither an api_url nor a click beacon.
        return clickEvents.toArray(new StatisticsEvent[0]);
    }
}

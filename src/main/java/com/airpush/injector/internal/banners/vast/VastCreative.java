/*
 * Holds one parsed video ad: its playback, ad and video parameters, the end-card and content-bar
 * companions, text fields, skip settings, click-through and tracking data. Getters are public
 * while most setters are protected, so only code in this package or in subclasses can set those
 * fields. downloadVideo fetches the remote video into local storage and records where it was
 * saved. getAdTypeId reports 2 for every instance.
 */
package com.airpush.injector.internal.banners.vast;

import android.content.Context;

import com.airpush.injector.internal.banners.vast.models.CompanionAd;
import com.airpush.injector.internal.banners.vast.models.VastAdParams;
import com.airpush.injector.internal.banners.vast.models.VastStatisticsEvents;
import com.airpush.injector.internal.banners.vast.models.VastVideoParams;
import com.airpush.injector.internal.common.VideoDownloader;
import com.airpush.injector.internal.parser.ICreative;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class VastCreative implements ICreative<VastParser> {
    public static final int TYPE_ID = 2;

    private String videoLocalUri;
    private String vpaidParams;
    private VastAdParams adParams;
    private CompanionAd endCard;
    private CompanionAd contentBar;
    private String videoWebUrl;
    private String title;
    private String description;
    private String advertiserName;
    private long duration;
    private boolean isSkipable;
    /**
     * Read together with isSkipable; neither setter checks the other, so the offset is kept even
     * when skipping is off.
     */
    private long skipableOffset;
    private String errorApEvent;
    private String videoClickThrough;
    private String tpImpressionsEvent;
    /**
     * Each key maps to a set, so a value repeated under one key is stored once.
     */
    private HashMap<String, Set<String>> trackingEventMap;
    /**
     * Package-visible and filled by addLifetimeEvent; a repeated event name replaces the earlier
     * data.
     */
    HashMap<String, Object> lifetimeEvents = new HashMap<>();
    private boolean isVpaidCreative = false;
    /**
     * Package-visible like lifetimeEvents, so classes in this package can read it without the
     * getter.
     */
    VastStatisticsEvents events;
    private VastVideoParams videoParams;

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    public VastVideoParams getVideoParams() {
        return videoParams;
    }

    public void setVideoParams(VastVideoParams videoParams) {
        this.videoParams = videoParams;
    }

    public VastAdParams getAdParams() {
        return adParams;
    }

    public void setAdParams(VastAdParams adParams) {
        this.adParams = adParams;
    }

    public CompanionAd getEndCard() {
        return endCard;
    }

    protected void setEndCard(CompanionAd endCard) {
        this.endCard = endCard;
    }

    public CompanionAd getContentBar() {
        return contentBar;
    }

    public void setContentBar(CompanionAd contentBar) {
        this.contentBar = contentBar;
    }

    /**
     * Null until downloadVideo succeeds.
     */
    public String getDownloadedVideoLocalUri() {
        return videoLocalUri;
    }

    public boolean isSkipable() {
        return isSkipable;
    }

    protected void setSkipable(boolean skipable) {
        isSkipable = skipable;
    }

    public long getSkipableOffset() {
        return skipableOffset;
    }

    protected void setSkipableOffset(long skipableOffset) {
        this.skipableOffset = skipableOffset;
    }

    public String getVideoWebUrl() {
        return videoWebUrl;
    }

    public void setVideoWebUrl(String videoWebUrl) {
        this.videoWebUrl = videoWebUrl;
    }


    public String getErrorApEvent() {
        return errorApEvent;
    }

    protected void setErrorApEvent(String errorApEvent) {
        this.errorApEvent = errorApEvent;
    }

    public String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    protected void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public long getDuration() {
        return duration;
    }

    protected void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTpImpressionsEvent() {
        return tpImpressionsEvent;
    }

    protected void setTpImpressionsEvent(String tpImpressionsEvent) {
        this.tpImpressionsEvent = tpImpressionsEvent;
    }

    public HashMap<String, Set<String>> getTrackingEventMap() {
        return trackingEventMap;
    }

    protected void setTrackingEventMap(HashMap<String, Set<String>> trackingEventMap) {
        this.trackingEventMap = trackingEventMap;
    }

    public String getVideoClickThrough() {
        return videoClickThrough;
    }

    protected void setVideoClickThrough(String videoClickThrough) {
        this.videoClickThrough = videoClickThrough;
    }

    public String getVpaidParams() {
        return vpaidParams;
    }

    protected void setVpaidParams(String vpaidParams) {
        this.vpaidParams = vpaidParams;
    }

    public boolean isVpaidCreative() {
        return isVpaidCreative;
    }

    protected void setVpaidCreative(boolean vpaidCreative) {
        isVpaidCreative = vpaidCreative;
    }

    public VastStatisticsEvents getEvents() {
        return events;
    }

    public void setEvents(VastStatisticsEvents events) {
        this.events = events;
    }

    public void addLifetimeEvent(String event, Object data) {
        lifetimeEvents.put(event, data);
    }

    public boolean downloadVideo(Context ctx) {
        // Every call writes to the same file name in the app's files directory and deletes any
        // earlier copy first, so only the most recent download is kept on disk.
        String output = ctx.getFilesDir() + "/" + "video.mp4";
        new File(output).delete();
        boolean isVideoSuccesDownloaded = new VideoDownloader().download(videoWebUrl, output);
        // videoLocalUri changes only on success. After a failure it keeps whatever it held before,
        // which is null if no download has ever succeeded.
        if (isVideoSuccesDownloaded) {
            videoLocalUri = output;
        }
        return isVideoSuccesDownloaded;
    }
}

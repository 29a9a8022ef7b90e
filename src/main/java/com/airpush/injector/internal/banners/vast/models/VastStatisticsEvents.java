/*
 * Collects the tracking URLs for one VAST ad in three separate lists (impressions, clicks and
 * custom clicks) and hands each list back as an array of third-party statistics events. URLs are
 * stored as plain strings in insertion order and are only wrapped when a getter is called, so
 * every call yields a fresh array.
 */
package com.airpush.injector.internal.banners.vast.models;

import com.airpush.injector.internal.statistics.StatisticsEvent;

import java.util.ArrayList;

public class VastStatisticsEvents {
    private ArrayList<String> impressionEvents = new ArrayList<>();
    private ArrayList<String> clickEvents = new ArrayList<>();
    private ArrayList<String> customClickEvents = new ArrayList<>();


    /**
     * An empty list yields an empty array rather than null.
     */
    public StatisticsEvent[] getImpressionEvents() {
        ArrayList<StatisticsEvent> impressionsEvents = new ArrayList<>();
        for (String el : impressionEvents) {
            impressionsEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }
        return impressionsEvents.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent[] getClickEvents() {
        ArrayList<StatisticsEvent> clickEvents = new ArrayList<>();
        for (String el : this.clickEvents) {
            clickEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }
        return clickEvents.toArray(new StatisticsEvent[0]);
    }

    public void addImpressionUrl(String impressionUrl) {
        impressionEvents.add(impressionUrl);
    }

    public void addClickEvent(String url) {
        clickEvents.add(url);
    }

    /**
     * Custom clicks are kept apart from ordinary clicks and come back only through
     * getCustomClickEvents.
     */
    public void addCustomClickEvent(String url) {
        customClickEvents.add(url);
    }

    public StatisticsEvent[] getCustomClickEvents() {
        ArrayList<StatisticsEvent> customClickEvents = new ArrayList<>();
        for (String el : this.customClickEvents) {
            customClickEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }
        return customClickEvents.toArray(new StatisticsEvent[0]);
    }
}

/*
 * Holds one companion creative from a VAST response: its pixel size, the HTML, iframe and static
 * resource URLs, the click-through target, alt text, and two lists of tracking URLs. A parser
 * fills it through the setters and add methods, and readers then take the tracking URLs back as
 * third-party statistics events. Fields that are never set stay at 0 for the sizes and null for
 * the strings.
 */
package com.airpush.injector.internal.banners.vast.models;

import com.airpush.injector.internal.statistics.StatisticsEvent;

import java.util.ArrayList;

public class CompanionAd {
    private int width;
    private int height;
    private String htmlUrl;
    private String iframeUrl;
    private String staticUrl;
    private String companionClickThrough;
    private String altText;
    /**
     * Raw tracking URLs kept in the order they were added; duplicates are kept and each one
     * becomes its own event.
     */
    private ArrayList<String> impressionEvents = new ArrayList<>();
    private ArrayList<String> clickEvents = new ArrayList<>();


    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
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

    public String getIframeUrl() {
        return iframeUrl;
    }

    public void setIframeUrl(String iframeUrl) {
        this.iframeUrl = iframeUrl;
    }

    public String getStaticUrl() {
        return staticUrl;
    }

    public void setStaticUrl(String staticUrl) {
        this.staticUrl = staticUrl;
    }

    public String getCompanionClickThrough() {
        return companionClickThrough;
    }

    public void setCompanionClickThrough(String companionClickThrough) {
        this.companionClickThrough = companionClickThrough;
    }

    /**
     * Builds a new array on every call by wrapping each stored URL with
     * StatisticsEvent.createThirdPartyEvent, so changing the returned array does not touch this
     * object; with no URLs added it returns an empty array rather than null.
     */
    public StatisticsEvent[] getImpressionEvents() {
        ArrayList<StatisticsEvent> impressionEvents = new ArrayList<>();
        for (String el : this.impressionEvents) {
            impressionEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }
        return impressionEvents.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent[] getClickEvents() {
        ArrayList<StatisticsEvent> clickStatEvents = new ArrayList<>();
        for (String el : clickEvents) {
            clickStatEvents.add(StatisticsEvent.createThirdPartyEvent(el));
        }
        return clickStatEvents.toArray(new StatisticsEvent[0]);
    }

    public void addClickEvent(String url) {
        clickEvents.add(url);
    }

    public void addImpressionEvent(String url) {
        impressionEvents.add(url);
    }

    public String getAltText() {
        return altText;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }
}

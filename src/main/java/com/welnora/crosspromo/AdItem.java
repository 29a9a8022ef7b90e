/*
 * Holds one ad as parsed from the server, with every image and label kind stored as an array of
 * variants. An integer rotation index, read modulo each array's length, picks the variant that
 * CrossPromo copies into a SimpleAdItem, so successive picks can show different images. The
 * priority weights random selection, and the two interstitial flags record which interstitial
 * lists the ad was added to.
 */
package com.welnora.crosspromo;

public class AdItem extends AbstractAdItem {

    public void setBigLabel(String[] bigLabel) {
        this.bigLabel = bigLabel;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Weight for random selection: an ad with priority 3 is drawn three times as often as one with
     * priority 1, and an ad with priority 0 is reached only through the fallback to the first
     * item.
     */
    private int priority;
    private String[] bigImageUrl;
    private String[] standartImageUrl;
    private String[] smallImageUrl;


    public String[] getInterstitialImageUrl() {
        return interstitialImageUrl;
    }

    public void setInterstitialImageUrl(String[] interstitialImageUrl) {
        this.interstitialImageUrl = interstitialImageUrl;
    }

    private String[] interstitialImageUrl;

    public boolean isStartInterstitial() {
        return startInterstitial;
    }

    public void setStartInterstitial(boolean startInterstitial) {
        this.startInterstitial = startInterstitial;
    }

    public boolean isSceneInterstitial() {
        return sceneInterstitial;
    }

    public void setSceneInterstitial(boolean sceneInterstitial) {
        this.sceneInterstitial = sceneInterstitial;
    }

    private boolean startInterstitial;
    private boolean sceneInterstitial;

    /**
     * Filled from the server's small_images key, while smallImageUrl comes from little_image.
     */
    private String[] bannerImageUrl;

    public String[] getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String[] smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }


    public String[] getStandartImageUrl() {
        return standartImageUrl;
    }

    public void setStandartImageUrl(String[] standartImageUrl) {
        this.standartImageUrl = standartImageUrl;
    }


    public String[] getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String[] bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }


    public String[] getSmallLabel() {
        return smallLabel;
    }

    public void setSmallLabel(String[] smallLabel) {
        this.smallLabel = smallLabel;
    }


    public String[] getStandartLabel() {
        return standartLabel;
    }

    public void setStandartLabel(String[] standartLabel) {
        this.standartLabel = standartLabel;
    }


    private String[] smallLabel, standartLabel;

    public String[] getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String[] bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    /**
     * Starts at -1 after parsing and is incremented before each pick, so the first variant read is
     * entry 0.
     */
    private int index;

    public String[] getBigLabel() {
        return bigLabel;
    }

    private String[] bigLabel;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}

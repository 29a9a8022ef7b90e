/*
 * Holds a single ad with one image URL and one label per kind, copied from an AdItem's arrays at
 * its current rotation index. It is what the simple random pick, the simple list and interstitial
 * display hand out. Any kind whose source array was null or empty stays null here.
 */
package com.welnora.crosspromo;

public class SimpleAdItem extends AbstractAdItem {
    /**
     * Image URLs here already carry the server address prefix; label fields carry none.
     */
    private String bigImageUrl;
    private String standartImageUrl;
    private String smallImageUrl;

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    private String bannerImageUrl;

    public String getStandartImageUrl()
    {
        return standartImageUrl;
    }

    public void setStandartImageUrl(String standartImageUrl)
    {
        this.standartImageUrl = standartImageUrl;
    }


    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }


    public String getSmallLabel() {
        return smallLabel;
    }

    public void setSmallLabel(String smallLabel) {
        this.smallLabel = smallLabel;
    }


    public String getStandartLabel() {
        return standartLabel;
    }

    public void setStandartLabel(String standartLabel) {
        this.standartLabel = standartLabel;
    }


    private String smallLabel, standartLabel;


    public String getBigLabel() {
        return bigLabel;
    }

    public void setBigLabel(String bigLabel) {
        this.bigLabel = bigLabel;
    }

    private String bigLabel;




    public String getInterstitialImageUrl() {
        return interstitialImageUrl;
    }

    public void setInterstitialImageUrl(String interstitialImageUrl) {
        this.interstitialImageUrl = interstitialImageUrl;
    }

    /**
     * Sent as the contentUrl extra when an interstitial is shown; null if the ad had no
     * interstitial images.
     */
    private String interstitialImageUrl;




    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }


}

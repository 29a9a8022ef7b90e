/*
 * Holds the fields shared by both ad shapes: identity, the package being promoted, icon URLs, the
 * reference URL opened on click, and a map of promotional pictures. AdItem extends it with arrays
 * of variants and SimpleAdItem with one chosen variant per kind, so code that handles either shape
 * can take this type.
 */
package com.welnora.crosspromo;

import java.util.HashMap;

public class AbstractAdItem {

    public String getReferenceUrl() {
        return referenceUrl;
    }

    public void setReferenceUrl(String referenceUrl) {
        this.referenceUrl = referenceUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;


    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    private String appIconUrl;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String packageName;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    private String adName;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    private String companyId;
    private String referenceUrl;

    public String getFlatIconUrl() {
        return flatIconUrl;
    }

    public void setFlatIconUrl(String flatIconUrl) {
        this.flatIconUrl = flatIconUrl;
    }

    private String flatIconUrl;

    public HashMap<String, String> getPromoCategories() {
        return promoCategories;
    }

    public void setPromoCategories(HashMap<String, String> promoCategories) {
        this.promoCategories = promoCategories;
    }

    /**
     * Maps each promo picture label to its full image URL; null unless the server sent a non-empty
     * promo_pictures array, and a repeated label keeps its last image.
     */
    private HashMap<String, String> promoCategories;
}

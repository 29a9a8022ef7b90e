/*
 * Points the shared wallpaper preference screen at the live wallpaper preferences XML.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import com.jalsario.premiumwallpapers.R;

public class LiveWallpaperPreference extends BaseWallpaperPreference {

    @Override
    protected int getXmlPreference() {
        return R.xml.live_wallpaper_preferences;
    }
}

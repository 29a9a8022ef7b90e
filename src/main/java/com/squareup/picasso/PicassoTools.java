package com.squareup.picasso;

import com.jalsario.premiumwallpapers.rvpn.Logger;

/**
 * Reaches Picasso's package-private memory cache, which is why it lives in Picasso's package.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }

    public static void logCacheSizes(Picasso picasso) {
        Logger.d("Picasso cache: " + picasso.cache.size() + " of " + picasso.cache.maxSize() + " bytes");
    }
}

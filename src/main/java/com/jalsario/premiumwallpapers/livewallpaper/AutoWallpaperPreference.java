package com.jalsario.premiumwallpapers.livewallpaper;

import android.app.Activity;

/**
 * TEMPORARY skeleton: the auto wallpaper settings come with issue #6.
 */
public class AutoWallpaperPreference extends Activity {
}

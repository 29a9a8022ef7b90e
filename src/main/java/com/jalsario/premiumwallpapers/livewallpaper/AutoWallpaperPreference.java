package com.jalsario.premiumwallpapers.livewallpaper;

import android.os.Bundle;
import android.preference.ListPreference;

import com.jalsario.premiumwallpapers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's entry to the live wallpaper: its settings, with "my likes" offered only when the
 * caller says the user has liked wallpapers ("is_has_liked").
 */
public class AutoWallpaperPreference extends BaseWallpaperPreference {

	@Override
	protected int getXmlPreference() {
		return R.xml.live_wallpaper_preferences;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getIntent().getBooleanExtra("is_has_liked", false)) {
			ListPreference category = (ListPreference) findPreference(AutoWallpaperSettings.KEY_CATEGORY);
			List<CharSequence> values = new ArrayList<CharSequence>(Arrays.asList(category.getEntryValues()));
			values.remove(WallpaperSettings.categoryLike);
			CharSequence[] offered = values.toArray(new CharSequence[values.size()]);
			category.setEntries(offered);
			category.setEntryValues(offered);
		}
	}
}

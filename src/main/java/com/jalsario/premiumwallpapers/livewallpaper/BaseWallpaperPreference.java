package com.jalsario.premiumwallpapers.livewallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.jalsario.premiumwallpapers.R;

/**
 * The live wallpaper's settings screen: the preferences of getXmlPreference(), with the
 * sub-categories of the app's menu and the state, which turns the changes on through the system's
 * live wallpaper picker and off again.
 */
public abstract class BaseWallpaperPreference extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	protected abstract int getXmlPreference();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getXmlPreference());
		// The menu pairs the name at n + 2 with the id at n.
		String[] names = getResources().getStringArray(R.array.categories);
		int[] ids = getResources().getIntArray(R.array.ids_categories);
		CharSequence[] entries = new CharSequence[ids.length];
		CharSequence[] values = new CharSequence[ids.length];
		for (int n = 0; n < ids.length; n++) {
			entries[n] = names[n + 2];
			values[n] = String.valueOf(ids[n]);
		}
		ListPreference subCategory = (ListPreference) findPreference(AutoWallpaperSettings.KEY_SUB_CATEGORY);
		subCategory.setEntries(entries);
		subCategory.setEntryValues(values);
		findPreference(AutoWallpaperSettings.KEY_STATE).setOnPreferenceClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		findPreference(AutoWallpaperSettings.KEY_STATE).setSummary(settings().state());
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * The feed kept by the New and Top rated chooser is of the old sub-category.
	 */
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		if (AutoWallpaperSettings.KEY_SUB_CATEGORY.equals(key))
			settings().setNewWallpapersJSON("");
	}

	public boolean onPreferenceClick(Preference preference) {
		if (WallpaperSettings.stateRunning.equals(settings().state())) {
			WallServiceScheduler.cancel(this);
			preference.setSummary(settings().state());
		} else {
			startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, LiveWallpaperScheduler.class)));
		}
		return true;
	}

	private WallpaperSettings settings() {
		return new AutoWallpaperSettings(PreferenceManager.getDefaultSharedPreferences(this));
	}
}

/*
 * Implements WallpaperSettings over the SharedPreferences given by the caller. Each unset setting
 * reads as the interface's default value. Every setter uses apply, so later reads of the same
 * preferences see the value at once while the disk write happens in the background. Id lists are
 * stored comma-joined and split again on read. Numbers kept as Strings are parsed on every read,
 * so a stored value that is not a number makes its getter throw NumberFormatException.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * WallpaperSettings kept in the given preferences. The keys of the settings screen are those of
 * res/xml/live_wallpaper_preferences.xml; ListPreference stores its values as Strings, so the
 * sub-category and the intervals are kept as Strings too.
 */
public class AutoWallpaperSettings implements WallpaperSettings {

	/**
	 * The public keys let the preference screens find their preferences, as
	 * BaseWallpaperPreference does.
	 */
	public static final String KEY_CATEGORY = "lw_category";
	public static final String KEY_SUB_CATEGORY = "lw_sub_category";
	public static final String KEY_WIFI_ONLY = "lw_wifi_only";
	public static final String KEY_SAVE_ON_DISK = "lw_save_on_disk";
	public static final String KEY_INTERVAL = "lw_interval";
	public static final String KEY_STATE = "lw_state";
	/**
	 * The private keys are read and written only through this class's methods.
	 */
	private static final String KEY_ORIGINAL_INTERVAL = "lw_original_interval";
	private static final String KEY_LIKED = "lw_liked";
	private static final String KEY_SAVED = "lw_saved";
	private static final String KEY_UNIQUE_ID = "lw_unique_id";
	private static final String KEY_CURRENT_ID = "lw_current_id";
	private static final String KEY_NEW_JSON = "lw_new_json";

	private final SharedPreferences preferences;

	public AutoWallpaperSettings(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public boolean isWiFiOnly() {
		return preferences.getBoolean(KEY_WIFI_ONLY, isWiFiOnlyDefaultValue);
	}

	public String category() {
		return preferences.getString(KEY_CATEGORY, categoryNew);
	}

	/**
	 * Never null: no stored ids give an empty array.
	 */
	public String[] likedWallpapers() {
		return split(preferences.getString(KEY_LIKED, ""));
	}

	public String[] getSavedWallpapers() {
		return split(preferences.getString(KEY_SAVED, ""));
	}

	public boolean isSaveOnDisk() {
		return preferences.getBoolean(KEY_SAVE_ON_DISK, isSaveOnDiskDefaultValue);
	}

	public String state() {
		return preferences.getString(KEY_STATE, stateStop);
	}

	/**
	 * 0 until a wallpaper has been set.
	 */
	public Long currentId() {
		// Unlike the intervals, the current id is stored as a long rather than a String.
		return preferences.getLong(KEY_CURRENT_ID, 0L);
	}

	/**
	 * Minutes between two changes.
	 */
	public Long interval() {
		// The default is written as a String and parsed back, so an unset key yields
		// updateIntervalDefaultValue.
		return Long.valueOf(preferences.getString(KEY_INTERVAL, String.valueOf(updateIntervalDefaultValue)));
	}

	public String uniqueId() {
		return preferences.getString(KEY_UNIQUE_ID, uniqueIdDefaultValue);
	}

	public Long originalInterval() {
		// The original interval uses the same default as interval().
		return Long.valueOf(preferences.getString(KEY_ORIGINAL_INTERVAL, String.valueOf(updateIntervalDefaultValue)));
	}

	public Integer subCategory() {
		// With no sub-category stored, the result is subCategoryAll.
		return Integer.valueOf(preferences.getString(KEY_SUB_CATEGORY, String.valueOf(subCategoryAll)));
	}

	public String newWallpapersJSON() {
		// Reads "" until a feed is kept. BaseWallpaperPreference resets it to "" whenever the
		// sub-category changes.
		return preferences.getString(KEY_NEW_JSON, "");
	}

	public void setUniqueId(String uniqueid) {
		preferences.edit().putString(KEY_UNIQUE_ID, uniqueid).apply();
	}

	public void setOriginalInterval(Long interval) {
		preferences.edit().putString(KEY_ORIGINAL_INTERVAL, String.valueOf(interval)).apply();
	}

	public void setInterval(Long interval) {
		preferences.edit().putString(KEY_INTERVAL, String.valueOf(interval)).apply();
	}

	public void setCurrentId(Long current_wallpaper_id) {
		preferences.edit().putLong(KEY_CURRENT_ID, current_wallpaper_id).apply();
	}

	public void setLikedWallpapers(String[] liked) {
		// An empty array stores "", which likedWallpapers() reads back as an empty array.
		setLikedWallpapers(TextUtils.join(",", liked));
	}

	public void setSavedWallpapers(String[] liked) {
		preferences.edit().putString(KEY_SAVED, TextUtils.join(",", liked)).apply();
	}

	public void setState(String state) {
		preferences.edit().putString(KEY_STATE, state).apply();
	}

	/**
	 * The string is stored as given. Readers split it on commas.
	 */
	public void setLikedWallpapers(String liked) {
		preferences.edit().putString(KEY_LIKED, liked).apply();
	}

	public void setCategory(String category) {
		preferences.edit().putString(KEY_CATEGORY, category).apply();
	}

	public void setSubCategory(Integer subCategory) {
		preferences.edit().putString(KEY_SUB_CATEGORY, String.valueOf(subCategory)).apply();
	}

	public void setNewWallpapersJSON(String json) {
		preferences.edit().putString(KEY_NEW_JSON, json).apply();
	}

	private static String[] split(String joined) {
		// For example, "12,7" gives ["12","7"] and "" gives an empty array. String.split drops
		// trailing empty strings, so "12," gives ["12"].
		return joined.isEmpty() ? new String[0] : joined.split(",");
	}
}

/*
 * Declares the persisted live wallpaper preferences and their defaults. WallpaperSettings.java is
 * read and written by the chooser classes. The string constants are read from resources through
 * OurApplication.Res when the interface is first used, so resources must already be available.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;

public interface WallpaperSettings {
	
	public final static int defaultImage = R.drawable.hd_wallpaper_1094;
	public final static boolean isWiFiOnlyDefaultValue = true;
	public final static boolean isRunIfBackWiFiDefaultValue = false;
	public final static boolean isSaveOnDiskDefaultValue = true;
	public final static String uniqueIdDefaultValue = "";
	public final static String stateStop = OurApplication.Res.getString(R.string.live_wallpapers_stopped);
	public final static String stateRunning = OurApplication.Res.getString(R.string.live_wallpapers_running);
	/**
	 * Default and retry values for the update interval, in whatever unit the interval setters use.
	 */
	public final static Long updateIntervalDefaultValue = 120L;
	public final static Long updateIntervalRetry = 5L;
	/**
	 * WallpaperNewOnLineChooser compares the category with these titles to choose the feed
	 * section.
	 */
	public final static String categoryNew = OurApplication.Res.getString(R.string.title_2);
	public final static String categoryLike = OurApplication.Res.getString(R.string.title_4);
	public final static String categoryTopRated = OurApplication.Res.getString(R.string.title_1);	
	/**
	 * Matches the 0 that getCategoryURL treats as "all categories".
	 */
	public final static Integer subCategoryAll = 0;
	

	public boolean isWiFiOnly();
	public String category();
	public String[] likedWallpapers();
	public String[] getSavedWallpapers();

	public boolean isSaveOnDisk();
	public String state();
	public Long currentId();
	public Long interval();
	public String uniqueId();
	public Long originalInterval();
	public Integer subCategory();
	public String newWallpapersJSON();
	
	public void setUniqueId(String uniqueid);
	public void setOriginalInterval(Long interval);
	public void setInterval(Long interval);
	public void setCurrentId(Long current_wallpaper_id);
	public void setLikedWallpapers(String[] liked);
	public void setSavedWallpapers(String[] liked);
	public void setState(String state);
	/**
	 * Comma-separated form, for example "5,9,12", written by WallpaperOnLineChooser.saveLikes.
	 */
	public void setLikedWallpapers(String liked);
	public void setCategory(String category);
	public void setSubCategory(Integer subCategory);
	public void setNewWallpapersJSON(String json);	
	
}

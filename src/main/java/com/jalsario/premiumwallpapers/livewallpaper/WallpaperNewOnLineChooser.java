/*
 * Builds the wallpaper list for the "new" and "top rated" sections from a server JSON feed that
 * groups wallpapers under section keys. The constructor picks the feed URL from the sub-category
 * and the section key from the category, then loads the list again. getLikedWallpapers keeps the
 * feed JSON in settings and refetches it when the cached copy is empty or its timestamp is zero or
 * more than two hours old. It then turns the array under the section key into WallPaper objects.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import android.content.Context;

import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.base.WallCacher;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperNewOnLineChooser extends WallpaperOnLineChooser {

	private String CatURL;
	private String section;
	/**
	 * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
	 */
	private final static int TWO_HOURS = 2 * 60 * 60 * 1000;

	/**
	 * Passed as the last argument of Utils.wallFromJSON; it is empty, so it names no category.
	 */
	private static final int[] skipTheseCategoriesInAllCats = new int[] {};
	
	
	public WallpaperNewOnLineChooser(Context context, WallpaperSettings settings,
			String section) {
		super(context, settings, new WallpaperSavedChooser(context, settings, "live"));
		CatURL = getCategoryURL(settings);
		// An explicit section wins; otherwise it comes from the category, and a category that is
		// neither "new" nor "top rated" leaves section null.
		if (section == null) {
			if(WallpaperSettings.categoryNew.equals(settings.category())) {
				this.section = OurApplication.Res.getString(R.string.section_new);
			} else if (WallpaperSettings.categoryTopRated.equals(settings.category())) {
				this.section = OurApplication.Res.getString(R.string.section_top_rated);
			}
		} else {
			this.section = section;
		}
		// The super constructor loaded before CatURL and section were set, so load again.
		try {
			initialWallpapers = getLikedWallpapers();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	public String getCategoryURL(WallpaperSettings settings) {
		String urlCategory;
		// A sub-category of 0 (WallpaperSettings.subCategoryAll) selects the all-categories feed;
		// any other value selects that single category's feed.
		if (settings.subCategory() == 0)
 		{ 
			urlCategory = OurApplication
					.getInstance()
					.getServerConfig().getAllCategoriesUrl(1);
 		} else {
 		   urlCategory = OurApplication
					.getInstance()
					.getServerConfig().getOneCategoryUrl(settings.subCategory(),1);
 		}
		return urlCategory;
	}
	
	@Override
	protected List<WallPaper> getLikedWallpapers() throws JSONException {
		ArrayList<WallPaper> walls = new ArrayList<WallPaper>(); 
		
		long  lastUpdate = WallCacher.getLastGetMixedUpdate(context, 1);
		long  cur_time = new Date().getTime();
		
		String responseString = settings.newWallpapersJSON();

		// Example: a timestamp of 10:00 and a current time of 12:30 give 10:00 + 2h < 12:30, so
		// the feed is fetched again.
		if (lastUpdate == 0 || lastUpdate + TWO_HOURS < cur_time|| "".equals(responseString)) {
			responseString = "";
			try {
				Logger.d("WallpaperNewOnLineChoos category url:" + CatURL);
				// Returns "" when online use is not allowed; an exception also leaves
				// responseString as "".
				responseString = safeHttpGet(CatURL);
				// Only a non-empty response replaces the cached JSON. After a failed fetch the
				// cache is not read for this call, so the list comes back empty.
				if (responseString != null && !responseString.equals(""))
				{
					settings.setNewWallpapersJSON(responseString);
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		 if(responseString!=null && !responseString.equals("")){
			 JSONObject jo_json = new JSONObject(responseString);
			 // Throws JSONException when the key is missing, and the caller receives it.
			 JSONArray ja_array = jo_json.getJSONArray(section);

			 Utils.wallFromJSON(ja_array, walls, null, skipTheseCategoriesInAllCats);						
		 }
		 return walls;
	}
}

/*
 * Loads one page of wallpapers, either the mixed feed (category 0) or a single category, into
 * three lists: recent, most-liked and most-downloaded. doInBackground reads cached JSON for the
 * page when it is under two hours old, and otherwise fetches params[0] over HTTP. It parses the
 * JSON and caches freshly fetched text that parsed. onPostExecute then runs on the UI thread,
 * records which lists received items and appends them to the static lists on
 * MessiWallpaperFragment. Finally it calls the abstract no-argument onPostExecute that subclasses
 * implement.
 */
package com.jalsario.premiumwallpapers.async;

import android.content.Context;
import android.os.AsyncTask;

import com.jalsario.premiumwallpapers.MessiWallpaperFragment;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.base.WallCacher;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoadListByUrlAsyncTask extends
		AsyncTask<String, Void, Boolean> {

	/**
	 * One flag per list in the order recent, most-liked, most-downloaded; set only in
	 * onPostExecute, so getIsHasMore returns all false before that runs.
	 */
	private boolean[] isHasMore = new boolean[3];

	final ArrayList<WallPaper> walls = new ArrayList<>();
	final ArrayList<WallPaper> walls2 = new ArrayList<>();
	final ArrayList<WallPaper> walls3 = new ArrayList<>();
	private boolean isAll;
	private int cat;
	private Context context;
	private int currentPage;

	/**
	 * 1000 * 60 * 60 * 2 = 7,200,000 milliseconds.
	 */
	private static final int TWO_HOURS = 1000 * 60 * 60 * 2;
	private final int[] skipTheseCategoriesInAllCats = new int[] { 16, 23, 30, 36};
	
	public LoadListByUrlAsyncTask(int cat, Context context, int currentPage) {
		// Category 0 selects the mixed feed and its own cache keys instead of a per-category
		// entry.
		isAll = cat == 0 ? true : false;
		this.cat = cat;
		this.context = context;
		this.currentPage = currentPage;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Logger.e("doInBackground in AsyncWalls...");
		String jsonData = "";

		boolean result;
		boolean usingCache = false;
		long lastUpdate;
		if (isAll) {
			lastUpdate = WallCacher.getLastGetMixedUpdate(context, currentPage);
		} else {
			lastUpdate = WallCacher.getLastGetCatUpdate(context, cat,
					currentPage);
		}

		long cur_time = System.currentTimeMillis();
		// A zero timestamp means nothing is cached for this page. Example: saved at time T, the
		// cache is read while now is at most T + 7,200,000 ms, and the network is used after that.
		if ((lastUpdate != 0L) && (lastUpdate + TWO_HOURS >= cur_time)) {
			usingCache = true;
			if (isAll) {
				jsonData = WallCacher.getGetMixedCache(context, currentPage);
			} else {
				jsonData = WallCacher.getGetCategoryCache(context, cat,
						currentPage);
			}
		} else {
			try {
				// If the request throws, jsonData stays empty, parsing fails and nothing is
				// written to the cache.
				jsonData = Utils.safeHttpGet(params[0], context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Logger.e("walls json: \n" + jsonData);
		
		result = parseWallpapers(isAll, jsonData);

		// Only network responses that parsed are saved, so a cache hit does not refresh the stored
		// text and an unparsable response does not replace it.
		if (result == true && usingCache == false) {
			if (context != null) {
				if (isAll) {
					WallCacher.saveGetMixed(context, jsonData, currentPage);
				} else {
					WallCacher.saveGetCategory(context, jsonData, cat,
							currentPage);
				}

			}
		}
		// Returns true whatever parseWallpapers reported; callers see empty results through
		// getIsHasMore instead.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Logger.e("Stage #0 " + walls.size());
		// A list counts as having more only if this page added at least one item to it.
		isHasMore[0] = walls.size() > 0;
		isHasMore[1] = walls2.size() > 0;
		isHasMore[2] = walls3.size() > 0;

		// The static lists are created lazily and only appended to here, so successive pages
		// accumulate; this class never clears them.
		if (MessiWallpaperFragment.allWalls == null) {
			MessiWallpaperFragment.allWalls = new ArrayList<>();
		}
		MessiWallpaperFragment.allWalls.addAll(walls);
		if (MessiWallpaperFragment.allWalls2 == null) {
			MessiWallpaperFragment.allWalls2 = new ArrayList<>();
		}
		MessiWallpaperFragment.allWalls2.addAll(walls2);
		if (MessiWallpaperFragment.allWalls3 == null) {
			MessiWallpaperFragment.allWalls3 = new ArrayList<>();
		}
		MessiWallpaperFragment.allWalls3.addAll(walls3);

		// The subclass hook runs after the shared lists are updated, so it sees this page's items.
		onPostExecute();

		super.onPostExecute(result);
	}
	
	/**
	 * All three arrays must be present; a missing key throws JSONException and returns false, but
	 * items parsed from earlier arrays stay in their lists.
	 */
	private boolean parseWallpapers(boolean isAll, String jsonData) {
		try {
			ArrayList<Long> liked_ids = Utils.getListOfWallPapersLiked(context);
			
			JSONObject jo = new JSONObject(jsonData);
			if (isAll) {
				// Categories 16, 23, 30 and 36 (editors' choice, as in MainActivity) are excluded
				// only from the mixed feed; single-category loads pass null.
				Utils.wallFromJSON(jo.getJSONArray("recent"), walls, liked_ids, skipTheseCategoriesInAllCats);
				Utils.wallFromJSON(jo.getJSONArray("mostliked"), walls2,
						liked_ids, skipTheseCategoriesInAllCats);
				Utils.wallFromJSON(jo.getJSONArray("mostdownloaded"), walls3,
						liked_ids, skipTheseCategoriesInAllCats);
			} else {
				Utils.wallFromJSON(jo.getJSONArray("recent"), walls,
						liked_ids, null);
				Utils.wallFromJSON(jo.getJSONArray("mostliked"), walls2,
						liked_ids, null);
				Utils.wallFromJSON(jo.getJSONArray("mostdownloaded"),
						walls3, liked_ids, null);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public abstract void onPostExecute();

	public boolean[] getIsHasMore() {
		return isHasMore;
	}

}

/*
 * Supplies wallpapers and images to the live wallpaper, first from a local store (a
 * WallpaperSavedChooser delegate) and then from the network. Network use is allowed only on Wi-Fi
 * or when the Wi-Fi-only setting is off. The constructor loads the initial list before it relaxes
 * StrictMode so that network calls may run on the calling thread. An image missing locally is
 * downloaded into a temporary file, copied into the store when saving to disk is on, and then
 * decoded. saveWallpapersToDisk updates the saved-id list in settings and then fetches each image
 * so the store fills up.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;

import com.jalsario.premiumwallpapers.HttpRequest;
import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperOnLineChooser extends WallpaperAbstractChooser {
	/**
	 * Built once when the class loads, from a resource and the user's email; the user id is
	 * appended for each request.
	 */
	private static final String FavoritesURL = Utils
			.getUrl(OurApplication.Res
					.getString(R.string.url_favorites),
					OurApplication.UserEmail);

	/**
	 * Returns "" rather than null when online use is not allowed.
	 */
	public String safeHttpGet(String url) {
		String response = "";
		if (isOnlineRunAllowed()) {
			Logger.d("online is true get from url: " + url);
			response = Utils.safeHttpGet(url, context);
			Logger.d("online is true response: " + response);
		}

		return response;
	}

	public void safeHttpGetToFile(String urlString, File savefile) {
		// Returns without writing, so a fresh temp file stays empty and will not decode.
		if (!isOnlineRunAllowed() || !Utils.isOnline(context)) {
			return;
		}
		HttpRequest request = HttpRequest.get(urlString);
		request.receive(savefile);
	}

	@SuppressLint("NewApi")
	public WallpaperOnLineChooser(Context context, WallpaperSettings settings) {
		// The delegate stores images under the exact subfolder "Live", and the path uses this
		// string as given.
		this(context, settings, new WallpaperSavedChooser(context, settings, "Live"));
	}

	@SuppressLint("NewApi")
	public WallpaperOnLineChooser(Context context, WallpaperSettings settings,  WallpaperSavedChooser savedChooser) {
		super(context, settings);
        // Must be set before getLikedWallpapers runs, because that method reads it.
        this.savedChooser = savedChooser;
		try {
			initialWallpapers = getLikedWallpapers();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Allows all operations on the current thread, network included, from API 10 onward.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}


	}

	private final WallpaperSavedChooser savedChooser;

	@Override
	public Bitmap getDefaultBitmap() {
		return savedChooser.getDefaultBitmap();
	}

	@Override
	protected List<WallPaper> getLikedWallpapers() throws JSONException {
		Logger.d("live getLikedWallpapers ");
		ArrayList<WallPaper> likes = new ArrayList<WallPaper>();
		// The network list of favourites is fetched only when no liked ids are stored locally. The
		// result is then written back to settings as a comma-separated id string.
		likes.addAll(savedChooser.getLikedWallpapers());
		if (likes.size() <= 0 && isOnlineRunAllowed()) {
			likes.addAll(getOnlineLikedWallpapers());
			saveLikes(likes);
		} else {
			Logger.d("live getLikedWallpapers count " + likes.size());
		}
		return likes;
	}

	@Override
	protected List<WallPaper> getSavedWallpapers() throws JSONException {
		Logger.d("live getLikedWallpapers ");
		// The delegate returns a new ArrayList, so network results can be appended to it.
		List<WallPaper> likes = savedChooser.getSavedWallpapers();
		if (likes.size() <= 0 && isOnlineRunAllowed()) {
			likes.addAll(getOnlineLikedWallpapers());
			saveCurrentLikes(likes);
		} else {
			Logger.d("live getLikedWallpapers count " + likes.size());
		}
		return likes;
	}

	@Override
	protected Bitmap getImageBitmap(WallPaper wall) {
		Bitmap image = null;
		if (wall == null) {
			Logger.e("live Selected wallpaper is NULL.");
			return image;
		}
		image = savedChooser.getImageBitmap(wall);
		if (image == null && isOnlineRunAllowed()) {
			// Wallpapers built from stored ids carry only an id, so the full record with its URLs
			// is fetched by id first. If that fails, the result is null.
			if ( wall.getId() > 0 && wall.getUrl()==null)
			{
				wall = getWallpaperById(wall.getId());
				if (wall == null) {
					return null;
				}
			}

			setDeviceDimens();
			String urlToUse;
			// XXHDPI is checked before HDPI: XXHDPI uses the main URL, HDPI the big URL and
			// anything else the medium URL.
			if (Utils
					.isXXHDPIScreen(context)) {
				urlToUse = wall.getUrl();
			} else if (Utils
					.isHDPIScreen(context)) {
				urlToUse = wall.getBigUrl();
			} else {
				urlToUse = wall.getMedUrl();
			}
			Logger.e("live the url_to_use : " + urlToUse);
			image = getImageOnline(wall, urlToUse);

			if (image == null) {
				Logger.e("live The online wallpaper bitmap is NULL");
			}
		}
		return image;

	}

	private Bitmap getImageOnline(WallPaper wall, String urlToUse) {
		Bitmap bitmap = null;
		try {
			File fileToSave;
			// Downloads into a temp file in the app cache directory, named with the store's image
			// prefix.
			File file = File.createTempFile(savedChooser.ImageFilePrefix,
					".tmp", context.getCacheDir());
			safeHttpGetToFile(urlToUse, file);
			fileToSave = savedChooser.getImageFile(wall.getId());
			Logger.d("WOLC getImgOnline file: " + fileToSave.toString());

			// Holding lockObject makes replacing the stored file and decoding it one step against
			// other code that decodes under the same lock.
			synchronized (lockObject) {
				// Keeps whichever file is larger. Example: stored 200 KB vs download 150 KB keeps
				// the stored file and decodes the temp file, which is then deleted.
				if (settings.isSaveOnDisk() && (!fileToSave.exists() || file.length() > fileToSave
						.length())) {
					copy(file, fileToSave);
					file.delete();
					file = fileToSave;
				}
				bitmap = safedDecodeFile(file.getAbsolutePath());				 
				if (bitmap == null) {
					// retry with the main URL if the image could not be decoded
					safeHttpGetToFile(wall.getUrl(), file);
					bitmap = safedDecodeFile(file.getAbsolutePath());
				}
				// Only the temp file is removed; a file that became the stored copy stays.
				if (file != fileToSave) {
					file.delete();
				}
			}
		} catch (OutOfMemoryError ae) {
			ae.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	
	/**
	 * Allowed when Wi-Fi is connected or when the Wi-Fi-only setting is off.
	 */
	protected boolean isOnlineRunAllowed() {
		return Utils.isOnlineWiFi(context)
				|| !settings.isWiFiOnly();
	}

	private WallPaper getWallpaperById(Long wallpaper_id) {
		WallPaper wallpaper = null;
		// The id is appended to the WallById base URL; the response must be one JSON object.
		String urlToUse = WallById + wallpaper_id.toString();
		String responseString = safeHttpGet(urlToUse);
		if (responseString == null || responseString.equals("")) {
			Logger.e("live Resporse is empty.");

		} else {
			try {
				Logger.e("live responseString: " + responseString);
				JSONObject item = new JSONObject(responseString);
				wallpaper = Utils
						.LikedWallpaperFromJsonLive(item);

			} catch (Exception e) {
				Logger.e("live Error on JSON parsing.");
				e.printStackTrace();
			}
		}

		return wallpaper;
	}

	private List<WallPaper> getOnlineLikedWallpapers() throws JSONException {
		Logger.d("live getLikedWallpapers online");
		ArrayList<WallPaper> walls = new ArrayList<WallPaper>();
		if (settings != null) {
			// An empty unique id is replaced by the account email and stored, so later requests
			// reuse it.
			if (settings.uniqueId() == null || settings.uniqueId().equals("")) {
				settings.setUniqueId(Utils
						.getAccountEmail(context));
			}
			String urlToUse = FavoritesURL + settings.uniqueId();
			String responseString = "";
			try {
				responseString = safeHttpGet(urlToUse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (responseString != null && !responseString.equals("")) {
				JSONArray ja_array;
				// The response must be a JSON array; a parse error throws JSONException to the
				// caller.
				ja_array = new JSONArray(responseString);
				simpleWallFromJSON(walls, ja_array);

				Logger.d("live getLikedWallpapers online count "
						+ walls.size());
			}
		}

		return walls;
	}

	private void saveLikes(List<WallPaper> likes) {
		if (likes == null || likes.size() == 0) {
			return;
		}
		// Example: ids 5, 9 and 12 are stored as "5,9,12" through the string form of
		// setLikedWallpapers.
		String liked = likes.get(0).getId().toString();
		for (int k = 1; k < likes.size(); k++) {
			long id = likes.get(k).getId();
			liked = liked + "," + String.valueOf(id);
		}
		settings.setLikedWallpapers(liked);
	}

	private void simpleWallFromJSON(List<WallPaper> walls, JSONArray ja_array)
			throws JSONException {
		for (int i = 0; i < ja_array.length(); ++i) {
			JSONObject jo_wall = ja_array.getJSONObject(i);
			WallPaper wall = WallPaper.fromJsonObject(jo_wall);
			walls.add(wall);
		}
	}

	private void saveCurrentLikes(List<WallPaper> likes) {
		if (likes == null || likes.size() == 0) {
			return;
		}
		// Stores the ids as a string array, one entry per wallpaper in list order.
		String[] liked = new String[likes.size()];
		for (int k = 0; k < likes.size(); k++) {
			long id = likes.get(k).getId();
			liked[k] = String.valueOf(id);
		}
		settings.setSavedWallpapers(liked);
	}
	
	/**
	 * With 10 or more wallpapers, the saved list is replaced and the listed image files from index
	 * 1 onward are deleted. Otherwise the list keeps its length, grown to the number of new ids if
	 * shorter: the oldest entries shift out and the new ids are appended. Example: [a,b,c,d] plus
	 * [x,y] becomes [c,d,x,y]; [a] plus [x,y] becomes [x,y].
	 */
	@Override
	public void saveWallpapersToDisk(List<WallPaper> wallpapers)
	{
		 Logger.d("saveWallpapersToDisk wallpapers: " + wallpapers.size());
		 String[] currentLiked  = settings.getSavedWallpapers();
		 Logger.d("saveWallpapersToDisk wallpapers: " + currentLiked.length);
		 File dirToSave = savedChooser.getImageDir();
		 File [] imageFiles = dirToSave.listFiles();
		 if (wallpapers.size()>= 10)
		 {
			 saveCurrentLikes(wallpapers);
			 // Starts at index 1, so one file (the first one listFiles returns) is kept.
			 for(int j = 1; j< imageFiles.length; j++)
			 {
				 imageFiles[j].delete();
			 }
		 }
		 else
		 {
			 if (currentLiked.length < wallpapers.size())
			 {
				 currentLiked = Arrays.copyOf(currentLiked, wallpapers.size());
			 }
			 for (int l = 0; l < (currentLiked.length - wallpapers.size()); l++)
			 {				
				Logger.d("saveWallpapersToDisk wallpapers: " + currentLiked[l]);
				// Stored images are deleted only when the directory holds more than 5 files;
				// otherwise the ids shift out and their files stay.
				if (imageFiles.length > 5)
				{				
					File imageFile = savedChooser.getImageFile(Long.valueOf(currentLiked[l]));
					imageFile.delete();
				}
				currentLiked[l] = currentLiked[l + wallpapers.size()];
				Logger.d("saveWallpapersToDisk wallpapers: " + currentLiked[l]);
			 }
			 for (int l = (currentLiked.length - wallpapers.size()); l < currentLiked.length; l++)
			 {				
				 currentLiked[l] = String.valueOf(wallpapers.get(l - (currentLiked.length - wallpapers.size())).getId());
				 Logger.d("saveWallpapersToDisk wallpapers: " + currentLiked[l]);
			 }
			settings.setSavedWallpapers(currentLiked);
		 }		
		 // Loading each image downloads any that are missing and, when saving to disk is on, keeps
		 // them in the store.
		 for (WallPaper wallpaper : wallpapers)
		 {
			 getImageBitmap(wallpaper);
		 }
	}
}

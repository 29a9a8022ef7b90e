/*
 * Saves a wallpaper from a URL into the WallpapersHD folder on external storage as
 * hd_wallpaper_<id>.jpg and reports the outcome to the zoom activity. The constructor calls
 * Utils.ratingUp for the id. doInBackground takes the URL and the id string, frees image cache
 * memory when the system reports low memory, and downloads unless the file exists. It then asks
 * the media scanner to index the new file. The Boolean result has three states, true for saved,
 * false for failure and null for already present, and every path in onPostExecute clears the
 * activity's async flag.
 */
package com.jalsario.premiumwallpapers.async;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.NewSingleMediaScanner;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class NewAsyncWallpaperGetterSetter extends
		AsyncTask<String, String, Boolean> {
	
	private static final String TAG = "NewAsyncWppr";

	private File my_file = null;
	private NewWallpaperZoom activity;
	/**
	 * Overwritten in doInBackground from url[1]; onPostExecute uses it to name the file in the
	 * already-exists toast.
	 */
	private long id = 0L;

	public NewAsyncWallpaperGetterSetter(NewWallpaperZoom activity, long id) {
		this.activity = activity;
		this.id = id;

		Utils.ratingUp(id);
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// null is the already-exists signal; on this path super.onPostExecute is not called.
		if (result == null) {
			Resources res = activity.getResources();
			String to_show = res.getString(R.string.the_file) + " "
					+ "hd_wallpaper_" + id + ".jpg" + " "
					+ res.getString(R.string.already_exists);
			Toast.makeText(activity, to_show, Toast.LENGTH_SHORT).show();

			activity.setAsyncGoing(false);

		} else {
			// false needs no UI action beyond clearing the async flag.
			if (result) {
				activity.downloadWallSuccess();
			}

			activity.setAsyncGoing(false);
			super.onPostExecute(result);
		}

	}

	@Override
	protected Boolean doInBackground(String... url) {

		Boolean result = null;
		id = Integer.parseInt(url[1]);
		try {

			checkOnLowMemory();
			
			// check external storage
			String state = Environment.getExternalStorageState();
			// Any state other than MEDIA_MOUNTED, including read-only media, reports false.
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				// storage not available
				result = false;

			} else {
				String root = Environment.getExternalStorageDirectory()
						.toString();

				File myDir = new File(root + "/WallpapersHD");
				if (!myDir.exists()) {
					myDir.mkdirs();
				}
				String fname = "hd_wallpaper_" + url[1] + ".jpg";
				my_file = new File(myDir, fname);

				// An existing file is never overwritten; later runs with the same id report null
				// until the file is removed.
				if (my_file.exists()) {
					// null means the file is already there
					result = null;
				} else {
					URL urlToDownload  = new URL(url[0]);
					URLConnection connection = urlToDownload.openConnection();
					InputStream is = connection.getInputStream();
					
					FileOutputStream fos = new FileOutputStream(my_file);
					try {
						IOUtils.copy(is, fos);
					} catch (IOException e) {
						// A partial file would count as already saved on the next try.
						IOUtils.closeQuietly(fos);
						my_file.delete();
						throw e;
					} finally {
						IOUtils.closeQuietly(is);
						IOUtils.closeQuietly(fos);
					}

					new NewSingleMediaScanner(activity, my_file);
					final String filename = "file://" + my_file.getPath();
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Intent mediaScanIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri contentUri = Uri.parse(filename);
							mediaScanIntent.setData(contentUri);
							activity.sendBroadcast(mediaScanIntent);
						}
					});

					result = true;
				}
			}

		} catch (IOException e) {
			// handle exception
			e.printStackTrace();
			result = false;
		} catch (OutOfMemoryError e) {
			Logger.e("OutOfMemory Loading wallpaper error: " + e.getMessage());
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Loading wallpaper error: " + e.getMessage());
			result = false;
		} 
	
		return result;
	}

	/**
	 * Logs the available memory, the low-memory flag and the threshold reported by
	 * ActivityManager.
	 */
	public void checkOnLowMemory() {

		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfoActivity = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfoActivity);
		
		Logger.i(" memoryInfo.availMem " + memoryInfoActivity.availMem + "\n");
		Logger.i(" memoryInfo.lowMemory " + memoryInfoActivity.lowMemory + "\n");
		Logger.i(" memoryInfo.threshold " + memoryInfoActivity.threshold + "\n");
		

		// Only when the system flags low memory does this clear Picasso's cache and request
		// garbage collection; the download goes ahead either way.
		if(memoryInfoActivity.lowMemory){
			PicassoTools.clearCache(Picasso.with(activity));
			System.gc();
		}
	}
}

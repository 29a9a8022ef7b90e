/*
 * Downloads one image URL into a fixed file in the activity's external cache directory so the
 * activity can share it. onPreExecute shows the progress dialog built in the constructor.
 * doInBackground writes the file on a worker thread. onPostExecute dismisses the dialog and either
 * shows an error toast or passes the file to the activity. Each run overwrites the same file name.
 */
package com.jalsario.premiumwallpapers.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DownloadImageForSharingAsyncTask extends
		AsyncTask<String, Object, File> {


	public static final String TEMP_FILENAME_OF_IMAGE = "TEMP_IMAGE_FOR_SHARING.jpg";
	
	private NewWallpaperZoom activity;
	
	private ProgressDialog progressDialog;
	
	public DownloadImageForSharingAsyncTask(NewWallpaperZoom activity) {
		this.activity = activity;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(R.string.new_sharing_downloading_file_text);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog.show();
	}
	
	@Override
	protected File doInBackground(String... params) {
		// Only spaces are percent-encoded, so "a b.jpg" becomes "a%20b.jpg"; other characters pass
		// through unchanged.
		String stringUrl = params[0].replaceAll(" ", "%20");
		
		File root = activity.getExternalCacheDir();
		File file = new File(root, TEMP_FILENAME_OF_IMAGE);
		try {
			URL url = new URL(stringUrl);
			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = null;
			try {
				is = url.openStream();
				IOUtils.copy(is, fos);
			} finally {
				// Both streams are closed even when opening or copying throws; is may still be
				// null here, which closeQuietly accepts.
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(fos);
			}
			
			Logger.e("File size = " + file.length());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null, which onPostExecute turns into an error toast instead of
			// the activity callback.
			file = null;
		}
		return file;
	}
	
	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		
		
		progressDialog.dismiss();
		
		if (result == null) {
			Toast.makeText(activity, R.string.new_sharing_downloading_file_error_text, Toast.LENGTH_LONG).show();
		} else {
			activity.imageForSharingDownloaded(result);
		}
	}
	
}

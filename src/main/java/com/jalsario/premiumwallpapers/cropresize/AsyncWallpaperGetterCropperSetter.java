/*
 * Runs in the background to crop a decoded bitmap to a rectangle chosen on a preview, scale it
 * toward the device's wallpaper size and install it with WallpaperManager. Back on the UI thread
 * it shows an interstitial and a toast, clears the activity's busy flag and closes the activity.
 * Crop coordinates are given in preview pixels and are mapped onto the bitmap through the ratio of
 * bitmap size to preview size. The constructor already counts the image as used through
 * Utils.ratingUp, before the task runs.
 */
package com.jalsario.premiumwallpapers.cropresize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.Toast;

import com.welnora.crosspromo.CrossPromo;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.io.IOException;

@SuppressLint("InlinedApi")
public class AsyncWallpaperGetterCropperSetter extends AsyncTask<
	Bitmap, String, Boolean> {

	private Context mContext;
	private CropResizeActivity activity;
	/**
	 * Crop rectangle in preview-image pixels; it is only applied when shouldCrop is true.
	 */
	private Rect cropRect;
	private int previewImageWidth;
	private int previewImageHeight;
	private boolean isFixed;
	private boolean shouldCrop;
	private int id;

	/**
	 * Read in the background step, so it must be called before execute; when true the suggested
	 * width is the screen width instead of the bitmap's proportional width.
	 */
	public void setFixed(boolean isFixed) {
		this.isFixed = isFixed;
	}

	/**
	 * Ratings are raised here, at construction, so they count even if setting the wallpaper later
	 * fails.
	 */
	public AsyncWallpaperGetterCropperSetter(CropResizeActivity activity,
	                                         boolean shouldCrop,
	                                         int previewImageWidth,
	                                         int previewImageHeight,
	                                         Rect cropRect, int id) {
		mContext = activity;
		this.activity = activity;
		this.cropRect = cropRect;
		this.previewImageWidth = previewImageWidth;
		this.previewImageHeight = previewImageHeight;
		this.shouldCrop = shouldCrop;
		this.id = id;
		isFixed = false;

		// rate up images that have been set as wallpapers
		Utils.ratingUp(id);
	}

	///////////////////////// ASYNC OVRIDES

	@Override
	protected void onPostExecute(Boolean result) {
		if(result == null) {
			Resources res = mContext.getResources();
			String to_show = res.getString(R.string.the_file) + " hd_wallpaper_" + id + ".jpg " + res.getString(R.string.already_exists);
			Toast.makeText(mContext, to_show, Toast.LENGTH_SHORT).show();
			activity.setAsyncGoing(false);

		} else {
			// The interstitial and the finish call run for both true and false; the success toast
			// is shown only for true.
			CrossPromo.ShowCancelableInterstitial();
			if (result) {
				wallPaperSetSuccess();
			}
			activity.setAsyncGoing(false);
			super.onPostExecute(result);
			System.gc();
			activity.finish();
		}
	}

	@Override
	protected Boolean doInBackground(Bitmap... resources) {
		return setWallpaper(resources[0]);
	}
	///////////////////////// WALLPAPER STUFF
	private boolean setWallpaper(Bitmap resourse) {
		boolean result;
		WallpaperManager wpm = WallpaperManager.getInstance(mContext);
		Logger.e("wpm is null ? " + (wpm == null));

		if (wpm == null) {
			return false;
		} else {

			int device_width;
			int device_height;
			Bitmap b = resourse;

			device_height = wpm.getDesiredMinimumHeight();
			device_width = wpm.getDesiredMinimumWidth();

			Logger.e("the WallpaperManager dimens are : "
					+ device_width + " x " + device_height);

			// if the wallpaperManager return 1 for the dimens
			if ((device_width <= 1) && (device_height <= 1)) {

				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().
						getMetrics(dm);

				int orientation = getScreenOrientation();

				if ((orientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
						|| (orientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {

					device_width = dm.widthPixels;
					device_height = dm.heightPixels;

				} else {
					device_width = dm.heightPixels;
					device_height = dm.widthPixels;
				}

				Logger.e(("the DisplayMetrics dimens are : "
						+ device_width + " x " + device_height));

			}

			// crop the image to the selected rect
			try {

				// we calculate the ratios
				float finalImageToPreviewImageWidthRatio = ((float) b.getWidth() / (float) previewImageWidth);
				float finalImageToPreviewImageHeightRatio = ((float) b.getHeight() / (float) previewImageHeight);
				float previewImageToCropWidthRatio = ((float) cropRect.width() / (float) previewImageWidth);
				float previewImageToCropHeightRatio = ((float) cropRect.height() / (float) previewImageHeight);

				// this is the top left corner
				int top_left_x = (int) (cropRect.left * finalImageToPreviewImageWidthRatio);
				int top_left_y = (int) (cropRect.top * finalImageToPreviewImageHeightRatio);

				// the width and height of the crop rect
				int width = (int) ((float) b.getWidth() * previewImageToCropWidthRatio);
				int height = (int) ((float) b.getHeight() * previewImageToCropHeightRatio);

				Logger.d("SetterCropper left: " + top_left_x + " width " +
						width + " btmp width" + b.getWidth());

				if (shouldCrop) {
					// If the mapped rectangle falls outside the bitmap, createBitmap throws, the
					// catch below swallows it, and the uncropped bitmap is kept.
					b = Bitmap.createBitmap(b, top_left_x, top_left_y, width, height);
				}

			} catch (OutOfMemoryError | Exception e) {
			}

			// scale the bitmap down if both dimens are larger
			// than the wallpaperManager dimens
			if (b != null) {

				int wallpaper_width = b.getWidth();
				int wallpaper_height = b.getHeight();

				Logger.e("the size of the bitmap wallpaper is "
						+ wallpaper_width + " x "
						+ wallpaper_height);

				int w_dif = wallpaper_width - device_width;
				int h_dif = wallpaper_height - device_height;

				Logger.e("w_dif " + w_dif
						+ " h_dif " + h_dif);

				// Scaling happens only when both sides exceed the target. The side with the
				// smaller excess is set to the device size and the other keeps the aspect ratio:
				// 2160x4000 against 1080x1920 gives factor 0.5 and 1080x2000.
				if ((w_dif > 0) && (h_dif > 0)) {

					try {
						if (w_dif < h_dif) {

							Double percent_to_scale = 0D;
							int newScaledSide = 0;

							percent_to_scale = ((double) device_width / wallpaper_width);
							newScaledSide = (int) (wallpaper_height * percent_to_scale);

							b = Bitmap.createScaledBitmap(b, device_width, newScaledSide, true);

						} else {

							Double percent_to_scale = 0D;
							int newScaledSide = 0;

							percent_to_scale = ((double) device_height / wallpaper_height);

							newScaledSide = (int) (wallpaper_width * percent_to_scale);

							b = Bitmap.createScaledBitmap(b, newScaledSide, device_height, true);

						}
					} catch (OutOfMemoryError | Exception e) {
					}

				}

				if (b != null) {
					Logger.e("b RESIZED is "
							+ b.getWidth() + " , "
							+ b.getHeight());
				} else {
					Logger.e("b RESIZED is null");
				}

			} else {
				b = resourse;
			}

			// Samsung devices skip the dimension suggestion; on others the height is always the
			// screen height and the width follows isFixed and the bitmap shape.
			if (!Utils.isSamsung(mContext)) {

				try {

					int h = Util.GetScreenHeight((Activity) mContext);
					int w;

					if (isFixed) {
						w = Util.GetScreenWidth((Activity) mContext);
					} else {
						if (b == null) {
							w = Util.GetScreenWidth((Activity) mContext);
						} else {
							// Width keeps the bitmap's shape at the screen height: its width times the
							// screen height over its height. For example, a 1080x2220 bitmap on a 1920 screen gives 934.
							float scale = (float) h / b.getHeight();
							w = (int) (b.getWidth() * scale);
						}
					}

					wpm.suggestDesiredDimensions(w, h);

				} catch (Exception | OutOfMemoryError e) {
				}

			}

			try {
				Logger.i("setBitmap setting it natively is b null? " + (b == null));
				// Only IOException and OutOfMemoryError are turned into false here.
				wpm.setBitmap(b);

				result = true;

			} catch (OutOfMemoryError | IOException e) {
				result = false;
			}

		}

		return result;

	}

	private void wallPaperSetSuccess() {
		Toast.makeText(mContext, R.string.wallpaperSetYes,
				Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("deprecation")
	private int getScreenOrientation() {
		int rotation = activity.getWindowManager()
				.getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// if the device's natural orientation is portrait:
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180)
				&& height > width
				|| (rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270)
				&& width > height) {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					Logger.e(
							"getScreenOrientation Unknown screen orientation. Defaulting to "
									+ "portrait.");
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		}
		// if the device's natural orientation is landscape or if the device
		// is square:
		else {
			switch (rotation) {
				case Surface.ROTATION_0:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					Logger.e(
							"getScreenOrientation Unknown screen orientation. Defaulting to "
									+ "landscape.");
					orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}
		return orientation;
	}

}

package com.jalsario.premiumwallpapers.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.base.WallPaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

/**
 * Picks the wallpapers of the live wallpaper and gives their images, scaled for this screen.
 */
public abstract class WallpaperAbstractChooser {

	/**
	 * Shared by every chooser, so one never copies a file that another is decoding.
	 */
	protected static final Object lockObject = new Object();

	protected final Context context;
	protected final WallpaperSettings settings;
	/**
	 * The chooser's wallpapers, loaded when it is made; may stay null.
	 */
	protected List<WallPaper> initialWallpapers;
	/**
	 * Prefix of the request for one wallpaper by id.
	 */
	protected final String WallById;
	private int width;
	private int height;

	public WallpaperAbstractChooser(Context context, WallpaperSettings settings) {
		this.context = context;
		this.settings = settings;
		WallById = OurApplication.getInstance().getServerConfig().getWallpaperUrl();
		setDeviceDimens();
	}

	protected abstract List<WallPaper> getLikedWallpapers() throws JSONException;

	protected abstract List<WallPaper> getSavedWallpapers() throws JSONException;

	protected abstract Bitmap getImageBitmap(WallPaper wall);

	public abstract void saveWallpapersToDisk(List<WallPaper> wallpapers);

	/**
	 * The bundled image.
	 */
	public Bitmap getDefaultBitmap() {
		return BitmapFactory.decodeResource(context.getResources(), WallpaperSettings.defaultImage);
	}

	/**
	 * The image of the current wallpaper, else of the first one; null when there is none.
	 */
	public Bitmap getInitialWallpaperBitmap() {
		if (initialWallpapers == null || initialWallpapers.isEmpty())
			return null;
		return getImageBitmap(initialWallpapers.get(Math.max(0, currentIndex())));
	}

	/**
	 * The image of the first wallpaper after the current one (in a circle) that gives one, which
	 * becomes the current one; null when none does.
	 */
	public Bitmap getNextWallpaperBitmap() {
		if (initialWallpapers == null)
			return null;
		int size = initialWallpapers.size();
		int current = currentIndex();
		for (int i = 1; i <= size; i++) {
			WallPaper wall = initialWallpapers.get((current + i) % size);
			Bitmap bitmap = getImageBitmap(wall);
			if (bitmap != null) {
				settings.setCurrentId(wall.getId());
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * The position of the current wallpaper in initialWallpapers, or -1.
	 */
	private int currentIndex() {
		for (int i = 0; i < initialWallpapers.size(); i++)
			if (initialWallpapers.get(i).getId().equals(settings.currentId()))
				return i;
		return -1;
	}

	/**
	 * Scales the bitmap to cover the screen, keeping its proportions.
	 */
	public Bitmap rescaledBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/**
	 * Decodes the file, subsampled to about the screen size; null when it cannot.
	 */
	protected Bitmap safedDecodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void copy(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			IOUtils.copy(in, out);
		}
	}

	protected void setDeviceDimens() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}
}

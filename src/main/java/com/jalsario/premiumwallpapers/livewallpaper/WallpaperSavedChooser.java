/*
 * Keeps wallpaper images on external storage under /.WallpapersHD/<subfolder>, one file per
 * wallpaper named by prefix plus id. Its liked and saved lists come from id strings in settings,
 * and each WallPaper it builds carries only an id. Every call to getImageDir creates the directory
 * and a .nomedia marker, and uses the app cache directory when the directory cannot be created.
 * getDefaultBitmap decodes a randomly picked stored image and falls back to the inherited default.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WallpaperSavedChooser extends WallpaperAbstractChooser {

	/**
	 * Stored files are named like "hd_wallpaper.42"; WallpaperOnLineChooser also uses this prefix
	 * for temp downloads.
	 */
	public static final String ImageFilePrefix = "hd_wallpaper.";
	private final static String noMedia = ".nomedia";
	private final static String imageStoreDir = File.separator + ".WallpapersHD";

	/**
	 * Example: subfolder "live" gives "/.WallpapersHD/live" under the external storage root.
	 */
	public String getImageStoreDir() {
		return imageStoreDir + File.separator + imageSubFolder;
	}
	private final String imageSubFolder;


	public WallpaperSavedChooser(Context context, WallpaperSettings settings) {
		// Uses the subfolder "live".
		this(context, settings, "live");
	}

	public WallpaperSavedChooser(Context context, WallpaperSettings settings,  String imageSubFolder) {
		super(context, settings);
        this.imageSubFolder = imageSubFolder;
	}

	@Override
	public Bitmap getDefaultBitmap() {
		Bitmap bitmap;
		File dir = getImageDir();
		if (dir != null) {
			File[] files = dir.listFiles();
			if (files == null || files.length == 0) {
				return super.getDefaultBitmap();
			}
			// nextInt(n) + 1 gives 1..n, compared with the 1-based counter i below. With a
			// single file, r stays 1 and picks it. If the picked file is .nomedia, lacks the
			// prefix or fails to decode, the default bitmap is returned.
			int r = 1;
			if (files.length > 1) {
				Random generator = new Random();
				r = generator.nextInt(files.length) + 1;
			}
			int i = 0;
			for (File file : files) {
				++i;
				if (!noMedia.equals(file.getName())) {
					if (i == r && file.getName().startsWith(ImageFilePrefix)) {

						synchronized (lockObject) {
							bitmap = safedDecodeFile(file.getAbsolutePath());
						}
						if (bitmap != null) {
							return bitmap;
						}
					}
				}
			}
		}
		bitmap = super.getDefaultBitmap();
		return bitmap;
	}

	@Override
	protected List<WallPaper> getLikedWallpapers() {
		List<WallPaper> likes = new ArrayList<WallPaper>();
		Logger.d("WallpprSavedChsr settings liked wpprs: " + settings.likedWallpapers().toString());
		if (settings.likedWallpapers() != null && settings.likedWallpapers().length > 0) {
			for (String lw : settings.likedWallpapers()) {
				if (lw == null || "".equals(lw))
					continue;
				WallPaper w = new WallPaper();
				// Null and empty entries are skipped; a non-numeric entry makes parseLong throw
				// NumberFormatException.
				w.setId(Long.parseLong(lw));
				likes.add(w);
			}
		}
		return likes;
	}

    @Override
	public void saveWallpapersToDisk(List<WallPaper> wallpapers) {
		//do nothing
	}

	@Override
	protected List<WallPaper> getSavedWallpapers() {
        List<WallPaper> likes = new ArrayList<WallPaper>();
        Logger.d("WallpprSavedChsr settings saved wpprs: " + settings.likedWallpapers().toString());
        if (settings.getSavedWallpapers() != null && settings.getSavedWallpapers().length > 0) {
            for (String lw : settings.getSavedWallpapers()) {
                if (lw == null || "".equals(lw))
                    continue;
                WallPaper w = new WallPaper();
                w.setId(Long.parseLong(lw));
                likes.add(w);
            }
        }
        return likes;
    }

	@Override
	protected Bitmap getImageBitmap(WallPaper wall) {
		Bitmap bitmap = null;
		if (wall == null) {
			return bitmap;
		}
		// The file name comes from the id alone; a missing file gives null.
		File file = getImageFile(wall.getId());
		if (file != null && file.exists()) {
			synchronized (lockObject) {
				bitmap = safedDecodeFile(file.getAbsolutePath());
			}
		}
		return bitmap;
	}
	
 	protected File getImageFile(Long imageId) {
		File imageDir = getImageDir();
		if (imageDir == null) {
			return null;
		}
		String fname = ImageFilePrefix + imageId;
		return new File(imageDir, fname);
	}

	protected File getImageDir() {
		File sdCardRoot = Environment.getExternalStorageDirectory();
		File imageDir = new File(sdCardRoot.toString() + getImageStoreDir());
		// Creates the directory on every call; whether it exists afterwards decides between
		// external storage and the cache directory.
		imageDir.mkdirs();
		boolean isSDMounted = imageDir.exists();
		if (isSDMounted) {
			// create nomedia file in order it doesn't scanned by Galery or
			// Media scanner
			File noMediaFile = new File(imageDir, noMedia);
			if (!noMediaFile.exists()) {
				try {
					noMediaFile.createNewFile();
				} catch (IOException e) {
					Logger.e("live Media file not created. Error:"
							+ e.getMessage());
					e.printStackTrace();
				}
			}
		} else {
			// The cache directory gets no .nomedia file.
			imageDir = context.getCacheDir();
		}
		return imageDir;
	}
}

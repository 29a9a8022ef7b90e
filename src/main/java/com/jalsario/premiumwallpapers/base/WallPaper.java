/*
 * Builds wallpaper records either from a JSON object or by taking apart an image URL, and in both
 * cases derives the full-size, medium and thumbnail addresses from one base path plus a
 * size-folder segment. fromJsonObject reads fixed keys and returns null when any required one
 * fails to parse, while fromUrlString recovers the category number and file name from the path.
 * getBigUrl derives a fourth size from the medium address. The getters and setters carry like
 * state, alias URL and image name.
 */
package com.jalsario.premiumwallpapers.base;

import com.jalsario.premiumwallpapers.rvpn.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallPaper {

	// urls
	public final static String HTTP_PREFIX = "http://";
	// keys
	public static final String KEY_URL = "url";
	public static final String KEY_ID = "id";
	public static final String KEY_TAGS = "tags";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_LICENSE = "license";
	public static final String KEY_LIKES = "likes";
	public static final String KEY_DOWNLOADS = "downloads";
	public static final String KEY_FILE = "file";
	/**
	 * Folder that fromUrlString splits on and always writes back, so a URL split on "/images/"
	 * comes out rebuilt under "/wallpapers/".
	 */
	public static final String IMAGES_FOLDER = "/wallpapers/";
	/**
	 * Size-folder segments placed between the category or base path and the file name to form each
	 * image address.
	 */
	public static final String MEDIUM_URL_KEY = "med";
	private static final String BIG_URL_KEY = "big";
	private static final String ORIGINAL_URL_KEY = "hd";
	private static final String THUMBS_URL_KEY = "thumbs";
	private static final String NORMAL_URL_KEY = "url";
	public static final String KEY_IMAGE_INFO_NAME = "name";
	public static final String KEY_IMAGE_INFO_URL = "url";

	private Long id;
	private String url;
	private String aliasUrl;
	private String med_url;
	private String thumbnail;
	private String author;
	private int license;
	private boolean liked = false;
	/**
	 * Boxed so it can stay null until setTempLiked is called; isTempLiked then returns null rather
	 * than false.
	 */
	private Boolean tempLiked;
	private int likes = 0;
	private int downloads = 0;
	private List<String> tags;
	private int category;
	private String imageName;

	/**
	 * Returns null for null input, or when getLong, getString or getInt throws because id, url,
	 * file, author, license or likes is missing or of the wrong type. downloads uses optInt, so a
	 * missing value gives 0.
	 */
	public static WallPaper fromJsonObject(JSONObject j) {

		if (j == null) {
			return null;
		}

		WallPaper w = new WallPaper();

		try {

			Long id = j.getLong(KEY_ID);
			String url = j.getString(KEY_URL);
			String url_base = HTTP_PREFIX + url;
			String file = j.getString(KEY_FILE);
			String author = j.getString(KEY_AUTHOR);
			int license = j.getInt(KEY_LICENSE);
			int likes = j.getInt(KEY_LIKES);

			w.id = id;
			w.url = url_base + ORIGINAL_URL_KEY + "/" + file;
			w.med_url = url_base + MEDIUM_URL_KEY + "/" + file;
			w.thumbnail = url_base + THUMBS_URL_KEY + "/" + file;
			w.author = author;
			w.license = license;
			w.likes = likes;
			w.downloads = j.optInt(KEY_DOWNLOADS);

			// Always set to a list here, so records parsed from JSON never have null tags, unlike
			// records built by fromUrlString.
			w.tags = new ArrayList<String>();

			if (j.has(KEY_TAGS) && (!j.isNull(KEY_TAGS))) {

				JSONArray tags = j.optJSONArray(KEY_TAGS);

				// optJSONArray returns null when tags is a plain string, which is then split on
				// commas with no trimming: "a, b" yields "a" and " b".
				if (tags == null) {

					// tags given as a comma separated string
					String tagsString = j.getString(KEY_TAGS);
					w.tags.addAll(Arrays.asList(tagsString.split(",")));

				} else {

					for (int i = 0; i < tags.length(); i++) {
						w.tags.add(tags.getString(i));
					}

				}

			}

		} catch (JSONException e) {
			Logger.e("WallPaper Error on JSON parsing. " + e.getMessage());
			w = null;
		}

		return w;

	}

	public static WallPaper fromUrlString(Long id, String url) {

		WallPaper w = new WallPaper();

		if (url.startsWith(HTTP_PREFIX)) {
			// replace removes every occurrence of the prefix, not only the leading one.
			url = url.replace(HTTP_PREFIX, "");
		}

		String[] urlAndSrcImageSplit = (url.contains(IMAGES_FOLDER)) ? url
				.split(IMAGES_FOLDER) : url.split("/images/");

		if (urlAndSrcImageSplit.length < 2) {
			return null;
		}

		String baseUrl = urlAndSrcImageSplit[0];
		String[] category_and_file_paths = urlAndSrcImageSplit[1].split("/");

		Logger.d(url);

		int cat_int = Integer.parseInt(category_and_file_paths[0]);
		// Takes the last segment, so any folders between category and file, such as "med", are
		// dropped.
		String file_name = category_and_file_paths[category_and_file_paths.length - 1];

		w.id = id;
		w.url = HTTP_PREFIX + baseUrl + IMAGES_FOLDER + cat_int + "/"
				+ ORIGINAL_URL_KEY + "/" + file_name;
		w.med_url = HTTP_PREFIX + baseUrl + IMAGES_FOLDER + cat_int + "/"
				+ MEDIUM_URL_KEY + "/" + file_name;
		w.thumbnail = HTTP_PREFIX + baseUrl + IMAGES_FOLDER + cat_int + "/"
				+ THUMBS_URL_KEY + "/" + file_name;
		w.category = cat_int;

		return w;

	}

	public void setCategory(int c) {
		this.category = c;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMedUrl(String medUrl) {
		this.med_url = medUrl;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public void setTempLiked(boolean tempLiked) {
		this.tempLiked = tempLiked;
	}

	public int getCategory() {
		return this.category;
	}

	public String getUrl() {
		return url;
	}

	public String getMedUrl() {
		return med_url;
	}

	/**
	 * Example: ".../7/med/a.jpg" becomes ".../7/big/a.jpg"; every "/med/" in the string is
	 * replaced.
	 */
	public String getBigUrl() {
		return med_url == null ? null : med_url.replace("/" + MEDIUM_URL_KEY + "/",
				"/" + BIG_URL_KEY + "/");
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getLikes() {
		return likes;
	}

	public int getDownloads() {
		return downloads;
	}

	public boolean isLiked() {
		return liked;
	}

	public Boolean isTempLiked() {
		return tempLiked;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getAuthor() {
		return author;
	}

	public int getLicense() {
		return license;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setLicense(int license) {
		this.license = license;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAliasUrl() {
		return aliasUrl;
	}

	public String getImageName() {
		return imageName;
	}

	public void setAliasUrl(String aliasUrl) {
		this.aliasUrl = aliasUrl;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}

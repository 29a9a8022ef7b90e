/*
 * Shows wallpapers in a pager of up to three scrolling grids and keeps likes, paging and search
 * state in step across them. The grids are filled from the static lists allWalls, allWalls2 and
 * allWalls3 for NEW, TOP_RATED and TOP_DOWNLOADED. The adapter puts a full-width cross-promo row
 * after each block of rows x columns wallpapers. Favorites, editors' choice and tag search reuse
 * the first grid only, with the pager held at one page and swiping turned off. MainActivity
 * delivers new pages through notifyNewDataDelivered when a grid scrolls to its end. Tapping a
 * wallpaper opens NewWallpaperZoom, and onActivityResult copies like changes, page numbers and the
 * scroll position back.
 */
package com.jalsario.premiumwallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.airpush.injector.internal.AirPush;
import com.airpush.injector.internal.common.AirPushView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnora.crosspromo.CrossPromo;
import com.welnora.crosspromo.SimpleAdItem;
import com.jalsario.premiumwallpapers.base.NewWallpaperZoom;
import com.jalsario.premiumwallpapers.base.TabbedGridFragment;
import com.jalsario.premiumwallpapers.base.Utils;
import com.jalsario.premiumwallpapers.base.WallPaper;
import com.jalsario.premiumwallpapers.rvpn.Logger;
import com.jalsario.premiumwallpapers.util.MyViewPager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessiWallpaperFragment extends TabbedGridFragment {
	public static final String TAG = MessiWallpaperFragment.class.getSimpleName();
	public static final String CURRENT_CATEGORY = "current_category";
	public static final String CURRENT_PAGE = "current_page";
	public static final String CURRENT_SUB_CATEGORY = "current_sub_category";
	public static final String IS_NOTIFY_ADAPTER = "notify_adapter";

	public static final int REQ_PUT_WALL = 4;
	public static final int LIKE_CHANGED = 5;
	public static final int POSITION_CHANGED = 6;

	public static final String CHANGED_LIKES_WALLPAPER_IDS = "CHANGED_LIKES_WALLPAPER_IDS";
	public static final String CHANGED_LIKES_WALLPAPER_LIKE_VALUES = "CHANGED_LIKES_WALLPAPER_LIKE_VALUES";
	public static final String POSITION = "position";
	public static final String CURRENT_URL_WITHOUT_PAGE = "current_url_without_page";
	public static final String HAS_MORE_TO_LOAD = "has_mor_to_load";
	public static final String IS_SEARCH_MODE = "is_search_mode";
	public static final String SEARCH_TAG = "search_tag";

	/**
	 * Static, so these lists outlive the fragment. Every adapter for a tab appends the same
	 * WallPaper objects, so setting a temporary like on one of them is seen in both the list and
	 * the grid.
	 */
	public static ArrayList<WallPaper> allWalls, allWalls2, allWalls3;
	private enum WallpaperSubcategory {
		NEW, TOP_RATED, TOP_DOWNLOADED, FAVORITES, SEARCH, EDITORS_CHOICE
	}
	private ArrayList<WallPaper> searchWalls;
	private ArrayList<WallPaper> favorites;

	private RecyclerViewAdapter gvpa1, gvpa2, gvpa3;
	private MainActivity act_Parent;
	public Button bt_upd;
	/**
	 * Indexed by source: 0 NEW, 1 TOP_RATED, 2 TOP_DOWNLOADED, 3 search. Each is set from whether
	 * the last page delivered had any items, and the endless-scroll listeners read it before
	 * asking for more.
	 */
	public boolean[] hasMoreToLoad = new boolean[4];
	private boolean isLoading;
	private ViewGroup loading_con;
	private Boolean hidePager = false;
	private PageIndicator mIndicator;
	private FrameLayout main_frame;
	private Button bt_set_live_wallpaper;
	private boolean my_likes_opened = false;
	private boolean editors_choice_opened = false;
	/**
	 * Lazily computed on the first heart animation from the indicator and action bar heights, then
	 * cached. Zero means not measured yet.
	 */
	private int y_top_offset = 0;
	private View clearSearchBtn;
	private View closeSearchBtn;
	private EditText searchField;
	private ViewGroup searchView;
	private SmoothProgressBar searchProgressBar;
	private View shadowView;
	/**
	 * One-based search page. Page 1 replaces the search results and pages above it append to them.
	 */
	private int currentSearchPage = 1;
	private String currentSearchTag;
	private boolean noResults;
	private View noResultsView;
	/**
	 * Restored as true in onCreateView after any state save. The first search result delivered
	 * afterwards then replaces searchWalls instead of appending to it.
	 */
	private boolean afterRotate;
	private boolean isInSearchMode;
	private SmoothProgressBar smoothProgressBar;
	private ArrayList<WallPaper> editorsChoiceWalls;

    /**
     * Method to check screens size
	 * @param act
	 * @return 3 when the screen is wider than high, 2 otherwise
	 */
	public static int GetNumOfCol(Activity act)
	{
		// Compares the current display size, so rotation changes the answer. For example 1080x1920
		// gives 2 columns and 1920x1080 gives 3.
		return GetScreenHeight(act)<GetScreenWidth(act)?3:2;
	}
	/**
	 * Get screen width
	 */
	public static int GetScreenWidth(Activity act)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	/**
	 * Get screen height
	 */
	public static int GetScreenHeight(Activity act)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Mixes wallpaper cells with ad rows in one position space. A wallpaper's data index is always
	 * found by subtracting the ad rows (and the header, if any) before it, and the same arithmetic
	 * is repeated in the click handlers and in onBindViewHolder.
	 */
	public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ImageViewHolder> {
		public static final int DEFAULT = 0;
		public static final int HEADER_BANNER = 1;
		public static final int LIST_BANNER = 2;
		/**
		 * Number of wallpaper rows between two ad rows. Multiplied by the column count it gives
		 * the ad frequency used throughout.
		 */
		private int rows = 15;
		/**
		 * Never set to true in this class, so the offset arithmetic below runs without a header
		 * slot.
		 */
		private boolean header = false;
		protected List<WallPaper> data = new ArrayList<>();

		private LayoutInflater inflater;

		public RecyclerViewAdapter(Activity c) {
			inflater=LayoutInflater.from(c);
		}

		@Override
		public int getItemViewType(int position) {
			// With 2 columns the frequency is 30, so positions 30, 61, 92 and so on are ad rows
			// (every 31st slot). With a header the ad rows fall at 31, 62 and so on, and position
			// 0 is the header.
			int columns = GetNumOfCol(getActivity());
			int frequency = columns * rows;
			int offset = header?1:0;
			if(header && position == 0){
				return HEADER_BANNER;
			} else {
				// a banner after every "frequency" wallpapers
				if (frequency > 0 && (position + 1 - offset) % (frequency + 1) == 0 && position > 0) {
					return LIST_BANNER;
				}
			}
			return DEFAULT;
		}
		
		/**
		 * Header and list ads share the banner layout. Any unknown type falls back to a wallpaper
		 * cell.
		 */
		@Override
		public ImageViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
		
			ImageViewHolder v = null;
			switch(viewType) {
				case DEFAULT:
					 v = getDefaultHolder(parent);
					break;
				case HEADER_BANNER:
					 v = getBannerView(parent);
					break;
				case LIST_BANNER:	
					 v = getBannerView(parent);	
					break;

				default:
					 v = getDefaultHolder(parent);	
					break;
				}
			
			return v;

		}

		/**
		 * Looks up only the ad views. The wallpaper fields of this holder stay null, so binding
		 * must branch on the view type first.
		 */
		private ImageViewHolder getBannerView(ViewGroup parent) {
			final View convertView = inflater.inflate(R.layout.listing_native_ad,parent , false);
			final ImageViewHolder holder = new ImageViewHolder(convertView);
			holder.appIcon          = ((ImageView)convertView.findViewById(R.id.appIcon));
			holder.promoView        =  ((ImageView)convertView.findViewById(R.id.promoView));
			holder.bigPromo         =  ((ImageView)convertView.findViewById(R.id.bigPromo));
			holder.appNameView      =  ((TextView)convertView.findViewById(R.id.appName));
			holder.ratingBar        = ((RatingBar) convertView.findViewById(R.id.ratingBar));
			holder.labelView        = ((TextView)convertView.findViewById(R.id.label));
			// Makes the install button not clickable, so a tap is left to the row's own click
			// listener, which tracks the ad click.
			convertView.findViewById(R.id.installButton).setClickable(false);
			// Tints the three layers of the star drawable separately: the top layer gets one
			// colour and the two below it a light grey. This needs a LayerDrawable.
			try {
				LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
				stars.getDrawable(2).setColorFilter(Color.parseColor("#ffc500"), PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(1).setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_ATOP);
				stars.getDrawable(0).setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_ATOP);
			} catch (ClassCastException e) {

				// Used when the progress drawable is not a LayerDrawable: the whole drawable gets
				// one tint instead.
				DrawableCompat.setTint(holder.ratingBar.getProgressDrawable(), getResources().getColor(R.color.gplus_color_1));

			}

			return holder;
		}

		/**
		 * Builds a wallpaper cell and installs its listeners once, at creation time. The listeners
		 * read holder.getLayoutPosition() on each tap, so a recycled holder acts on the wallpaper
		 * it currently shows.
		 */
		private ImageViewHolder getDefaultHolder(ViewGroup parent) {
			final View convertView = inflater.inflate(R.layout.grid_item,parent , false);

			final ImageViewHolder holder = new ImageViewHolder(convertView);
			holder.img = (ImageView) convertView.findViewById(R.id.grid_item_img);
			holder.tv_likes = (TextView) convertView.findViewById(R.id.tv_likes);
			holder.bt_like = convertView.findViewById(R.id.bt_like);
			holder.iv_heart = (ImageView) convertView.findViewById(R.id.iv_heart);
			holder.coming_soon = (TextView) convertView.findViewById(R.id.grid_item_coming_soon);


			// Hands the index and the source list to the application object before opening the
			// zoom screen, so that screen can page through the same list.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OurApplication app = (OurApplication)getActivity().getApplication();
					int pos = holder.getLayoutPosition();

					int frequency = rows * GetNumOfCol(getActivity());
					// Removes the ad rows that come before the tapped cell. For example, with a
					// frequency of 30, position 45 gives offset 1 and realPos 44.
					int offset = frequency == 0 ? 0 : pos / (frequency + 1);
					int realPos = (header ? pos - (offset + 1):pos - offset);

					app.setCurrentWallpaperIndex(realPos);
					// getWallpapers picks the list that matches the grid and the current mode
					// (favorites, editors' choice, search or NEW), not always allWalls.
					app.setCurrentWallpapers(MessiWallpaperFragment.this.getWallpapers(RecyclerViewAdapter.this));
					openWallPaperChoice(data.get(realPos));
				}
			});
			// Flips the like optimistically. MainActivity records the toggle and sends it, and the
			// cell shows the new state at once through the temporary like value.
			holder.bt_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					int frequency = rows * GetNumOfCol(getActivity());
					int offset = frequency == 0 ? 0 : pos / (frequency + 1);
					int realPos = (header ? pos - (offset + 1):pos - offset);

					WallPaper the_wall = data.get(realPos);
					// iLiked keeps the server value. isLiked is the state shown on screen, taken
					// from the temporary value when one exists.
					Boolean iLiked = the_wall.isLiked();
					Boolean isLiked = iLiked;
					if (the_wall.isTempLiked() != null) {
						isLiked = the_wall.isTempLiked();
					}

					((MainActivity) getActivity()).toggleLikedWallpaper(the_wall.getId(), Utils.getSlugFromUrl(the_wall.getUrl()));

					((MainActivity) getActivity()).launchAsyncLike(the_wall.getId(), Utils.getSlugFromUrl(the_wall.getUrl()));

					// The new temporary value is the inverse of what was shown. Tapping twice
					// therefore returns to the server value.
					the_wall.setTempLiked(!isLiked);

					// Only when counts are shown (not in My likes): mirrors the change into the
					// other two tab lists by id, because they may hold separate objects for the
					// same wallpaper, and then redraws those grids if they exist.
					if (holder.tv_likes.getVisibility() == View.VISIBLE) {

						switch (mPager.getCurrentItem()) {
							case 0:
								setFakeLikes(the_wall.getId(), the_wall.isTempLiked(), WallpaperSubcategory.TOP_RATED);
								setFakeLikes(the_wall.getId(), the_wall.isTempLiked(), WallpaperSubcategory.TOP_DOWNLOADED);
								if (gvpa2 != null) {
									gvpa2.notifyDataSetChanged();
								}
								if (gvpa3 != null) {
									gvpa3.notifyDataSetChanged();
								}
								break;
							case 1:
								setFakeLikes(the_wall.getId(), the_wall.isTempLiked(), WallpaperSubcategory.NEW);
								setFakeLikes(the_wall.getId(), the_wall.isTempLiked(), WallpaperSubcategory.TOP_DOWNLOADED);
								if (gvpa1 != null) {
									gvpa1.notifyDataSetChanged();
								}
								if (gvpa3 != null) {
									gvpa3.notifyDataSetChanged();
								}
								break;
							case 2:
								setFakeLikes(the_wall.getId(), the_wall.isTempLiked(), WallpaperSubcategory.NEW);
								setFakeLikes(the_wall.getId(), the_wall.isTempLiked(), WallpaperSubcategory.TOP_RATED);
								if (gvpa1 != null) {
									gvpa1.notifyDataSetChanged();
								}
								if (gvpa2 != null) {
									gvpa2.notifyDataSetChanged();
								}
								break;
						}

						// The shown count moves only while the temporary value differs from the
						// server value. For example, server likes 10 with isLiked false and temp
						// true gives 11. Liked on the server but temp false gives 9, never below
						// 0.
						int modify_like = 0;
						if (iLiked.booleanValue() == the_wall.isTempLiked().booleanValue()) {
							modify_like = 0;
						} else if (iLiked.booleanValue() == true && the_wall.isTempLiked() == false) {
							modify_like = -1;
						} else if (iLiked == false && the_wall.isTempLiked() == true) {
							modify_like = 1;
						}

						int likes = the_wall.getLikes() + modify_like;
						if (likes < 0) {
							likes = 0;
						}

						holder.tv_likes.setText("" + likes);

					}

					// Updates the heart in this cell directly, without a rebind. The animation
					// below starts from this icon's window position.
					holder.iv_heart.setImageResource((the_wall.isTempLiked() != null && the_wall.isTempLiked()) ? R.drawable.ic_heart_r_f : R.drawable.ic_heart_w_f); //to update list

					//now its time for animation
					int[] coords = new int[2];
					holder.iv_heart.getLocationInWindow(coords);

					generateHeartAnimation(coords, (the_wall.isTempLiked() != null && the_wall.isTempLiked()) ? true : false);
				}
			});
			return holder;
		}
		
		/**
		 * Wallpaper cells are bound from data through the same ad offset arithmetic as the click
		 * handlers. Any other type is bound as a cross-promo ad.
		 */
		@Override
		public void onBindViewHolder(ImageViewHolder holder, int position) {
			switch (getItemViewType(position)) {
				case DEFAULT:
					int frequency = rows * GetNumOfCol(getActivity());
					int offset = frequency == 0 ? 0 : position / (frequency + 1);
					int realPos = (header ? position - (offset + 1):position - offset);

					WallPaper the_wall = data.get(realPos);
                    // As in the click handler, a temporary like value overrides the server value
                    // for both the heart and the count.
                    Boolean isLiked = the_wall.isLiked();
					if (the_wall.isTempLiked() != null) {
						isLiked = the_wall.isTempLiked();
					}

					holder.iv_heart.setImageResource(isLiked ? R.drawable.ic_heart_r_f : R.drawable.ic_heart_w_f);

					// My likes hides counts. Elsewhere the count is recomputed on every bind, so
					// the change stays visible after scrolling.
					if (my_likes_opened) {
						holder.tv_likes.setVisibility(View.GONE);
					} else {

						int modify_like = 0;
						if (the_wall.isTempLiked() != null) {
							if (the_wall.isLiked() == the_wall.isTempLiked().booleanValue()) {
								modify_like = 0;
							} else if (the_wall.isLiked() == true && the_wall.isTempLiked() == false) {
								modify_like = -1;
							} else if (the_wall.isLiked() == false && the_wall.isTempLiked() == true) {
								modify_like = 1;
							}
						}

						int likes = the_wall.getLikes() + modify_like;
						if (likes < 0) {
							likes = 0;
						}

						holder.tv_likes.setText("" + likes);
						holder.tv_likes.setVisibility(View.VISIBLE);
					}

					// Clears the recycled image first, so a reused cell never shows the previous
					// wallpaper's thumbnail while the new one loads or when offline.
					holder.img.setImageDrawable(null);

					// Offline, the thumbnail is not loaded and the visibility below is left as the
					// recycled holder had it.
					if (Utils.isOnline(getActivity(), false)) {
                        Picasso.with(getActivity())
								.load(data.get(realPos).getThumbnail())
                                .into(holder.img);

						// A category of -2 hides the image and the like controls and shows the
						// coming-soon text instead. Every other category restores them.
						if (data.get(realPos).getCategory() == -2) {
							Logger.e("HIDE IMAGES FOR THIS VIEW");
							holder.iv_heart.setVisibility(View.INVISIBLE);
							holder.bt_like.setVisibility(View.INVISIBLE);
							holder.tv_likes.setVisibility(View.INVISIBLE);
							holder.img.setVisibility(View.INVISIBLE);
							holder.coming_soon.setVisibility(View.VISIBLE);
						} else {
							holder.iv_heart.setVisibility(View.VISIBLE);
							holder.bt_like.setVisibility(View.VISIBLE);
							holder.tv_likes.setVisibility(my_likes_opened ? View.GONE : View.VISIBLE);
							holder.img.setVisibility(View.VISIBLE);
							holder.coming_soon.setVisibility(View.INVISIBLE);
						}
					}

					break;
                case LIST_BANNER:
                default:
					// A random ad is drawn on every bind, so a row can show a different ad each
					// time it is scrolled back into view.
					final SimpleAdItem item = CrossPromo.GetSimpleRandomAd();
					// With no ad available, the row collapses to zero height but keeps its slot,
					// so the position arithmetic is unchanged.
					if (item == null){
						//CrossPromo with no ads
						holder.itemView.getLayoutParams().height = 0;
						break;
					}

					// The layout decides the format: whichever of the standard or the big promo
					// image is visible gets loaded, and an impression is tracked for its URL.
					if(holder.promoView.getVisibility() == View.VISIBLE) {
						//CrossPromo with standart banner
						holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						Glide.with(getActivity()).load(item.getStandartImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.promoView);
						CrossPromo.TrackImpression(item.getId(), item.getStandartImageUrl());
					}
					if(holder.bigPromo.getVisibility() == View.VISIBLE) {
						holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						//CrossPromo with big banner
						Glide.with(getActivity()).load(item.getBigImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.bigPromo);
						CrossPromo.TrackImpression(item.getId(), item.getBigImageUrl());
					}

					//CrossPromo with standart banner text
					holder.labelView.setText(item.getStandartLabel());
					Glide.with(getActivity()).load(item.getAppIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.appIcon);
					// The rating shown is a fixed 4.3 for every ad, with a step of 0.1 so the
					// fraction is drawn.
					holder.ratingBar.setRating(4.3f);
					holder.ratingBar.setStepSize(0.1f);
					holder.appNameView.setText(item.getAdName());

					// Reattached on each bind so the click is tracked with the item currently
					// bound. The URL sent matches the format that is visible.
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (holder.promoView.getVisibility() == View.VISIBLE) {
								CrossPromo.TrackClick(item, item.getStandartImageUrl());
							} else {
								CrossPromo.TrackClick(item, item.getBigImageUrl());
							}
						}
					});

					break;
			}
		}
		
		/**
		 * Adds one ad row per full frequency+1 block of wallpapers. For example, with a frequency
		 * of 30, 61 wallpapers give 61 + 61/31 = 62 rows. With 30 wallpapers no ad row is counted,
		 * so a trailing ad only appears once a wallpaper follows it.
		 */
		@Override
		public int getItemCount() {
			int total = 0;
			if(data != null && data.size() != 0) {
				int N = data.size();
				int freequency = rows * GetNumOfCol(getActivity());
				total = N + (N / (freequency + 1));
				if(header){
					total += 1;
				}
			} else {
				total = 0;
			}
			return total;
		}
		

		/**
		 * One holder type serves both kinds of row. The fields for the other kind stay null.
		 */
		class ImageViewHolder extends RecyclerView.ViewHolder {

			ImageView img, iv_heart;
			View bt_like;
			TextView tv_likes;
			ImageView promoView;
			ImageView bigPromo;
			ImageView appIcon;
			TextView labelView;
			TextView appNameView;
			RatingBar ratingBar;
            public TextView coming_soon;

			public ImageViewHolder(View itemView) {
				super(itemView);
			}
		}

		/**
		 * Appends; it never replaces. Callers that switch source call clearData first, or the old
		 * items stay in front.
		 */
		public void addData(List<WallPaper> data_) {
			data.addAll(data_);
			notifyDataSetChanged();
		}
		
		/**
		 * Notifies the adapter, so a grid scrolled before the next data arrives binds no old position.
		 */
		public void clearData() {
			data.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Indicator with pager
	 * 
	 *
	 */
	private class VideoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * Titles by page, read by the title indicator. Slot 0 is rewritten when the pager drops to
		 * a single page.
		 */
		protected final String[] CONTENT = new String[3];
		/**
		 * Either 3 (normal) or 1 (favorites, editors' choice, search). It is changed only by
		 * hideSecondAndThird and showSecondAndThird.
		 */
		private int count = 3;
		private LayoutInflater inflater;
		Bundle savedInstanceState;
		private Resources res;
		public VideoPagerAdapter(Bundle savedInstanceState, Resources r) {
			this.savedInstanceState = savedInstanceState;
			res = r;
			CONTENT[1] = r.getString(R.string.title_1);
			CONTENT[0] = r.getString(R.string.title_2);
			CONTENT[2] = r.getString(R.string.title_3);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// touch modes of the sliding menu: 1 = full screen, 0 = margin
			switch (pos){
				//all
				case 0:
					getSMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				case 1:
					getSMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

					break;
				//last
				case 2:
					// Page 2 leaves the touch mode as it was.
					break;

				default:
					getSMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					break;
			}
		}
		
		/**
		 * For each changed id: the three tab lists are updated through setFakeLikes only while
		 * their grid exists, then the static lists are set directly. Every list that holds the id
		 * ends up with the new temporary value.
		 */
		public void updateAllLikes(long[] wallpaperIds, boolean[] likeValues) {
			for (int i = 0; i < wallpaperIds.length; i++) {
				if(gvpa1 != null) {
					setFakeLikes(wallpaperIds[i], likeValues[i], WallpaperSubcategory.NEW);
					gvpa1.notifyDataSetChanged();
				}

				if(gvpa2 != null) {
					setFakeLikes(wallpaperIds[i], likeValues[i], WallpaperSubcategory.TOP_RATED);
					gvpa2.notifyDataSetChanged();
				}

				if(gvpa3 != null) {
					setFakeLikes(wallpaperIds[i], likeValues[i], WallpaperSubcategory.TOP_DOWNLOADED);
					gvpa3.notifyDataSetChanged();
				}

				setLikedInWalls(wallpaperIds[i], allWalls, likeValues[i]);
				setLikedInWalls(wallpaperIds[i], allWalls2, likeValues[i]);
				setLikedInWalls(wallpaperIds[i], allWalls3, likeValues[i]);
			}
		}

		/**
		 * In My likes only the first grid is shown, so the NEW list and the favorites list are the
		 * ones brought in step.
		 */
		public void updateMyLikes(long[] wallpaperIds, boolean[] likeValues) {
			for (int i = 0; i < wallpaperIds.length; i++) {
				if(gvpa1 != null) {
					setFakeLikes(wallpaperIds[i], likeValues[i], WallpaperSubcategory.NEW);
					gvpa1.notifyDataSetChanged();
				}

				setLikedInWalls(wallpaperIds[i], favorites, likeValues[i]);
			}
		}

		/**
		 * Stops at the first match and skips null entries. A null list is ignored.
		 */
		private void setLikedInWalls(Long idWallToLike, ArrayList<WallPaper> the_walls, boolean isLiked) {
			if(the_walls==null)
				return;
			for(WallPaper wall: the_walls){
				if(wall==null)
					continue;
				if(idWallToLike.equals(wall.getId())){  //the one
					wall.setTempLiked(isLiked);
					break;
				}
			}
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return count;
		}

		/**
		 * Dropping the adapter reference marks the tab as not shown. The null checks on gvpa1 to
		 * gvpa3 elsewhere depend on this.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,Object the_view) {
			container.removeView((View) the_view);

			if (position == 0) {
				gvpa1 = null;
			} else if (position == 1) {
				gvpa2 = null;
			} else if (position == 2) {
				gvpa3 = null;
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		/**
		 * Returns null, so the pager saves no page state of its own. The grids restore their
		 * positions from mPos, mPos2 and mPos3 instead.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}

		/**
		 * Each page gets a freshly inflated grid that is filled by its onPopTab method. The view
		 * itself is the key object, which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// In one-tab mode the only page must be the first grid, whatever position the pager
			// asks for.
			if(count == 1){
				position = 0;
			}
			inflater = (LayoutInflater) container.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup vw = (ViewGroup) inflater.inflate(
					R.layout.recyclerview_list, null);
			Logger.e("Soooo: " +(my_likes_opened || editors_choice_opened) + " |Pos: " + position  );


			if (position == 0) {
				onPopTab1(vw, savedInstanceState);
			} else if (position == 1) {
				onPopTab2(vw, savedInstanceState);
			} else {
				onPopTab3(vw, savedInstanceState);
			}

			( (ViewPager) container).addView(vw, 0);

			return vw;
		}

		/**
		 * Switches the indicator to page 0 before shrinking the count. Editors' choice shows an
		 * empty title and the other single-page modes a fixed title.
		 */
		public void hideSecondAndThird() {
			mIndicator.setCurrentItem(0);
			count = 1;
			if(editors_choice_opened){
				CONTENT[0] =  "";
			} else {
				CONTENT[0] = res.getString(R.string.title_4);
			}
			notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
		}
		/**
		 * Only acts when coming from one-tab mode, so repeated calls do not rebuild the pages.
		 */
		public void showSecondAndThird() {
			if(count == 1){
				count = 3;
				CONTENT[0] = res.getString(R.string.title_2);
				notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		}
	}

	/**
	 * getAbarNew and getSMenuNew run before abar is used below and before the pager adapter calls
	 * getSMenu.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 getAbarNew();
		 getSMenuNew();
		//Fix on rotate state
		if (allWalls == null && savedInstanceState != null) {
			 ((MainActivity) getActivity()).backupInCaseWhiteScreen();
 		}

		abar.setTitle(getString(R.string.category_all));

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Does nothing unless the search panel is showing. Otherwise it hides the keyboard, then
	 * leaves search through toggleSearchView, which refills the first grid.
	 */
	public void closeSearch() {
		if (searchView.getVisibility() == View.VISIBLE) {

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

			toggleSearchView();
			((AppCompatActivity)getActivity()).getSupportActionBar().show();
			noResultsView.setVisibility(View.GONE);
			noResults = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		ViewGroup vw = (ViewGroup) inflater.inflate(R.layout.tabbed_list_grid,
				container, false);

		// Sets the banner SDK's key and id before the banner in this layout is asked to show.
		AirPush.setApiKey("YOUR_AIRPUSH_API_KEY");
		AirPush.setAppId("YOUR_AIRPUSH_APP_ID");
		AirPushView bannerView = (AirPushView) vw.findViewById(R.id.banner);
		bannerView.showBanner();

		main_frame = (FrameLayout) vw;

		mPager = (MyViewPager) vw.findViewById(R.id.mPager);
		smoothProgressBar = (SmoothProgressBar) vw.findViewById(R.id.smooth_progress_bar);
		searchProgressBar = (SmoothProgressBar) vw.findViewById(R.id.search_progress_bar);
		loading_con = (ViewGroup) vw.findViewById(R.id.loading_con);
		bt_upd = (Button) vw.findViewById(R.id.bt_retry);


		act_Parent = (MainActivity) getActivity();

		// Copies the activity's current loading state, since it may have started before this view
		// existed.
		setProgressBarVisible(act_Parent.isProgressShowing());

		bt_upd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act_Parent.checkForUpdates(true);
			}
		});

		// Reapplies the pager visibility chosen while the view did not exist; hidePager holds it
		// across view rebuilds.
		if (hidePager) {
			hideViewPagerAndIndicator();
		} else {
			showViewPagerAndIndicator();
		}

		VideoPagerAdapter ivpa = new VideoPagerAdapter(savedInstanceState, getResources());

		if (savedInstanceState != null) {
			afterRotate = savedInstanceState.getBoolean("after_rotate");
		}
		// The adapter and the indicator must be set before enableOneTabMode below, which casts
		// mPager.getAdapter() and calls mIndicator.
		mPager.setAdapter(ivpa);
		mPager.addOnPageChangeListener(ivpa);
		mPager.setCurrentItem(0);
		mPager.setOffscreenPageLimit(3); //forces all views to be loaded early
		mIndicator = (TitlePageIndicator) vw.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(ivpa);
		// Restores single-page mode if favorites or editors' choice was open when the view was
		// rebuilt.
		enableOneTabMode(my_likes_opened || editors_choice_opened);


		bt_set_live_wallpaper = (Button) vw.findViewById(R.id.bt_set_live_wallpaper);

		bt_set_live_wallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).openAutoWallpaper();
				}

			}
		});

		// Called after the button is looked up, since the earlier enableOneTabMode call found it
		// still null.
		toggleLiveWallpaperButton();

		searchView = (ViewGroup) vw.findViewById(R.id.search_view);
		searchField = (EditText) vw.findViewById(R.id.search_field);
		shadowView = vw.findViewById(R.id.shadow_view);
		closeSearchBtn = vw.findViewById(R.id.close_search_btn);
		clearSearchBtn = vw.findViewById(R.id.clear_search_btn);
		noResultsView = vw.findViewById(R.id.no_results);

		// Needs all the search views found above. It also reopens search if the fragment was in
		// search mode.
		configureSearchView();

		return vw;

	}

	/**
	 * The live wallpaper button is visible only in My likes outside search. Elsewhere it stays
	 * INVISIBLE and keeps its space.
	 */
	private void toggleLiveWallpaperButton() {
		if(bt_set_live_wallpaper != null) {
			bt_set_live_wallpaper.setVisibility(my_likes_opened && !isInSearchMode ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Flips the panel; the visibility before the flip says which way. Opening forces one-tab mode
	 * and shows the keyboard. Closing refills the first grid from the mode's own list and resets
	 * the search page and tag.
	 */
	public void toggleSearchView() {
		boolean searchViewVisible = searchView.getVisibility() == View.VISIBLE;

		searchView.setVisibility(searchViewVisible ? View.GONE : View.VISIBLE);

		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

		if (!searchViewVisible) {
			actionBar.hide();
			enableOneTabMode(true);
			if (searchField.requestFocus()) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
			}
			noResultsView.setVisibility(noResults ? View.VISIBLE : View.GONE);
		}  else {
			// The first grid holds search results at this point, so it is emptied before the
			// mode's list is appended.
			gvpa1.clearData();

			if (my_likes_opened) {
				updateWallpapers(WallpaperSubcategory.FAVORITES);
			} else if(editors_choice_opened) {
				updateWallpapers(WallpaperSubcategory.EDITORS_CHOICE);
			} else {
				updateWallpapers(WallpaperSubcategory.NEW);
			}

			actionBar.show();
			enableOneTabMode(my_likes_opened || editors_choice_opened);
			noResultsView.setVisibility(View.GONE);
			noResults = false;
			if(searchWalls != null) {
				searchWalls.clear();
			}
			currentSearchPage = 1;
			currentSearchTag = "";
		}
		// Runs in both directions, so a reopened panel starts with an empty field.
		searchField.getEditableText().clear();
		// The shadow covers the grid only while searching with no results loaded yet. It is hidden
		// once results arrive or the panel closes.
		shadowView.setVisibility(!searchViewVisible && (searchWalls == null || searchWalls.size() <= 0) ? View.VISIBLE : View.GONE);

		// Updated last and then the button is refreshed, because the enableOneTabMode calls above
		// saw the old search flag.
		isInSearchMode = !searchViewVisible;
		toggleLiveWallpaperButton();
	}

	/**
	 * Wires the close, clear and search-key actions, which all share the keyboard manager fetched
	 * here.
	 */
	private void configureSearchView() {
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Does the same steps as closeSearch, without its check that the panel is visible.
		closeSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				toggleSearchView();
				((AppCompatActivity)getActivity()).getSupportActionBar().show();
				noResultsView.setVisibility(View.GONE);
				noResults = false;
			}
		});

		// Empties the field and resets paging, but the results already shown stay in the grid.
		clearSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				searchField.getEditableText().clear();
				currentSearchPage = 1;
				currentSearchTag = "";
			}
		});

		// A non-empty query restarts paging at page 1. An empty query still consumes the search
		// key without searching.
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String query = searchField.getText().toString();
					if(!TextUtils.isEmpty(query)) {
						if(noResults) {
							noResultsView.setVisibility(View.GONE);
							shadowView.setVisibility(View.VISIBLE);
						}
						currentSearchTag = query;
						currentSearchPage = 1; // a new search starts at its first page
						performSearch(query);
						imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});

		// toggleSearchView flips whatever visibility the panel has in the fresh layout, to put the
		// view back into search mode.
		if(isInSearchMode) {
			toggleSearchView();
		}
	}

	/**
	 * Fetches one page of results for the tag at currentSearchPage. Callers set the page first: 1
	 * for a new search, or one more than the last page for scrolling.
	 */
	private void performSearch(String searchTag) {
		searchProgressBar.setVisibility(View.VISIBLE);
		try {
			// The tag is URL-encoded as UTF-8 before the server config builds the request URL from
			// it and the page.
			String url = OurApplication.getInstance().getServerConfig().getSearchByTagUrl(URLEncoder.encode(searchTag, "UTF-8"), currentSearchPage);
			JsonArrayRequest request = new JsonArrayRequest(url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							searchProgressBar.setVisibility(View.GONE);

							ArrayList<WallPaper> wallPapers;

							try {
								// Entries that do not parse into a WallPaper are skipped. A JSON
								// error makes the whole page count as empty.
								wallPapers = new ArrayList<WallPaper>(response.length());
								for (int i = 0; i < response.length(); i++) {
									JSONObject object = response.getJSONObject(i);
									WallPaper wallPaper = WallPaper.fromJsonObject(object);
									if (wallPaper != null) {
										wallPapers.add(wallPaper);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								wallPapers = new ArrayList<WallPaper>(0);
							}

							// No results are reported only for page 1. An empty later page just
							// means the end of the results.
							noResultsView.setVisibility(wallPapers.size() == 0 && currentSearchPage == 1 ? View.VISIBLE : View.GONE);
							shadowView.setVisibility(View.GONE);

							noResults = wallPapers.size() == 0 && currentSearchPage == 1;
							// Any non-empty page allows one more request. Scrolling stops after
							// the first empty page.
							hasMoreToLoad[3] = wallPapers.size() > 0;
							isLoading = false;
							switchWallPapersToSearchResult(wallPapers);
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							searchProgressBar.setVisibility(View.GONE);
							// Undoes the increment made by the scroll listener, but never goes
							// below page 1.
							if (currentSearchPage > 1) {
								currentSearchPage--; // the next scroll to the end asks for this page again
							}
							isLoading = false;
						}
					});

			OurApplication.getInstance().addToRequestQueue(request);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	public boolean isInSearchMode(){
		return isInSearchMode;
	}

	/**
	 * Builds the first grid. Its spans, its load-more rule and its first data all depend on the
	 * current mode.
	 */
	private void onPopTab1(ViewGroup vw, Bundle savedInstanceState) {
		// A saved position is taken only while mPos is still -1, so a position already set is
		// kept.
		if (mPos == -1 && savedInstanceState != null) {
			mPos = savedInstanceState.getInt("mPos");
		}

		gv = (RecyclerView) vw.findViewById(R.id.the_grid);


		final GridLayoutManager glm = new GridLayoutManager(getActivity(), GetNumOfCol(getActivity()));
		gvpa1 = new RecyclerViewAdapter(getActivity());

		// Wallpaper cells take one column and ad rows span the full width. With 3 columns an ad
		// row has span 3.
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				switch (gvpa1.getItemViewType(position)) {
					case RecyclerViewAdapter.DEFAULT:
						return 1;
					default:
						return GetNumOfCol(getActivity());
				}
			}
		});
		gv.setLayoutManager(glm);

		// The cast needs a LinearLayoutManager, which GridLayoutManager extends.
		gv.addOnScrollListener(new EndlessRecyclerOnScrollListener(((LinearLayoutManager)gv.getLayoutManager())) {
			@Override
			public void onLoadMore(int current_page) {
				if(totalItemCount > 0) {
					// In plain mode the next page comes from MainActivity for the current
					// category. In search mode the search page is increased and requested here.
					// Favorites and editors' choice never load more.
					if (!isLoading && hasMoreToLoad[0] && !my_likes_opened && !isInSearchMode && !editors_choice_opened) {
						isLoading = true;
						act_Parent.loadNextPage();
					} else if (!isLoading && hasMoreToLoad[3] && isInSearchMode) {
						isLoading = true;
						currentSearchPage++;
						if(currentSearchTag != null) {
							performSearch(currentSearchTag);
						}
					}
				}
			}
		});

		// The adapter is still empty here; the branch below fills it from the list that matches
		// the mode.
		gv.setAdapter(gvpa1);
		gv.scrollToPosition(mPos);
		enableOneTabMode(my_likes_opened || editors_choice_opened);
		if (my_likes_opened && !isInSearchMode) {
			switchWallPapersToFavorites(favorites);
		} else if(editors_choice_opened && !isInSearchMode) {
			switchWallPapersToEditorsChoice(editorsChoiceWalls);
		} else if(isInSearchMode) {
			switchWallPapersToSearchResult(searchWalls);
		} else{
			updateWallpapers(WallpaperSubcategory.NEW);
		}

	}

	/**
	 * Same setup as the first grid, but always shows TOP_RATED and loads more only while
	 * hasMoreToLoad[1] is set.
	 */
	private void onPopTab2(ViewGroup vw, Bundle savedInstanceState) {
		if (mPos2 == -1 && savedInstanceState != null) {
			mPos2 = savedInstanceState.getInt("mPos2");
		}
		Logger.e("Fire at PopTab 2");
		gv2 = (RecyclerView) vw.findViewById(R.id.the_grid);


		final GridLayoutManager glm = new GridLayoutManager(getActivity(), GetNumOfCol(getActivity()));
		gvpa2 = new RecyclerViewAdapter(getActivity());
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				switch (gvpa2.getItemViewType(position)) {
					case RecyclerViewAdapter.DEFAULT:
						return 1;
					default:
						return GetNumOfCol(getActivity());
				}
			}
		});
		gv2.setLayoutManager(glm);

		gv2.addOnScrollListener(new EndlessRecyclerOnScrollListener(((LinearLayoutManager)gv2.getLayoutManager())) {
			@Override
			public void onLoadMore(int current_page) {
				if(totalItemCount > 0) {
					if (!isLoading && hasMoreToLoad[1]) {
						isLoading = true;
						act_Parent.loadNextPage();
					}
				}
			}
		});

		gv2.setAdapter(gvpa2);
		gv2.scrollToPosition(mPos2);
		updateWallpapers(WallpaperSubcategory.TOP_RATED);
	}

	/**
	 * Same setup again, for TOP_DOWNLOADED, gated on hasMoreToLoad[2].
	 */
	private void onPopTab3(ViewGroup vw, Bundle savedInstanceState) {
		Logger.e("Fire at PopTab 3");
		if (mPos3 == -1 && savedInstanceState != null) {
			mPos3 = savedInstanceState.getInt("mPos3");
		}


		gv3 = (RecyclerView) vw.findViewById(R.id.the_grid);

		final GridLayoutManager glm = new GridLayoutManager(getActivity(), GetNumOfCol(getActivity()));
		gvpa3 = new RecyclerViewAdapter(getActivity());
		glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				switch (gvpa3.getItemViewType(position)) {
					case RecyclerViewAdapter.DEFAULT:
						return 1;
					default:
						return GetNumOfCol(getActivity());
				}
			}
		});
		gv3.setLayoutManager(glm);
		gv3.addOnScrollListener(new EndlessRecyclerOnScrollListener(((LinearLayoutManager)gv3.getLayoutManager())) {
			@Override
			public void onLoadMore(int current_page) {
				if(totalItemCount > 0) {
					if (!isLoading && hasMoreToLoad[2]) {
						isLoading = true;
						act_Parent.loadNextPage();
					}
				}
			}
		});

		gv3.setAdapter(gvpa3);
		gv3.scrollToPosition(mPos3);
		updateWallpapers(WallpaperSubcategory.TOP_DOWNLOADED);
	}

	/**
	 * The same precedence as the mode checks elsewhere: favorites, then editors' choice (both only
	 * outside search), then search results, then NEW. Any other adapter falls back to allWalls.
	 */
	private List<WallPaper> getWallpapers(RecyclerViewAdapter adapter) {
		if (adapter == gvpa1) {
			return my_likes_opened && !isInSearchMode ? favorites : editors_choice_opened && !isInSearchMode ? editorsChoiceWalls : isInSearchMode ? searchWalls : allWalls;
		}
		else if (adapter == gvpa2) {
			return allWalls2;
		}
		else if (adapter == gvpa3) {
			return allWalls3;
		}
		else {
			return allWalls;
		}
	}

	/**
	 * Maps the pager page to its adapter. This is null when that page has been destroyed.
	 */
	private RecyclerViewAdapter getCurrentAdapter() {
		switch(mPager.getCurrentItem()) {
			case 0:		return gvpa1;
			case 1:		return gvpa2;
			case 2:		return gvpa3;
			default:	return gvpa1;
		}
	}

	private RecyclerView getCurrentGridView() {
		switch(mPager.getCurrentItem()) {
			case 0:		return gv;
			case 1:		return gv2;
			case 2:		return gv3;
			default:	return gv;
		}
	}

	/**
	 * Passes the wallpaper and the paging context so the zoom screen can load further pages
	 * itself. It then empties Picasso's memory cache and asks for a garbage collection before the
	 * full-size image is shown.
	 */
	private void openWallPaperChoice(WallPaper wall) {
		Intent i = new Intent();
		i.setClass(getActivity(), NewWallpaperZoom.class);
		Logger.e("url is  " + wall.getUrl());
		i.putExtra("url", wall.getUrl());
		i.putExtra("med", wall.getMedUrl());
		i.putExtra("id", wall.getId());
		i.putExtra(CURRENT_CATEGORY, act_Parent.getCurrentCategory());
		i.putExtra(CURRENT_SUB_CATEGORY, mPager.getCurrentItem());
		// In search mode the zoom screen continues the search by tag and page. Otherwise it
		// continues the category paging of the current tab.
		if(isInSearchMode) {
			i.putExtra(SEARCH_TAG, currentSearchTag);
			i.putExtra(CURRENT_PAGE, currentSearchPage);
			i.putExtra(HAS_MORE_TO_LOAD, hasMoreToLoad[3]);
		} else {
			i.putExtra(CURRENT_PAGE, act_Parent.getCurrentPage());
			i.putExtra(HAS_MORE_TO_LOAD, hasMoreToLoad[mPager.getCurrentItem()]);
		}

		// Sends the state that the user sees: the temporary like when set, else the server value.
		if(wall.isTempLiked() != null) {
			i.putExtra("isLiked", wall.isTempLiked());
		} else {
			i.putExtra("isLiked", wall.isLiked());
		}

		startActivityForResult(i, REQ_PUT_WALL);

		Picasso p = Picasso.with(getActivity());
		PicassoTools.logCacheSizes(p);
		PicassoTools.clearCache(p);
		Logger.d("PICASSO after clean");
		PicassoTools.logCacheSizes(p);

		System.gc();

	}

	/**
	 * Applies what the zoom screen changed: likes, a tag tapped there, further pages it loaded and
	 * the last wallpaper viewed. Nothing is done when no data came back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("requestCode " +requestCode+" resultCode "+resultCode+ " m " + (  data == null) );

		if(data != null){
			// The page sent back is the search page if the zoom screen was opened in search mode.
			boolean searchPageSent = isInSearchMode;

		// For a like change, the toggle is recorded in MainActivity and the ids and values sent
		// back are copied into the lists of the current mode.
		if(requestCode == REQ_PUT_WALL && resultCode == LIKE_CHANGED){
				Bundle b = data.getExtras();
				Long id = b.getLong("id");
				b.getBoolean("isLiked");
				String slug = b.getString("slug");
				long[] wallpaperIds = b.getLongArray(CHANGED_LIKES_WALLPAPER_IDS);
				boolean[] likeValues = b.getBooleanArray(CHANGED_LIKES_WALLPAPER_LIKE_VALUES);

				((MainActivity)getActivity()).toggleLikedWallpaper(id, slug);

			if(my_likes_opened){
				((VideoPagerAdapter)mPager.getAdapter()).updateMyLikes(wallpaperIds, likeValues);
			} else {
				((VideoPagerAdapter)mPager.getAdapter()).updateAllLikes(wallpaperIds, likeValues);
			}


			} else if(requestCode == REQ_PUT_WALL && resultCode == Activity.RESULT_OK) {
				// A tag tapped in the zoom screen starts a new search here, opening the search
				// panel first if needed.
				String tag = data.getStringExtra(SEARCH_TAG);
				if(!TextUtils.isEmpty(tag)) {
					if(!isInSearchMode) {
						toggleSearchView();
					}
					currentSearchTag = tag;
					searchField.setText(tag);
					currentSearchPage = 1;
					performSearch(tag);
				}
			}

			data.getBooleanExtra(IS_NOTIFY_ADAPTER, false);

			// Brings the shown grid in step with its list, because the zoom screen may have
			// appended pages to it.
			RecyclerViewAdapter currentAdapter = getCurrentAdapter();
			List<WallPaper> currentList =  getWallpapers(currentAdapter);

			if(currentAdapter != null && (currentList != null)) {
				// When the backing list grew while the zoom screen was open, only the entries past
				// the adapter's wallpapers (its ad rows aside) are appended. Otherwise the adapter just redraws.
				if(currentAdapter.data.size() < currentList.size()) {
					currentAdapter.addData(currentList.subList(currentAdapter.data.size(), currentList.size()));
				} else {
					currentAdapter.notifyDataSetChanged();
				}
			}

			// Both extras default to -1 when missing, which the checks below treat as nothing to
			// restore.
			final int position = data.getIntExtra(POSITION, -1);
			int currentPage = data.getIntExtra(CURRENT_PAGE, -1);

			// A page from category browsing goes back to MainActivity.
			if(currentPage > 0 && !searchPageSent) {
				act_Parent.setCurrentPage(currentPage);
			} else if(currentPage > 0 && resultCode != Activity.RESULT_OK) {
				// A tapped tag has started a new search instead.
				currentSearchPage = currentPage;
			}
			// Position 0 and a missing position both leave the scroll where it is.
			if(position > 0) {
				final RecyclerView currentGrid = getCurrentGridView();

				// Posted so the scroll runs after the adapter updates above. The position sent
				// back counts wallpapers only; for example, with a frequency of 30, wallpaper 45
				// sits at grid position 46.
				currentGrid.post(new Runnable() {
					@Override
					public void run() {
						// the zoom screen counts wallpapers; the grid has an ad row after every rows x columns
						RecyclerViewAdapter adapter = (RecyclerViewAdapter) currentGrid.getAdapter();
						currentGrid.scrollToPosition(position + position / (adapter.rows * GetNumOfCol(getActivity())));
					}
				});
			}
		}
	}
	
	/**
	 * Sets the temporary like on every entry with the id in the list for NEW, TOP_RATED or
	 * TOP_DOWNLOADED. Any other subcategory is ignored.
	 */
	private void setFakeLikes(Long id, boolean isLiked ,WallpaperSubcategory subcategory){
		List<WallPaper> wallpapers = null;
		switch (subcategory) {
			case NEW:
				wallpapers = allWalls;
				break;
			case TOP_RATED:
				wallpapers = allWalls2;
				break;
			case TOP_DOWNLOADED:
				wallpapers = allWalls3;
				break;
			default:
				return;
		}

		// Does not stop at the first match, so repeated entries with the same id are all updated.
		for (int i = 0; i < wallpapers.size(); i++) {
			if (wallpapers.get(i).getId().equals(id)) {
				wallpapers.get(i).setTempLiked(isLiked);
			}
		}
	}
	
	
	
	
	
	/**
	 * Called by MainActivity with one new page for each tab. It ends any loading, leaves favorites
	 * and editors' choice, and appends the page to the static lists and to each grid that exists.
	 */
	public void notifyNewDataDelivered(List<WallPaper> newWallpapers, List<WallPaper> topRated,
			List<WallPaper> topDownloaded) {
		Logger.i("notifyNewDataDelivered");
		isLoading = false;
		mPager.setPagingEnabled(true);
		my_likes_opened = false;
		editors_choice_opened = false;
		if (allWalls == null) {
			allWalls = new ArrayList<WallPaper>();
		}
		allWalls.addAll(newWallpapers);
		if (allWalls2 == null) {
			allWalls2 = new ArrayList<WallPaper>();
		}
		allWalls2.addAll(topRated);
		if (allWalls3 == null) {
			allWalls3 = new ArrayList<WallPaper>();
		}
		allWalls3.addAll(topDownloaded);
		// An empty page for a tab stops further loading for that tab until clearData resets it.
		hasMoreToLoad[0] = newWallpapers.size() > 0;
		hasMoreToLoad[1] = topRated.size() > 0;
		hasMoreToLoad[2] = topDownloaded.size() > 0;
			// The grids that exist get only the new items. A grid built later copies the full
			// static list through updateWallpapers.
			if (gvpa1 != null) {
				gvpa1.addData(newWallpapers);			
			}
			if (gvpa2 != null) {
				gvpa2.addData(topRated);			
			}
			if (gvpa3 != null) {
				gvpa3.addData(topDownloaded);			
			}
		
		// A delivery always returns to three pages with swiping enabled.
		enableOneTabMode(false);
	}


	/**
	 * Resets the three category sources before a new load; the search flag at index 3 is left
	 * unchanged.
	 */
	public void clearData() {

		Logger.i("clearData");

		// hasMoreToLoad.length - 1 is 3, so indices 0 to 2 are set.
		for(int i = 0; i < hasMoreToLoad.length - 1; i++) {
			hasMoreToLoad[i] = true;
		}

		if (allWalls != null) {
			allWalls.clear();
		}
		if (allWalls2 != null) {
			allWalls2.clear();
		}
		if (allWalls3 != null) {
			allWalls3.clear();
		}

		// Each grid is scrolled to the top before its adapter is emptied.
		if (gv != null && gv.getAdapter() != null) {
			gv.scrollToPosition(0);
			((RecyclerViewAdapter) gv.getAdapter()).clearData();
		}

		if (gv2 != null && gv2.getAdapter() != null) {
			gv2.scrollToPosition(0);
			((RecyclerViewAdapter) gv2.getAdapter()).clearData();
		}
		
		if (gv3 != null && gv3.getAdapter() != null) {
			gv3.scrollToPosition(0);
			((RecyclerViewAdapter) gv3.getAdapter()).clearData();
		}
	}
	
	/**
	 * Makes the given list the source of the first grid and switches to single-page mode. The
	 * first grid is refilled only if it has been built; otherwise onPopTab1 fills it later.
	 */
	public void switchWallPapersToFavorites(ArrayList<WallPaper> walls) {
		favorites = walls;
		//notify parent about favourites (for drawer update)
		my_likes_opened = true;
		editors_choice_opened = false;
		((MainActivity) getActivity()).setMyLikesQuantity(favorites.size());
		// MainActivity is told the count first, then the pager collapses to one page.
		enableOneTabMode(my_likes_opened);

		if(gv != null) {
			gv.scrollToPosition(0);
			((RecyclerViewAdapter) gv.getAdapter()).clearData();
			updateWallpapers(WallpaperSubcategory.FAVORITES);
		}

	}

	/**
	 * Like switchWallPapersToFavorites, for the editors' choice list, without reporting a count.
	 */
	public void switchWallPapersToEditorsChoice(ArrayList<WallPaper> walls) {


		editorsChoiceWalls = walls;
		my_likes_opened = false;
		editors_choice_opened = true;
		enableOneTabMode(editors_choice_opened);

		if(gv != null) {
			gv.scrollToPosition(0);
			((RecyclerViewAdapter) gv.getAdapter()).clearData();
			updateWallpapers(WallpaperSubcategory.EDITORS_CHOICE);
		}


	}
	
	/**
	 * Page 1, or the first delivery after a view rebuild, replaces the results. Later pages
	 * append: 20 results on page 2 added to 20 give 40. The first grid is then emptied and
	 * refilled with the whole list.
	 */
	public void switchWallPapersToSearchResult(ArrayList<WallPaper> walls) {

		if(searchWalls != null && currentSearchPage > 1 && !afterRotate) {
			searchWalls.addAll(walls);
		} else {
			afterRotate = false;
			searchWalls = walls;
		}


		// Scrolls back only for a new search. Later pages keep the position, although the grid is
		// refilled.
		if(gv != null) {
			if(currentSearchPage == 1) {
				gv.scrollToPosition(0);
			}
			((RecyclerViewAdapter) gv.getAdapter()).clearData();
			updateWallpapers(WallpaperSubcategory.SEARCH);
		}


	}

	/**
	 * Appends the list for the subcategory to its grid, if the grid exists. Favorites, editors'
	 * choice and search all go to the first grid, and a null list appends nothing.
	 */
	private void updateWallpapers(WallpaperSubcategory subcategory) {
		switch (subcategory) {
			case NEW:
				if(gvpa1 != null) {
					gvpa1.addData(allWalls == null ? new ArrayList<WallPaper>() : allWalls);
				}
				break;
			case TOP_RATED:
				if(gvpa2 != null) {
					gvpa2.addData(allWalls2 == null ? new ArrayList<WallPaper>() : allWalls2);
				}
				break;
			case TOP_DOWNLOADED:
				if(gvpa3 != null) {
					gvpa3.addData(allWalls3 == null ? new ArrayList<WallPaper>() : allWalls3);
				}
				break;
			case FAVORITES:
				if(gvpa1 != null) {
					gvpa1.addData(favorites == null ? new ArrayList<WallPaper>() : favorites);
				}
				break;
			case EDITORS_CHOICE:
				if(gvpa1 != null) {
					gvpa1.addData(editorsChoiceWalls == null ? new ArrayList<WallPaper>() : editorsChoiceWalls);
				}
				break;
			case SEARCH:
				if(gvpa1 != null) {
					gvpa1.addData(searchWalls == null ? new ArrayList<WallPaper>() : searchWalls);
					// Scrolls to the top for page 1 only. gv is used here, assuming the first grid
					// exists whenever gvpa1 does.
					if(currentSearchPage == 1) {
						gv.scrollToPosition(0);
					}
				}
				break;
		}
	}

    /**
     * One-tab mode collapses the pager to a single page and turns swiping off. Leaving it restores
     * three pages and swiping.
     */
    private void enableOneTabMode(boolean enable) {
		if(enable){
			((VideoPagerAdapter)mPager.getAdapter()).hideSecondAndThird();
		} else {
			((VideoPagerAdapter)mPager.getAdapter()).showSecondAndThird();
		}

		// Swiping is disabled exactly while the pager is in single-page mode.
		mPager.setPagingEnabled(!enable);
		toggleLiveWallpaperButton(); // the mode may have changed

	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	/**
	 * Stores the choice as well as applying it, so onCreateView can reapply it. Each view is
	 * checked for null, as this may run before the view exists.
	 */
	public void showViewPagerAndIndicator() {
		hidePager = false;
		if (loading_con != null) {
			loading_con.setVisibility(View.GONE);
		}
		if (mPager != null) {
			mPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The loading container takes the pager's place. The pager is made INVISIBLE, so it keeps its
	 * layout.
	 */
	public void hideViewPagerAndIndicator() {
		hidePager = true;
		if (loading_con != null) {
			loading_con.setVisibility(View.VISIBLE);
		}
		if (mPager != null) {
			mPager.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Draws a temporary heart over the tapped icon in the root frame and removes it when its
	 * animation ends.
	 */
	private void generateHeartAnimation(int[] coords, boolean liked) {


		int heart_size = getResources().getDimensionPixelSize(R.dimen.heart_size);

		// Measured once, when both bars have a size. If the result is still 0 it is measured again
		// next time.
		if(y_top_offset == 0) {
			int indicator_height = ((TitlePageIndicator) mIndicator).getHeight();
			y_top_offset = indicator_height + ((AppCompatActivity)getActivity()).getSupportActionBar().getHeight();
		}

		int real_X = coords[0];
		// Converts the icon's window position into a margin in the frame below the indicator and
		// the action bar, moved down by half a heart.
		int real_Y = coords[1] - y_top_offset + heart_size/2;

		final ImageView animation_heart = new ImageView(getActivity());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(heart_size, heart_size);
		params.setMargins(real_X, real_Y, 0, 0);

		animation_heart.setImageResource(liked ? R.drawable.ic_heart_r_f : R.drawable.ic_heart_w_f);
		animation_heart.setLayoutParams(params);
		// The heart is a new view for each tap, so quick repeated taps each animate their own
		// heart.
		main_frame.addView(animation_heart);


		//now let the show begin
		Animation heart_fade = AnimationUtils.loadAnimation(getActivity(), R.anim.heart_anim);

		heart_fade.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(main_frame != null) {
					// Removal is posted, so it happens after the animation callback returns.
					main_frame.post(new Runnable() {
						@Override
						public void run() {
							main_frame.removeView(animation_heart);
						}
					});
				}
			}
		});

		animation_heart.startAnimation(heart_fade);

	}

	/**
	 * Does nothing until onCreateView has found the bar. onCreateView reapplies the state from
	 * MainActivity.
	 */
	public void setProgressBarVisible(boolean isVisible){
		if(smoothProgressBar!=null){
			if(isVisible)
				smoothProgressBar.setVisibility(View.VISIBLE);
			else
				smoothProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always set, so the next onCreateView with a saved state treats it as a rebuild and
		// replaces the search results once.
		outState.putBoolean("after_rotate", true);
	}
}

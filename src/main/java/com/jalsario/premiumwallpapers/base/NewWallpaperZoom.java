/*
 * Full-screen pager over a list of wallpapers that, when opened from the grid, is the list
 * OurApplication holds, so pages appended here grow that list too. Selecting a page runs showPage,
 * which redraws the like icon and the tag chips and may call loadNextPage; pageLoaded then records
 * the page and lets the adapter take the new size. A like toggle only sets a temporary like on the
 * wallpaper and records it in two maps, and finish compares those records with the final state to
 * build the grid's result. Download, share and set as wallpaper all act on the pager's current
 * item.
 */
package com.jalsario.premiumwallpapers.base;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.jalsario.premiumwallpapers.MainActivity;
import com.jalsario.premiumwallpapers.MessiWallpaperFragment;
import com.jalsario.premiumwallpapers.OurApplication;
import com.jalsario.premiumwallpapers.R;
import com.jalsario.premiumwallpapers.async.DownloadImageForSharingAsyncTask;
import com.jalsario.premiumwallpapers.async.LoadListByUrlAsyncTask;
import com.jalsario.premiumwallpapers.async.NewAsyncWallpaperGetterSetter;
import com.jalsario.premiumwallpapers.cropresize.CropResizeActivity;
import com.jalsario.premiumwallpapers.util.MyImageViewTouch;
import com.jalsario.premiumwallpapers.util.MyViewPager;
import com.jalsario.premiumwallpapers.util.ServerConfig;
import com.jalsario.premiumwallpapers.util.TaskHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.json.JSONArray;

/**
 * The wallpaper screen. Opened from the grid, it pages through OurApplication's current list from
 * its current index, and loads the list's next page as the user nears its end. Opened from the
 * widget (a String "id" and the page "url"), it shows that one wallpaper. Like, the tags, download,
 * share and set as wallpaper act on the wallpaper shown; the grid gets the result on close.
 */
public class NewWallpaperZoom extends AppCompatActivity implements View.OnClickListener {

    /**
     * Authority given to FileProvider.getUriForFile when sharing; that call throws
     * IllegalArgumentException if no provider with this authority covers the file.
     */
    private static final String FILE_PROVIDER = "com.jalsario.premiumwallpapers.files";

    private List<WallPaper> walls;
    private MyViewPager pager;
    private ZoomAdapter adapter;
    private View actions;
    private ImageButton likeButton;
    private ViewGroup tagsView;

    private boolean fromGrid;
    private int category, subCategory, currentPage;
    /**
     * loading keeps a second page request from starting while one is pending; asyncGoing blocks a
     * second download until setAsyncGoing clears it.
     */
    private boolean hasMoreToLoad, loading, asyncGoing;
    private String searchTag, pickedTag;

    // like state of each toggled wallpaper before its first toggle; the toggled, last one last
    private final Map<Long, Boolean> likesBefore = new HashMap<>();
    /**
     * Removing an id before putting it moves that id to the end, so iteration follows the order of
     * each wallpaper's latest toggle.
     */
    private final Map<Long, WallPaper> toggled = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_zoom);

        Intent intent = getIntent();
        // Whether the grid's category extra is present decides the mode; every grid-only field
        // below is read only in that case.
        fromGrid = intent.hasExtra(MessiWallpaperFragment.CURRENT_CATEGORY);
        int index = 0;
        if (fromGrid) {
            walls = OurApplication.getInstance().getCurrentWallpapers();
            index = OurApplication.getInstance().getCurrentWallpaperIndex();
            category = intent.getIntExtra(MessiWallpaperFragment.CURRENT_CATEGORY, 0);
            subCategory = intent.getIntExtra(MessiWallpaperFragment.CURRENT_SUB_CATEGORY, 0);
            currentPage = intent.getIntExtra(MessiWallpaperFragment.CURRENT_PAGE, 1);
            hasMoreToLoad = intent.getBooleanExtra(MessiWallpaperFragment.HAS_MORE_TO_LOAD, false);
            searchTag = intent.getStringExtra(MessiWallpaperFragment.SEARCH_TAG);
        } else {
            // the widget: its "url" is http://<url><file>, which fromUrlString turns into hd and med
            Long id = Long.valueOf(intent.getStringExtra("id"));
            WallPaper wall = WallPaper.fromUrlString(id, intent.getStringExtra("url"));
            // Liked state comes from the stored list of liked ids, since the widget passes none.
            wall.setLiked(Utils.getListOfWallPapersLiked(this).contains(id));
            walls = new ArrayList<>();
            walls.add(wall);
        }

        pager = (MyViewPager) findViewById(R.id.zoom_pager);
        actions = findViewById(R.id.zoom_actions);
        likeButton = (ImageButton) findViewById(R.id.zoom_like);
        tagsView = (ViewGroup) findViewById(R.id.zoom_tags);
        likeButton.setOnClickListener(this);
        findViewById(R.id.zoom_download).setOnClickListener(this);
        findViewById(R.id.zoom_share).setOnClickListener(this);
        findViewById(R.id.zoom_set).setOnClickListener(this);

        adapter = new ZoomAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // showPage is also called directly so the first page gets its like icon and tags even when
        // no page change is reported, as for index 0.
        pager.setCurrentItem(index, false);
        showPage(index);
    }

    private void showPage(int position) {
        WallPaper wall = walls.get(position);
        // category -2: an editors' choice tile that is not unlocked yet
        actions.setVisibility(wall.getCategory() == -2 ? View.GONE : View.VISIBLE);
        showLike(wall);
        // Chips are rebuilt for each page; each carries its tag text as the view tag, which
        // onClick's default branch reads back.
        tagsView.removeAllViews();
        if (wall.getTags() != null) {
            for (String tag : wall.getTags()) {
                TextView tagView = new TextView(this);
                tagView.setText(tag);
                tagView.setTextColor(Color.WHITE);
                tagView.setPadding(20, 12, 20, 12);
                tagView.setTag(tag);
                tagView.setOnClickListener(this);
                tagsView.addView(tagView);
            }
        }
        // the grid's own lists page; favourites and editors' choice come whole
        if (fromGrid && hasMoreToLoad && !loading && (searchTag != null || category >= 0)
                && position >= walls.size() - 3) {
            // Starts near the end: with 20 wallpapers, selecting position 17, 18 or 19 triggers a
            // load, and the loading flag keeps the later ones from sending a second request.
            loadNextPage();
        }
    }

    private void showLike(WallPaper wall) {
        likeButton.setImageResource(isLiked(wall) ? R.drawable.ic_heart_r_f : R.drawable.ic_heart_w_f);
    }

    private static boolean isLiked(WallPaper wall) {
        // A non-null temporary like, set by toggleLike, overrides the stored liked value.
        return wall.isTempLiked() != null ? wall.isTempLiked() : wall.isLiked();
    }

    /**
     * Appends the next page to the shared list: search pages here, category pages through
     * LoadListByUrlAsyncTask, which appends to the grid's lists (the shared list among them).
     */
    private void loadNextPage() {
        // Set before the request is sent, so pages selected while it is pending do not start
        // another.
        loading = true;
        // currentPage advances only in pageLoaded, and does so on failure as well.
        final int page = currentPage + 1;
        ServerConfig config = OurApplication.getInstance().getServerConfig();
        if (searchTag != null) {
            // The tag is URI-encoded, since it may contain spaces or other characters that are not
            // allowed in a url.
            String url = config.getSearchByTagUrl(Uri.encode(searchTag), page);
            OurApplication.getInstance().addToRequestQueue(new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The size before the page is kept to tell whether anything was
                            // actually added.
                            int before = walls.size();
                            for (int i = 0; i < response.length(); i++) {
                                // Entries that fromJsonObject turns into null are skipped.
                                WallPaper wall = WallPaper.fromJsonObject(response.optJSONObject(i));
                                if (wall != null) {
                                    walls.add(wall);
                                }
                            }
                            // More pages are expected only if at least one entry was added: ten
                            // entries that all parse to null give false.
                            pageLoaded(page, walls.size() > before);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request ends paging for the rest of this screen, since
                            // hasMoreToLoad becomes false.
                            pageLoaded(page, false);
                        }
                    }));
        } else {
            // Category 0 uses the all-categories url; any other category uses its own.
            String url = category == 0 ? config.getAllCategoriesUrl(page)
                    : config.getOneCategoryUrl(category, page);
            TaskHelper.execute(new LoadListByUrlAsyncTask(category, this, page) {
                @Override
                public void onPostExecute() {
                    // The has-more flag is read from the task's array at this screen's subCategory
                    // index.
                    pageLoaded(page, getIsHasMore()[subCategory]);
                }
            }, url);
        }
    }

    /** An empty page ends the list. */
    private void pageLoaded(int page, boolean hasMore) {
        currentPage = page;
        hasMoreToLoad = hasMore;
        loading = false;
        // The pager's count catches up with the grown list only here.
        adapter.refresh();
    }

    @Override
    public void onClick(View v) {
        // Every button acts on the wallpaper at the pager's current item.
        WallPaper wall = walls.get(pager.getCurrentItem());
        switch (v.getId()) {
            case R.id.zoom_like:
                toggleLike(wall);
                break;
            case R.id.zoom_download:
                // Taps while a download is running are ignored.
                if (!asyncGoing) {
                    asyncGoing = true;
                    TaskHelper.execute(new NewAsyncWallpaperGetterSetter(this, wall.getId()),
                            wall.getUrl(), String.valueOf(wall.getId()));
                }
                break;
            case R.id.zoom_share:
                TaskHelper.execute(new DownloadImageForSharingAsyncTask(this), wall.getUrl());
                break;
            case R.id.zoom_set:
                // The id is narrowed to an int for the crop screen's extra.
                startActivity(new Intent(this, CropResizeActivity.class)
                        .putExtra("id", wall.getId().intValue()).putExtra("url", wall.getUrl()));
                break;
            default:
                // a tag: the grid searches it
                pickedTag = (String) v.getTag();
                // With pickedTag set, finish returns RESULT_OK with the tag.
                finish();
        }
    }

    private void toggleLike(WallPaper wall) {
        boolean liked = isLiked(wall);
        // Only the state before the first toggle is kept, so a wallpaper toggled twice ends equal
        // to it and is not reported.
        if (!likesBefore.containsKey(wall.getId())) {
            likesBefore.put(wall.getId(), liked);
        }
        toggled.remove(wall.getId());
        toggled.put(wall.getId(), wall);
        // Only the temporary like changes here; the stored liked value is left as it is.
        wall.setTempLiked(!liked);
        showLike(wall);
        // The request runs on every toggle, including a toggle that undoes an earlier one.
        TaskHelper.execute(new MainActivity.AsyncLike(this, wall.getId(), Utils.getSlugFromUrl(wall.getUrl())));
    }

    /**
     * Tells the grid where the user is: the position and page always, a picked tag as RESULT_OK,
     * else changed likes as LIKE_CHANGED.
     */
    @Override
    public void finish() {
        // In widget mode no result is set.
        if (fromGrid) {
            Intent data = new Intent();
            data.putExtra(MessiWallpaperFragment.POSITION, pager.getCurrentItem());
            data.putExtra(MessiWallpaperFragment.CURRENT_PAGE, currentPage);
            int resultCode = RESULT_CANCELED;
            List<WallPaper> changed = new ArrayList<>();
            for (WallPaper wall : toggled.values()) {
                // A wallpaper liked at first and toggled twice is liked again, equal to its first
                // state, and is left out.
                if (isLiked(wall) != likesBefore.get(wall.getId())) {
                    changed.add(wall);
                }
            }
            // A picked tag takes precedence: like changes are not reported in that case.
            if (pickedTag != null) {
                resultCode = RESULT_OK;
                data.putExtra(MessiWallpaperFragment.SEARCH_TAG, pickedTag);
            } else if (!changed.isEmpty()) {
                resultCode = MessiWallpaperFragment.LIKE_CHANGED;
                long[] ids = new long[changed.size()];
                boolean[] values = new boolean[changed.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = changed.get(i).getId();
                    values[i] = isLiked(changed.get(i));
                }
                // Because of the toggle order, the last changed wallpaper is the most recently
                // toggled one that changed.
                WallPaper last = changed.get(ids.length - 1);
                // The single id, slug and isLiked extras describe only that last wallpaper; the
                // two arrays cover every changed one in the same order.
                data.putExtra("id", ids[ids.length - 1]);
                data.putExtra("slug", Utils.getSlugFromUrl(last.getUrl()));
                data.putExtra("isLiked", values[ids.length - 1]);
                data.putExtra(MessiWallpaperFragment.CHANGED_LIKES_WALLPAPER_IDS, ids);
                data.putExtra(MessiWallpaperFragment.CHANGED_LIKES_WALLPAPER_LIKE_VALUES, values);
            }
            setResult(resultCode, data);
        }
        super.finish();
    }

    /** Sends the image that DownloadImageForSharingAsyncTask saved. */
    public void imageForSharingDownloaded(File file) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        // A content uri plus the read grant lets the receiving app open the file.
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, FILE_PROVIDER, file));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_using)));
    }

    public void setAsyncGoing(boolean asyncGoing) {
        this.asyncGoing = asyncGoing;
    }

    public void downloadWallSuccess() {
        Toast.makeText(this, R.string.download_success, Toast.LENGTH_SHORT).show();
    }

    private class ZoomAdapter extends PagerAdapter {
        // follows the list only on refresh, as ViewPager requires
        private int count = walls.size();

        void refresh() {
            // The count is taken from the list only here, as loaded pages arrive.
            count = walls.size();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own image view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new zoomable view for each page, removed again in destroyItem.
            MyImageViewTouch image = new MyImageViewTouch(NewWallpaperZoom.this, null);
            image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // Pages show the medium-size image, not the HD one.
            Picasso.with(NewWallpaperZoom.this).load(walls.get(position).getMedUrl()).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

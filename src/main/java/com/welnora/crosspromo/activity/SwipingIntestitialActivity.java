/*
 * Presents the cross-promotion list from CrossPromo.GetSimpleList as swipeable ad pages with a tab
 * indicator, and fades the content in after each resume. One local copy of the list is shared by
 * the adapter and the page-change listener, so a position means the same item in both. The page
 * current when it is built reports an impression from instantiateItem, and each later page reports
 * one from onPageSelected. Tapping a page reports a click through CrossPromo.TrackClick, and the
 * quit icon finishes the activity.
 */
package com.welnora.crosspromo.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnora.crosspromo.CrossPromo;
import com.welnora.crosspromo.R;
import com.welnora.crosspromo.SimpleAdItem;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

public class SwipingIntestitialActivity extends Activity {
    /**
     * Screen size in pixels, read once in onCreate and used only to cap the pager width.
     */
    int width;
    int height;
    private View contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        setContentView(R.layout.swiping_ads_activity);

        contentLayout = findViewById(R.id.contentLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Content starts fully transparent so the fade in onResume can reveal it.
        ViewCompat.setAlpha(contentLayout, 0);

        // The adapter and the listener below both index this copy, not the CrossPromo list itself.
        final ArrayList<SimpleAdItem> tmpList = new ArrayList<>();
        tmpList.addAll(CrossPromo.GetSimpleList());
        // Keeps every page alive, so instantiateItem runs once per item rather than again on each
        // revisit.
        viewPager.setOffscreenPageLimit(tmpList.size());
        viewPager.setAdapter(new MyPagerAdapter(this, tmpList));

        SmartTabLayout tabLayout = (SmartTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports every page the user moves to; the first page shown is reported from
                // instantiateItem instead.
                CrossPromo.TrackImpression(tmpList.get(position).getId(), tmpList.get(position).getBigImageUrl());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Caps the pager at the shorter screen side; on a 1920x1080 landscape screen its width
        // becomes 1080, so pages stay square-ish.
        viewPager.getLayoutParams().width = Math.min(width, height);

        findViewById(R.id.quitIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits 500 ms and then animates alpha to 1 over 1000 ms; on a later resume alpha is
        // already 1, so nothing visibly changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewCompat.animate(contentLayout).alpha(1).setDuration(1000).start();
            }
        }, 500);
    }


    /**
     * Builds one inflated ad page per list position and uses that view itself as the page key.
     */
    private class MyPagerAdapter extends PagerAdapter {
        ArrayList<SimpleAdItem> list;
        private LayoutInflater layoutInflater;
        private Context context;

        public MyPagerAdapter(Context context, ArrayList<SimpleAdItem> list) {
            this.list = list;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the same view it adds to the container.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent; the layout params come from the ViewPager when the view
            // is added below.
            View adView = layoutInflater.inflate(R.layout.native_ad_type_standart, null);
            final SimpleAdItem item = list.get(position);
            ImageView appIcon = (ImageView) adView.findViewById(R.id.appIcon);
            ImageView bigPromo = (ImageView) adView.findViewById(R.id.bigPromo);
            TextView appName = (TextView) adView.findViewById(R.id.appName);
            RatingBar ratingBar = (RatingBar) adView.findViewById(R.id.ratingBar);
            TextView label = (TextView) adView.findViewById(R.id.label);
            // A non-clickable button does not consume taps, so they reach the click listener set
            // on adView.
            adView.findViewById(R.id.installButton).setClickable(false);

            appName.setTextColor(Color.parseColor("#7D7D7D"));
            label.setTextColor(Color.parseColor("#7D7D7D"));

            Glide.with(context).load(item.getBigImageUrl()).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    fitCenter().into(bigPromo);

            // Only the page shown is reported; the others are reported when selected.
            if (position == ((ViewPager) container).getCurrentItem())
                CrossPromo.TrackImpression(item.getId(), item.getBigImageUrl());

            label.setText(item.getStandartLabel());

            Glide.with(context).load(item.getAppIconUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(appIcon);
            // Every item shows the same fixed 4.3 rating, and the 0.1 step lets the bar draw that
            // fraction.
            ratingBar.setRating(4.3f);

            ratingBar.setStepSize(0.1f);
            try {
                // The three layers are tinted separately: index 2 gold, and indices 1 and 0 light
                // grey.
                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(Color.parseColor("#ffc500"), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(1).setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(0).setColorFilter(Color.parseColor("#EEEEEE"), PorterDuff.Mode.SRC_ATOP);
            } catch (ClassCastException e) {
                // If the drawable is not a layer drawable just tint the whole thing.
                DrawableCompat.setTint(ratingBar.getProgressDrawable(), getResources().getColor(R.color.gplus_color_1));
            }

            appName.setText(item.getAdName());

            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are reported together with the big image URL, which matches the URL
                    // sent with this page's impression.
                    CrossPromo.TrackClick(item, item.getBigImageUrl());
                }
            });

            // The page must be added here and returned, because destroyItem removes the same
            // object.
            container.addView(adView);
            return adView;
        }
    }
}

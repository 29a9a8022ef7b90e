/*
 * ImageView banner whose height the user drags between 0 and bannerHeight, while an up panel and a
 * down panel animate opposite to it. setSlidingView registers a handle, the up panel and the down
 * panel, and all of them share one touch listener that resizes this banner and snaps it open or
 * shut on release. Expanding reports an impression for adItem, so setAdItem must come before any
 * expansion. Collapsing restarts an ExpandTimingTask that reopens the banner after 30 seconds if
 * it is still at height 0. Expand and Collapse are static height animations that work on any view.
 */
package com.welnora.crosspromo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnora.crosspromo.CrossPromo;
import com.welnora.crosspromo.SimpleAdItem;

import java.lang.reflect.Field;

public class SlidingBanner extends ImageView {

    /**
     * Fully open height, taken from CrossPromo at construction; drags are clamped to
     * 0..bannerHeight.
     */
    private int bannerHeight;

    /**
     * Raw screen y and banner height recorded at ACTION_DOWN, which ACTION_MOVE and ACTION_UP
     * measure against.
     */
    private int Y0;
    /**
     * A value of -1 means unset; when passed to Expand as the target, it makes the panel grow to
     * its measured natural height.
     */
    private int upPanelHeight = -1;
    private int downPanelHeight = -1;
    private int currentHeight;

    /**
     * Set only by showSlidingView; until then expand(), and therefore the timed reopen, does
     * nothing.
     */
    private boolean isActive = false;
    private View slidingView;
    private View upView;
    private View downView;

    private SimpleAdItem adItem;
    private ExpandTimingTask expandTimingTask;

    public void setAdItem(SimpleAdItem adItem) {
        this.adItem = adItem;
        Glide.with(getContext()).load(adItem.getBannerImageUrl())
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The click listener is attached only once the bitmap has arrived, so taps
                        // before that report nothing.
                        setImageBitmap(resource);
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrossPromo.TrackClick(SlidingBanner.this.adItem, SlidingBanner.this.adItem.getBannerImageUrl());
                            }
                        });
                    }
                });
    }

    public SlidingBanner(Context context) {
        super(context);
        init();
    }

    public SlidingBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlidingBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The context must be an Activity, both here and in calculatePadding.
        bannerHeight = CrossPromo.GetBannerHeight((Activity) getContext());
        try {
            // Sets ImageView's private crop-to-padding flag so the center-cropped bitmap stays
            // inside the side padding; if that fails, the stack trace is printed and construction
            // continues.
            Field field = ImageView.class.getDeclaredField("mCropToPadding");
            field.setAccessible(true);
            field.set(this, true);
        } catch (Exception e) {

            e.printStackTrace();
        }
        setScaleType(ScaleType.CENTER_CROP);
        calculatePadding();
        expandTimingTask = new ExpandTimingTask(this);
    }

    public void expand() {
        if (isActive) {
            Expand(this, bannerHeight);
            showViewOnExpand();
        }
    }

    public void showSlidingView() {
        if (slidingView != null) {
            isActive = true;
            // Animates the handle to 10 px, and the duration is derived from the height change.
            Expand(slidingView, 10);
            showViewOnCollapse();
        }
    }

    public void setSlidingUpPanelHeight(int height) {
        upPanelHeight = height;
    }

    public void setSlidingDownPanelHeight(int height) {
        downPanelHeight = height;
    }

    public void setSlidingView(View... v) {
        // Needs at least three views in this order: handle, up panel and down panel. Any extra
        // views also get the drag listener.
        slidingView = v[0];
        upView = v[1];
        downView = v[2];
        downView.bringToFront();
        for (View slider : v)
            slider.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Raw screen y is used so the delta stays correct while the touched view
                    // itself moves or resizes.
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            Y0 = Y;
                            currentHeight = getLayoutParams().height;
                            break;
                        case MotionEvent.ACTION_UP:
                            int height = getLayoutParams().height;
                            // A release after an upward drag opens the banner and one after a
                            // downward drag closes it. A tap with no movement toggles only from
                            // fully closed or fully open; any in-between height is left as it is.
                            if (Y - Y0 < 0) {
                                Expand(SlidingBanner.this, bannerHeight, 200, 0);
                                showViewOnExpand();
                            } else if (Y - Y0 > 0) {
                                Collapse(SlidingBanner.this, 200, 0);
                                showViewOnCollapse();
                            } else if (height == 0) {
                                Expand(SlidingBanner.this, bannerHeight, 200, 0);
                                showViewOnExpand();
                            } else if (height == bannerHeight) {
                                Collapse(SlidingBanner.this, 200, 0);
                                showViewOnCollapse();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Height follows the finger. For example, with 100 px at touch down
                            // and the finger 40 px higher (Y − Y0 = −40), the height becomes 140
                            // and is clamped to bannerHeight or 0 at the ends.
                            final int expandHeight = currentHeight - (Y - Y0);
                            if (expandHeight >= bannerHeight && Y - Y0 < 0) {
                                getLayoutParams().height = bannerHeight;
                            } else if (expandHeight <= 0 && Y - Y0 > 0) {
                                getLayoutParams().height = 0;
                            } else
                                getLayoutParams().height = expandHeight;
                            break;
                    }
                    view.requestLayout();
                    // Consuming every event keeps the MOVE and UP events coming to this listener.
                    return true;
                }
            });
    }

    private void showViewOnExpand() {
        Collapse(upView, 50, 0);
        // The down panel starts growing 50 ms in, after the up panel's 50 ms collapse.
        Expand(downView, downPanelHeight, 50, 50);
        CrossPromo.TrackImpression(adItem.getId(), adItem.getBannerImageUrl());
    }

    private void showViewOnCollapse() {
        // Cancels the pending reopen so that at most one timer runs. An AsyncTask cannot execute
        // twice, so a new one is built. The thread pool keeps the 30-second sleep from blocking
        // serial AsyncTasks.
        expandTimingTask.cancel(true);
        expandTimingTask = new ExpandTimingTask(this);
        expandTimingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // If the banner is taller than the up panel, the down panel is animated shut; otherwise it
        // is zeroed at once.
        if (upPanelHeight < getLayoutParams().height)
            Collapse(downView, 50, 0);
        else downView.getLayoutParams().height = 0;
        Expand(upView, upPanelHeight, 50, 50);
    }

    public static void Expand(View v, int targetHeight) {
        Expand(v, targetHeight, -1, 0);
    }

    public static void Collapse(View v) {
        Collapse(v, -1, 0);
    }

    public static void Expand(final View v, int targetHeight, int duration, int offset) {
        if (v == null)
            return;
        // Measures with the current width exactly and the height unconstrained, so
        // getMeasuredHeight gives the natural height used when targetHeight is -1.
        v.measure(MeasureSpec.makeMeasureSpec(v.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        final int newHeight = targetHeight == -1 ? v.getMeasuredHeight() : targetHeight;
        final int currentHeight = v.getLayoutParams().height;
        v.getLayoutParams().height = currentHeight + 1;
        final int deltaHeight = newHeight - currentHeight;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame uses the exact delta so that integer truncation cannot leave the
                // view a pixel short.
                int offsetHeight = interpolatedTime == 1 ? deltaHeight : (int) (deltaHeight * interpolatedTime);
                v.getLayoutParams().height = currentHeight + offsetHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The default duration is 2 ms per dp of change; for example, 300 px at density 2 is 150
        // dp, giving 300 ms.
        animation.setDuration(duration == -1 ? (int) (deltaHeight / v.getContext().getResources().getDisplayMetrics().density) * 2 : duration);
        animation.setStartOffset(offset);
        v.startAnimation(animation);
    }

    public static void Collapse(final View v, int duration, int offset) {
        if (v == null)
            return;
        // Starts from the measured height, not the layout param, and always ends at exactly 0.
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = 0;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The default duration is 1 ms per dp of the starting height.
        animation.setDuration(duration == -1 ? (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) : duration);
        animation.setStartOffset(offset);
        v.startAnimation(animation);
    }

    private void calculatePadding() {
        int left = 0, right = 0;
        if (!CrossPromo.IsPortraitOrientation((Activity) getContext())) {
            // In landscape, each side is padded by half the difference between width and height;
            // on 1920x1080 that is 420 px each, leaving 1080 px for the image. In portrait the
            // padding is 0.
            left = (int) Math.abs(((CrossPromo.GetCurrentWidth((Activity) getContext()) - CrossPromo.GetCurrentHeight((Activity) getContext())) / 2f));
            right = left;
        }
        setPadding(left, 0, right, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the side padding when rotation changes which side is longer.
        calculatePadding();
    }

    public void setBackgroundColorFromBitmap(Bitmap resource) {
        new CalculateColorTask().execute(resource);
    }

    class CalculateColorTask extends AsyncTask<Bitmap, Void, Integer> {
        @Override
        protected Integer doInBackground(Bitmap... params) {
            // Averages each channel over every pixel. Long sums hold 255 × pixel count without
            // overflow. An empty bitmap divides by zero, and the caught exception gives black.
            try {
                Bitmap bitmap = params[0];
                long red = 0;
                long green = 0;
                long blue = 0;
                long pixelCount = 0;
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        int c = bitmap.getPixel(x, y);
                        pixelCount++;
                        red += Color.red(c);
                        green += Color.green(c);
                        blue += Color.blue(c);
                    }
                }
                return Color.rgb((int) (red / pixelCount),
                        (int) (green / pixelCount),
                        (int) (blue / pixelCount));
            } catch (Throwable e) {
                return Color.parseColor("#000000");
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            // Runs on the UI thread, so the banner's background can be set directly.
            setBackgroundColor(result);
        }
    }

    static class ExpandTimingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Delay in seconds before a collapsed banner reopens by itself.
         */
        private static final int DELAY = 30;
        private SlidingBanner slidingBanner;

        public ExpandTimingTask(SlidingBanner slidingBanner) {
            this.slidingBanner = slidingBanner;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // cancel(true) interrupts this sleep; a cancelled task's onPostExecute is not
                // called, so the reopen is skipped.
                Thread.sleep(DELAY * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Reopens only if the user left the banner fully closed. Any failure here is
                // swallowed.
                if (slidingBanner.getLayoutParams().height == 0)
                    slidingBanner.expand();
            } catch (Throwable ignored) {
            }
        }
    }
}

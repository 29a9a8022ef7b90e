/*
 * Live wallpaper service. Outside preview, each draw only schedules WallServiceScheduler to change
 * the wallpaper. In preview, the engine paints a chosen bitmap and repaints every five seconds
 * while visible. Repaints use a handler runnable that is cancelled when the wallpaper is hidden,
 * its surface is destroyed or the engine is destroyed. The engine picks its online chooser once,
 * from the category in the default shared preferences.
 */
package com.jalsario.premiumwallpapers.livewallpaper;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

public class LiveWallpaperScheduler extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        WallpaperSettings liveSettings = new AutoWallpaperSettings(preferences);
        return new SchedulerEngine(this, liveSettings);
    }

    private class SchedulerEngine extends Engine {

        private final ContextWrapper contextWrapper;
        private final Handler mHandler = new Handler();
        private final WallpaperAbstractChooser chooser;
        private final Runnable drawRunner = new Runnable() {
            public void run() {
                draw();
            }
        };
        private Bitmap image;
        /**
         * Delay in milliseconds between preview repaints.
         */
        private int speed = 5000;
        /**
         * Checked after each preview draw to decide whether to post the next one.
         */
        private boolean mVisible = false;

        public SchedulerEngine(ContextWrapper context, WallpaperSettings settings) {
            this.contextWrapper = context;
            // The liked category uses WallpaperOnLineChooser, and any other category uses
            // WallpaperNewOnLineChooser.
            if (WallpaperSettings.categoryLike.equals(settings.category()))
                this.chooser = new WallpaperOnLineChooser(contextWrapper, settings);
            else
                this.chooser = new WallpaperNewOnLineChooser(contextWrapper, settings, null);
        }

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                // Draws at once on becoming visible, which also restarts the preview repaint
                // cycle.
                draw();
            } else {
                mHandler.removeCallbacks(drawRunner);
            }
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            draw();
        }

        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(drawRunner);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mVisible = false;
            mHandler.removeCallbacks(drawRunner);
        }

        // Outside the preview the wallpaper is changed by the scheduled service
        private void draw() {
            // No canvas is locked and no repaint is posted here, so outside preview the handler
            // loop never runs.
            if (!isPreview()) {
                WallServiceScheduler.scheduleService(contextWrapper);
            } else {
                final SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;
                // Falls back to the chooser's default bitmap when there is no initial one.
                image = chooser.getInitialWallpaperBitmap();
                if (image == null)
                    image = chooser.getDefaultBitmap();
                try {
                    c = holder.lockCanvas();
                    // Rescaling sits inside the try, so its failures are logged like drawing
                    // failures.
                    image = chooser.rescaledBitmap(image);
                    if (image != null) {
                        c.drawBitmap(image, 0, 0, null);
                    }
                } catch (Exception e) {
                    Log.e("live", "error on wallpaper set up:" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Posts only a canvas that was actually locked.
                    if (c != null)
                        holder.unlockCanvasAndPost(c);
                }
                // Removing first keeps at most one pending runnable, even when draw is called from
                // several callbacks.
                mHandler.removeCallbacks(drawRunner);
                if (mVisible) {
                    mHandler.postDelayed(drawRunner, speed);
                }
            }
        }
    }
}

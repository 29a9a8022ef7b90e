/*
 * Builds its report from the live activity: the action bar title, each pager tab's item count and
 * first ids, the sliding menu state, the banner, the next started activity and any dialog. It then
 * draws the decor view into a bitmap for the PNG.
 */
package com.jalsario.premiumwallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in servers, then the app as Android launches it,
 * runs the main looper until the first page has arrived or 30 s have passed, prints what the main
 * screen shows and writes target/start/main-screen.png. A launcher, not a test: the test run leaves
 * it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.startStandIns();
        final MainActivity activity = App.launch(null).get();
        boolean arrived = App.waitUntil(() -> !App.tab(activity, 0).isEmpty(), 30_000);
        // A condition that is never true simply keeps the looper running for the full 1.5 s.
        App.waitUntil(() -> false, 1_500); // thumbnails and the first-start menu

        StringBuilder out = new StringBuilder("\n== " + (arrived ? "first page arrived" : "no page within 30 s") + "\n");
        out.append("title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mPager);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++)
            out.append("tab ").append(tab).append(" \"").append(pager.getAdapter().getPageTitle(tab)).append("\": ")
                    .append(App.tab(activity, tab).size()).append(" items, first ids ")
                    .append(App.ids(App.tab(activity, tab)).subList(0, Math.min(5, App.tab(activity, tab).size()))).append('\n');
        out.append("menu showing: ").append(activity.getSlidingMenu().isMenuShowing()).append('\n');
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
        // The banner counts as shown only when it is visible and holds at least one child view.
        out.append("banner shown: ").append(banner.isShown() && banner.getChildCount() > 0).append('\n');
        // peekNextStartedActivity leaves the intent queued, so the report does not consume it.
        android.content.Intent next = shadowOf(activity).peekNextStartedActivity();
        out.append("started activity: ").append(next == null ? "none" : next.getComponent().getShortClassName()).append('\n');
        AlertDialog dialog = App.dialog();
        out.append("dialog: ").append(dialog == null ? "none" : shadowOf(dialog).getTitle()).append('\n');

        View window = activity.getWindow().getDecorView().getRootView();
        // The NATIVE graphics mode set on the class is what lets the draw produce real pixels in
        // the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start/main-screen.png");
        // mkdirs creates target/start when it is missing, before the file is opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        out.append("window: ").append(png.getAbsolutePath()).append('\n');
        System.out.println(out);
    }
}

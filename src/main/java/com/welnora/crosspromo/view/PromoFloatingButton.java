/*
 * Floating action button that slides vertically with translateYAnimation and slides back with
 * restoreAnimation, notifying an optional PromoAnimationListener on each. initialY doubles as a
 * state flag: -1 means idle and any other value means slid, so a repeated slide or restore is
 * ignored until the opposite call. openActivityAnimation slides the button toward the vertical
 * middle of the screen, fades it out and then starts SwipingIntestitialActivity. The context must
 * be an Activity because of the cast.
 */
package com.welnora.crosspromo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.welnora.crosspromo.activity.SwipingIntestitialActivity;

public class PromoFloatingButton extends FloatingActionButton {
    private float initialY = -1;
    private PromoAnimationListener promoAnimationListener;

    public PromoFloatingButton(Context context) {
        super(context);
    }

    public PromoFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromoFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPromoAnimationListener(PromoAnimationListener promoAnimationListener) {
        this.promoAnimationListener = promoAnimationListener;
    }

    public void openActivityAnimation() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int height = dm.heightPixels;
        clearAnimation();
        // Records the current y and then clears the flag, so the guard in translateYAnimation
        // passes even if a slide was already in progress.
        initialY = ViewCompat.getY(this);

        ViewCompat.setAlpha(this, 1f);
        ViewCompat.setY(this, initialY);
        float tmpY = initialY;
        initialY = -1;
        // Moves the button so that its bottom edge sits on the screen middle. For example, with a
        // 1920 px screen, y 1700 and a height of 168, the distance is 960 − 1700 − 168 = −908,
        // which means upward.
        translateYAnimation((int) (height / 2 - tmpY - getHeight()), 1000, true);
        // The 500 ms fade starts just as the 1000 ms slide ends.
        ViewCompat.animate(this).alpha(0).setDuration(500).setStartDelay(1000).start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts at 1200 ms, after the slide has finished and partway through the fade.
                getContext().startActivity(new Intent(getContext(), SwipingIntestitialActivity.class));
            }
        }, 1200);
    }

    public void translateYAnimation(int distance, long duration, boolean activityAnimation) {
        // Runs only when idle; the listener learns whether the slide leads to an activity launch.
        if (initialY == -1) {
            if (promoAnimationListener != null)
                promoAnimationListener.onAnimationStart(activityAnimation);
            initialY = ViewCompat.getY(this);
            ViewCompat.animate(this).translationY(distance).setInterpolator(new MaterialAccelerateDeccelerateInterpolator()).setDuration(duration).setStartDelay(0).start();
        }
    }

    public void restoreAnimation() {
        // Runs only after a slide; it restores full opacity because openActivityAnimation fades
        // the button out.
        if (initialY != -1) {
            if (promoAnimationListener != null)
                promoAnimationListener.onAnimationEnd();
            ViewCompat.setAlpha(this, 1);
            ViewCompat.animate(this).translationY(0).setDuration(400).setInterpolator(new MaterialAccelerateDeccelerateInterpolator()).start();
            initialY = -1;
        }
    }
}

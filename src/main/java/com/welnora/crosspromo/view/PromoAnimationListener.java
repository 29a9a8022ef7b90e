/*
 * Callbacks from PromoFloatingButton when a slide starts and when it is restored.
 */
package com.welnora.crosspromo.view;

public interface PromoAnimationListener {
    void onAnimationStart(boolean activityLaunch);
    void onAnimationEnd();
}

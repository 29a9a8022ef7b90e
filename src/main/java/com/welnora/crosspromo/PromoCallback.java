/*
 * Notified on the main thread when an ad load succeeds or fails.
 */
package com.welnora.crosspromo;

import java.util.ArrayList;

public interface PromoCallback {
    void onAdsReceived(ArrayList ads);

    void onAdsFailedToLoad();

}

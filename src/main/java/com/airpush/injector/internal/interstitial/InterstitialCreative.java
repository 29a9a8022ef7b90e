/*
 * Creative tied to InterstitialParser by its type parameter; it reports ad type id 0.
 */
package com.airpush.injector.internal.interstitial;

import com.airpush.injector.internal.parser.ICreative;

public class InterstitialCreative implements ICreative<InterstitialParser> {
    @Override
    public int getAdTypeId() {
        return 0;
    }
}

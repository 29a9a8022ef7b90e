package com.airpush.injector.internal;

import com.airpush.injector.internal.common.db.DbHelper;
import com.airpush.injector.internal.statistics.Statistics;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next while each test gets a new
 * application and files: this drops the SDK's singletons that hold the last test's.
 */
public final class SdkState {

    public static void clear() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{DbHelper.class, Statistics.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}

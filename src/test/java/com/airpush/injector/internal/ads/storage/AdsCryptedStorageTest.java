/*
 * Checks that AdsCryptedStorage writes an ad to AdsDbStorage in bytes that differ from the plain
 * ones, gives the plain bytes back on read, and drops an entry whose creation time is more than an
 * hour old. The request is a dynamic proxy, so every IAdRequest method it receives returns the
 * same URL.
 */
package com.airpush.injector.internal.ads.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.airpush.injector.internal.SdkState;
import com.airpush.injector.internal.common.db.DbHelper;
import com.airpush.injector.internal.fabric.IAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsCryptedStorageTest {

    @Test
    public void adIsStoredEncryptedReadBackWithinTheHourAndDroppedAfterIt() throws Exception {
        SdkState.clear();
        Context ctx = RuntimeEnvironment.getApplication();
        DbHelper.init(ctx);
        AdsDbStorage db = new AdsDbStorage();
        IAdsStorage storage = new AdsCryptedStorage(ctx, db);
        IAdRequest request = (IAdRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAdRequest.class}, (proxy, method, args) -> new URL("https://api.airpush.com/inappads/inappadcall.php"));
        byte[] ad = "{\"status\":200}".getBytes();

        storage.add(request, ad);
        // The raw row must not equal the plain bytes, which shows the storage changed them before
        // writing.
        assertFalse(Arrays.equals(ad, db.get(request)));
        assertArrayEquals(ad, storage.get(request));

        // The table name is a private static field; it is read by reflection so the update below
        // hits the storage's own table.
        Field table = AdsDbStorage.class.getDeclaredField("tableName");
        table.setAccessible(true);
        ContentValues created = new ContentValues();
        // Sets column c of every row to 3,600,000 + 1,000 ms before now, that is one hour and one
        // second ago, just past the hour.
        created.put("c", System.currentTimeMillis() - 60 * 60 * 1000 - 1000);
        DbHelper.getInstance().openDatabase().update((String) table.get(null), created, null, null);
        // Pairs with openDatabase above, so the storage's next read goes through DbHelper as
        // usual.
        DbHelper.getInstance().closeDatabase();
        assertNull(storage.get(request));
        // Once the expired entry has been read as null, remove finds nothing and returns false.
        assertFalse(storage.remove(request));
    }
}

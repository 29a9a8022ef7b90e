/*
 * Checks that the application, once created under Robolectric, exposes its instance, its own
 * Resources object as Res and a user email, and that it has initialized the Facebook and Fabric
 * SDKs.
 */
package com.jalsario.premiumwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OurApplicationTest {

    @Test
    public void onCreateStartsTheSdksAndSetsTheSharedState() {
        OurApplication app = OurApplication.getInstance();
        assertNotNull(app);
        // assertSame requires the very Resources object of the app, not just one that is equal to
        // it.
        assertSame(app.getResources(), OurApplication.Res);
        assertEquals("Premium Wallpapers", OurApplication.Res.getString(R.string.app_name));
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(OurApplication.UserEmail);
        assertTrue(Fabric.isInitialized());
    }
}

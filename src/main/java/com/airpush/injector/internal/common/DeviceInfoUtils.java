/*
 * Reports which device capabilities an ad may use, as a JSON object of boolean flags. The flags
 * come from the SIM state, whether any app handles web links, the storage permission and the
 * external storage state. Any exception while gathering them makes the method return null instead
 * of a partial object.
 */
package com.airpush.injector.internal.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.List;

import org.json.JSONObject;

public class DeviceInfoUtils {
    public static JSONObject getSupportedFeatures(Context ctx) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            boolean isSmsAvailable = false;
            boolean isTelAvailable = false;
            // Without a TelephonyManager both flags stay false; with one, sms and tel both depend
            // on the SIM being ready.
            if (telephonyManager != null) {
                isSmsAvailable = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                isTelAvailable = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            }

            boolean isBrowserExists = isBrowserAppExists(ctx);
            int checkSelfPermission = ctx.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isStoragePermissionGranted = checkSelfPermission == PackageManager.PERMISSION_GRANTED;
            String state = Environment.getExternalStorageState();
            // Both conditions must hold: the WRITE_EXTERNAL_STORAGE permission is granted and
            // external storage is mounted read-write.
            boolean isMediaMounted = isStoragePermissionGranted && state.equals(Environment.MEDIA_MOUNTED);
            JSONObject obj = new JSONObject();
            obj.put("sms", isSmsAvailable);
            obj.put("tel", isTelAvailable);
            // The "calendar" flag carries the result of the browser check.
            obj.put("calendar", isBrowserExists);
            obj.put("storePictures", isMediaMounted);
            obj.put("inlineVideo", true);
            return obj;
        } catch (Exception ignore) {
        }
        return null;
    }

    private static boolean isBrowserAppExists(Context context) {
        // True when at least one activity resolves a default VIEW intent for an http URL.
        PackageManager pm = context.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
        List<ResolveInfo> activities = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
}

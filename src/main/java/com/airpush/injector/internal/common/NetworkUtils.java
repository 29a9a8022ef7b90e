/*
 * Answers whether the device has network access at two levels. isNetworkConnected asks the
 * ConnectivityManager about the active network, and isInternetAvailable also tries a short TCP
 * connection to confirm that traffic gets out. The probe blocks, so the listener variant runs it
 * on the AsyncTask thread pool and reports on the main thread, while the boolean variant must be
 * called off the main thread. It also supplies the user-agent string, cached in a static field.
 */
package com.airpush.injector.internal.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.webkit.WebSettings;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetworkUtils {
    /**
     * A soft reference lets the garbage collector drop the cached manager under memory pressure;
     * it is then fetched again on the next call.
     */
    private static SoftReference<ConnectivityManager> connectivityManagerRef = new SoftReference<>(null);

    public static boolean isNetworkConnected(@NonNull Context ctx) {
        ConnectivityManager connectivityManager = connectivityManagerRef.get();
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManagerRef = new SoftReference<>(connectivityManager);
        }
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                return true;
        }
        return false;
    }

    @MainThread
    public static void isInternetAvailable(Context ctx, final InternetAvailableListener listener) {
        // With no active network the listener is called synchronously, before this method returns,
        // and no task is started.
        if (!isNetworkConnected(ctx)) {
            listener.onResult(false);
            return;
        }

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return tryPingGoogle();
            }

            @Override
            protected void onPostExecute(Boolean isAvailable) {
                listener.onResult(isAvailable);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @WorkerThread
    public static boolean isInternetAvailable(Context ctx) {
        if (!isNetworkConnected(ctx))
            return false;
        return tryPingGoogle();
    }

    @WorkerThread
    private static boolean tryPingGoogle() {
        try {
            Socket sock = new Socket();
            // The target host comes from the system property airpush.ping.address when that is
            // set; port 53 is the DNS port. The connect times out after 2000 ms, and any
            // IOException, including a timeout or a refusal, counts as no internet.
            SocketAddress sockAddr = new InetSocketAddress(System.getProperty("airpush.ping.address", "8.8.8.8"), 53);

            sock.connect(sockAddr, 2000);
            sock.close();
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    private static String cachedUserAgent = null;
    public static String getUserAgent(Context context) {
        if (cachedUserAgent != null)
            return cachedUserAgent;

        // From API 17 the platform offers a public call for the default user agent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cachedUserAgent = WebSettings.getDefaultUserAgent(context);
            return cachedUserAgent;
        }

        // Older releases have no public call, so the hidden WebSettingsClassic class is built by
        // reflection; any failure falls back to the http.agent system property.
        try {
            Class<?> webSettingsClassicClass = Class.forName("android.webkit.WebSettingsClassic");
            Constructor<?> constructor = webSettingsClassicClass.
                getDeclaredConstructor(Context.class, Class.forName("android.webkit.WebViewClassic"));

            constructor.setAccessible(true);
            Method getUserAgentStringMethod = webSettingsClassicClass.getMethod("getUserAgentString");
            return (String) getUserAgentStringMethod.invoke(constructor.newInstance(context, null));

        } catch(Exception e) {
            cachedUserAgent = System.getProperty("http.agent");
        }

        return cachedUserAgent;
    }

    public interface InternetAvailableListener {
        void onResult(boolean isAvailable);
    }
}

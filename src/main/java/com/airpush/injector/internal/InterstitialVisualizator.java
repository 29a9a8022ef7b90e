/*
 * Configures interstitial ads on top of AdVisualizator by supplying one interstitial inflater and
 * an IAdRequest that describes the ad call. The request is a POST whose body is URL-encoded form
 * parameters, built from the device's supported features and the values gathered by Data. It is
 * sent with fixed headers that ask for gzip, and its response is passed through GZIPCompressor
 * before use. The constructor keeps the context so the anonymous request can read device details
 * each time its body or headers are built.
 */
package com.airpush.injector.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.airpush.injector.internal.common.DeviceInfoUtils;
import com.airpush.injector.internal.common.GZIPCompressor;
import com.airpush.injector.internal.common.NetworkUtils;
import com.airpush.injector.internal.common.exceptions.AdNotPreparedException;
import com.airpush.injector.internal.common.old.Data;
import com.airpush.injector.internal.fabric.IAdRequest;
import com.airpush.injector.internal.interstitial.InterstitialInflater;
import com.airpush.injector.internal.parser.ICreative;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InterstitialVisualizator extends AdVisualizator {
	/**
	 * The anonymous request below reads this each time it builds a body or headers.
	 */
	private Context ctx;

	protected InterstitialVisualizator(@NonNull final Context c, @NonNull final String apiKey, @NonNull final String appId) {
		super(c, apiKey, appId);
		ctx = c;
	}


	@Override
	protected void prepareRequestConfig(@NonNull final AdRequestConfigBuilder configBuilder) {
	}

	@Override
	protected void didRequest(@NonNull final ICreative c) {
	}

	@Override
	protected boolean prepareCreativeToShow(@NonNull final ICreative c) {
		return false;
	}

	@Override
	public boolean isReadyToShow() {
		return false;
	}

	@Override
	public void show() throws AdNotPreparedException {

	}

	@Override
	@NonNull
	protected IAdInflater[] getSupportedInflaters() {
		// The array's runtime type is InterstitialInflater[], so writing any other IAdInflater
		// into the returned array throws ArrayStoreException.
		return new InterstitialInflater[] { new InterstitialInflater() };
	}

	@Override
	@NonNull
	protected IAdRequest getAdRequest() {
		return new IAdRequest() {
            @Override
            @NonNull
            public URL getUrl() throws MalformedURLException {
                return new URL("https://api.adnetwork.example/mraid/mraidadcall.php");
            }

            @Override
            @NonNull
            public String getMethod() {
                return "POST";
            }

            @Override
            @NonNull
            public byte[] getRequestBody() {
				// HashMap keeps no key order, so the order of pairs in the body can differ from
				// run to run.
				HashMap<String, String> params = new HashMap<String, String>();

            	params.put("banner_type", "rich_media");
            	params.put("supports", DeviceInfoUtils.getSupportedFeatures(ctx).toString());
				// If Data throws, the stack trace is printed and the body carries only banner_type
				// and supports. Because putAll runs after the two puts, any of those keys returned
				// by Data.setValues replaces the value set above.
				try {
					new Data(ctx);
					params.putAll(Data.setValues(ctx, apiKey, appId));
				}catch (Exception ex) {
					ex.printStackTrace();
				}
                StringBuilder sb = new StringBuilder();

                for(Map.Entry<String, String> e : params.entrySet()){
                    try {
                        // The separator goes before every pair except the first, giving a=1&b=2
                        // with no leading '&'. String.valueOf turns a null value into the text
                        // "null".
                        if (sb.length() != 0) sb.append('&');
                        sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
                        sb.append('=');
                        sb.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }catch (Exception ex){}
                }
                // Only parameter names are logged, values may hold the api key
                Log.d("SDK", "Parameters: " + params.keySet().toString());
                // URL-encoded output is plain ASCII, so the default charset used by getBytes()
                // gives the same bytes.
                return sb.toString().getBytes();
            }

            @Override
            @NonNull
            public HashMap<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<>();
				map.put("User-Agent", NetworkUtils.getUserAgent(ctx));
				map.put("Charset-Agent", "UTF-8");
				map.put("connection-Agent", "close");
				map.put("Accept-Encoding", "gzip");
                return map;
            }

            @Override
            @NonNull
            public byte[] compress(@NonNull byte[] body) {
                return new byte[0];
            }

            @Override
            @NonNull
            public byte[] decompress(final byte[] body) {
                // Responses are gunzipped here, to match the Accept-Encoding: gzip header sent
                // with the request.
                return GZIPCompressor.decompress(body);
            }
        };
	}
}

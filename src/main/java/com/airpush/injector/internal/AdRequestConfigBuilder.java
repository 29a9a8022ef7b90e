/*
 * Collects the parameters of one ad request into an AdRequestConfig through chained setters, then
 * hands that config out exactly once from build. Build clears the builder's reference, so every
 * later setter or build call finds it null and throws a NullPointerException carrying the message
 * passed in. The builder writes the config's private fields directly, which Java allows because
 * both classes sit in the same outer class.
 */
package com.airpush.injector.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.airpush.injector.internal.fabric.IAdRequest;

/**
 * Builder helps you to setup all required parameters step by step before calling {@link AdRequestConfig}.<br>
 * A builder can be built only once.
 */
public class AdRequestConfigBuilder {
    /**
     * Holds the config being built. It is non-null from construction until build and null
     * afterwards, and that is the builder's only state flag.
     */
    @Nullable
    private AdRequestConfig config;

    public AdRequestConfigBuilder(@NonNull Context context) {
        // Context is the only value set at construction; every other field keeps the
        // AdRequestConfig constructor default until a setter runs.
        config = new AdRequestConfig();
        config.context = context;
    }

    /**
     * Shared guard for every setter and for build: it returns the live config or throws with the
     * caller's message, so misuse after build fails at once.
     */
    @NonNull
    private AdRequestConfig getConfigIfNotNull(String reasonIfNull) throws NullPointerException {
        if (config == null) throw new NullPointerException(reasonIfNull);
        return config;
    }

    @NonNull
    public AdRequestConfigBuilder setApiKey(@NonNull String apiKey) {
        getConfigIfNotNull("You can't setup config after building. Make new instance of builder").apiKey = apiKey;
        return this;
    }

    @NonNull
    public AdRequestConfigBuilder setAppId(@NonNull String appId) {
        getConfigIfNotNull("You can't setup config after building. Make new instance of builder").appId = appId;
        return this;
    }

    @NonNull
    public AdRequestConfigBuilder setAdTypeID(int adTypeID) {
       getConfigIfNotNull("You can't setup config after building. Make new instance of builder").adTypeId = adTypeID;
        return this;
    }

    @NonNull
    public AdRequestConfigBuilder setAdSubTypeId(int adSubTypeId) {
       getConfigIfNotNull("You can't setup config after building. Make new instance of builder").adSubTypeId = adSubTypeId;
        return this;
    }

    @NonNull
    public AdRequestConfigBuilder setAdRequest(@NonNull IAdRequest adRequest) {
       getConfigIfNotNull("You can't setup config after building. Make new instance of builder").adRequest = adRequest;
        return this;
    }

    @NonNull
    public AdRequestConfig build() {
        AdRequestConfig tmp =  getConfigIfNotNull("You can't build AdRequestConfig twice. Make new instance of builder");
        // Dropping the reference before returning leaves the caller with the only reference, so
        // later setter calls cannot change a config that has already been built.
        config = null;
        return tmp;
    }

    protected static final class AdRequestConfig {

        private Context context;
        private String apiKey;
        private String appId;
        private int adTypeId;
        private int adSubTypeId;
        private IAdRequest adRequest;


        AdRequestConfig() {
            context = null;
            apiKey = null;
            appId = null;
            // -1 marks type and subtype as not set; a caller that never calls setAdTypeID or
            // setAdSubTypeId gets -1 back from the getters.
            adTypeId = -1;
            adSubTypeId = -1;
            adRequest = null;
        }

        /**
         * Returns the context passed to the builder.
         * @return context
         */
        @Nullable
        public Context getContext() {
            return context;
        }

        @Nullable
        public String getApiKey() {
            return apiKey;
        }

        public int getAdTypeId() {
            return adTypeId;
        }

        public int getAdSubTypeId() {
            return adSubTypeId;
        }

        public String getAppId() {
            return appId;
        }

        @Nullable
        public IAdRequest getAdRequest() {
            return adRequest;
        }
    }
}

package com.airpush.injector.internal;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.View;

import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.common.exceptions.AdNotPreparedException;
import com.airpush.injector.internal.common.exceptions.NoAdException;
import com.airpush.injector.internal.fabric.IAdRequest;
import com.airpush.injector.internal.parser.BasicParserManager;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.parser.ICreativeParser;
import com.airpush.injector.internal.parser.IParserManager;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * This class implements common logic between all ad types
 */

abstract class AdVisualizator {

    @NonNull
    private Context context;

    @NonNull
    protected String apiKey;

    protected String appId;

    @Nullable
    protected IAdEventsListener listener;

    /**
     * Soft references let the runtime reclaim these lazily built helpers under memory pressure;
     * each is rebuilt on its next use once cleared.
     */
    @NonNull
    private SoftReference<IInternalEntryPoint> entryPointCache = new SoftReference<>(null);

    @NonNull
    private SoftReference<IParserManager> parserManagerCache = new SoftReference<>(null);

    @NonNull
    private SoftReference<IAdInflater[]> inflatersCache = new SoftReference<>(null);

    @NonNull
    private Handler mainThreadHandler;

    /**
     * Only one request per instance may run at a time; set by requestAd and cleared when the
     * worker finishes.
     */
    @NonNull
    private AtomicBoolean requestInProgress = new AtomicBoolean(false);

    @MainThread
    protected AdVisualizator(@NonNull Context context, @NonNull String apiKey, @NonNull String appId) {
        this.context = context;
        this.apiKey = apiKey;
        this.appId = appId;
        // Handler() binds to the looper of the constructing thread, which is why construction must
        // happen on the main thread; onAd is posted through it.
        this.mainThreadHandler = new Handler();
    }

    @NonNull
    protected abstract IAdInflater[] getSupportedInflaters();

    /**
     * Override this method and return SDK client API request configuration
     * (url, method and other http-related data)
     */
    @NonNull
    protected abstract IAdRequest getAdRequest();

    /**
     * Override this method for set up ad request parameters needed during ad request
     */
    @WorkerThread
    protected abstract void prepareRequestConfig(@NonNull AdRequestConfigBuilder configBuilder);

    /**
     * This method executed inside working thread before <br>{@link #prepareCreativeToShow(ICreative)}<br>.
     * You can use it for run code in working thread without runnable
     * @param creative creative parsed from server response
     */
    @WorkerThread
    protected abstract void didRequest(@NonNull ICreative creative);

    /**
     * Method for entry point creating.
     * <br>Entry point is class which use to perform http request and parsing
     * @return entry point to execute api workflow
     */
    @NonNull
    @WorkerThread
    protected IInternalEntryPoint getEntryPoint() {
        return new BasicInternalEntryPoint(context);
    }

    /**
     * Method for parser manager creating.
     * <br>Parser manger is class which use to parse ad response from server.
     * @param parsers parsers that will be used during parsing
     * @return parser manager with parsers specified as input parameters
     */
    @NonNull
    @WorkerThread
    protected IParserManager getParserManager(@NonNull ICreativeParser[] parsers) {
        return new BasicParserManager(parsers);
    }

    /**
     * Method provide ability to download and get creative params
     *
     * @param creative - creative which was parsed from ad response
     * @return <b>true</b> if prepare was successful and ad ready for use<br><b>false</b> otherwise
     */
    @WorkerThread
    protected abstract boolean prepareCreativeToShow(@NonNull ICreative creative);

    public abstract boolean isReadyToShow();

    public abstract void show() throws AdNotPreparedException;

    @NonNull
    private ICreativeParser[] getAvailableParsers() {
        IAdInflater[] supportedInflaters = getCachedInflaters();

        List<Class<? extends ICreativeParser>> supportedParsers = new ArrayList<>();
        List<Class<? extends ICreative>> supportedCreatives = new ArrayList<>();

        for (IAdInflater inflater : supportedInflaters) {
            inflater.getSupportedCreatives(supportedCreatives);
        }

        for (Class<? extends ICreative> creativeClass : supportedCreatives) {
            Class<? extends ICreativeParser> tmpParserClass = findCreativeParserClass(creativeClass);
            if (tmpParserClass != null) {
                // Several creative types can map to the same parser class; keep it only once.
                if (!supportedParsers.contains(tmpParserClass))
                    supportedParsers.add(tmpParserClass);
            }
        }

        List<ICreativeParser> parsers = new ArrayList<>();

        for (Class<? extends ICreativeParser> parserClass : supportedParsers) {
            try {
                parsers.add(parserClass.newInstance());
            } catch (Exception e) {
                // parsers that can't be instantiated are skipped
            }
        }


        System.out.println("Parsers " + parsers.size());
        return parsers.toArray(new ICreativeParser[parsers.size()]);
    }

    @Nullable
    private Class<? extends ICreativeParser> findCreativeParserClass(@NonNull Class<?> cls) {
        Class c = null;
        if (cls.getGenericInterfaces().length == 0)
            c = findCreativeParserClass(cls.getSuperclass());
        else
            for (Type type : cls.getGenericInterfaces()) {
                if (type instanceof ParameterizedType) {
                    Type[] genericTypes = ((ParameterizedType) type).getActualTypeArguments();
                    for (Type genericType : genericTypes) {
                        // a type argument that is not a Class throws ClassCastException and is skipped
                        try {
                            return (Class<? extends ICreativeParser>) genericType;
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        return c;
    }

    /**
     * Set listeners whom will be notified about ad loading event
     *
     * @param listener specified listener
     * @param <T>      any class extended from {@link IAdEventsListener}
     */
    public <T extends IAdEventsListener> void setListener(@Nullable T listener) {
        this.listener = listener;
    }

    @AnyThread
    protected void requestAd() {
        // compareAndSet checks and claims the flag in one step, so two threads calling at once
        // cannot both start a request.
        if (!requestInProgress.compareAndSet(false, true)) {
            System.out.println("request already in progress");
            return;
        }
        Runnable asyncRequest = new Runnable() {
            @Override
            public void run() {
                try {
                    AdRequestConfigBuilder configBuilder = new AdRequestConfigBuilder(context);
                    configBuilder.setApiKey(apiKey);
                    configBuilder.setAppId(appId);
                    configBuilder.setAdRequest(getAdRequest());
                    // The subclass hook runs after the common fields are set, so it can add to
                    // them or override them before build().
                    AdVisualizator.this.prepareRequestConfig(configBuilder);

                    IInternalEntryPoint entryPoint = entryPointCache.get();
                    if (entryPoint == null) {
                        entryPoint = AdVisualizator.this.getEntryPoint();
                        entryPointCache = new SoftReference<>(entryPoint);
                    }

                    IParserManager parserManager = parserManagerCache.get();
                    if (parserManager == null) {
                        parserManager = AdVisualizator.this.getParserManager(getAvailableParsers());
                        parserManagerCache = new SoftReference<>(parserManager);
                    }

                    // build() consumes the builder; any further setter call on it throws.
                    AdRequestConfigBuilder.AdRequestConfig config = configBuilder.build();
                    ICreative creative = entryPoint.requestAd(config, parserManager);
                    // An empty response and an unparsable one both end here as NoAdException and
                    // reach the listener through onError.
                    if (creative == null) throw new NoAdException();

                    // Runs before preparation, so the subclass receives the creative even when
                    // preparation later fails.
                    didRequest(creative);
                    boolean canShowAd = AdVisualizator.this.prepareCreativeToShow(creative);
                    if (!canShowAd) throw new AdException("Can't prepare ad");
                    // onAd is moved to the main thread because showing the ad touches views; the
                    // error callbacks below run on this worker thread.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onAd();
                        }
                    });
                    // Marks the stored ad as used as soon as it is prepared, without waiting for
                    // the posted onAd to run.
                    entryPoint.adShowed(config);
                } catch (AdException e) {
                    Logger.logError(e);
                    if (listener != null) listener.onError(e);
                } catch (IOException e) {
                    if (listener != null) listener.onError(e);
                    Logger.logError(e);
                }finally {
                    // Released on every exit path, including failures, so a later requestAd can
                    // start.
                    requestInProgress.set(false);
                }
            }
        };
        Thread t = new Thread(asyncRequest);
        t.start();
    }

    @NonNull
    private IAdInflater[] getCachedInflaters() {
        IAdInflater[] supportedInflaters = inflatersCache.get();
        if (supportedInflaters == null) {
            supportedInflaters = getSupportedInflaters();
            inflatersCache = new SoftReference<>(supportedInflaters);
        }
        return supportedInflaters;
    }

    @Nullable
    protected final View inflateCreative(@NonNull ICreative creative, @NonNull View container) {
        IAdInflater[] supportedInflaters = getCachedInflaters();
        List<Class<? extends ICreative>> supportedCreative = new ArrayList<>();

        for (IAdInflater inflater : supportedInflaters) {
            inflater.getSupportedCreatives(supportedCreative);
            if (supportedCreative.contains(creative.getClass())) {
                return inflater.inflateView(creative, container);
            }
            // The list is reused, so clear it to keep one inflater's types out of the next check.
            supportedCreative.clear();
        }
        return null;
    }
}

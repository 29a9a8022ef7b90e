package com.airpush.injector.internal.fabric;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.WeakHashMap;

/**
 * This reader has memory cache storage with weak key references.
 * @deprecated
 */
@Deprecated
public final class FabricReaderWithMemoryCache implements IAdFabricReader {

    /**
     * Fabric's reader
     */
    @NonNull
    private final IAdFabricReader originalReader;

    /**
     * Memory cache storage
     */
    private WeakHashMap<Object, Object> cache = new WeakHashMap<>();

    /**
     * Construct basic object
     * @param originalReader Fabric's reader
     */
    public FabricReaderWithMemoryCache(@NonNull final IAdFabricReader originalReader) {
        // The wrapped reader answers every cache miss, including a miss caused by an entry the
        // weak map has dropped.
        this.originalReader = originalReader;
    }

    @Override
    public IAdRequest getRequest(@NonNull IRequestableObject requestableObject) {
        // A cached null looks the same as a miss, so null results are read again from the wrapped
        // reader on every call.
        IAdRequest tmp = (IAdRequest) getCachedObject(requestableObject);

        if (tmp == null) {
            tmp = originalReader.getRequest(requestableObject);
            putIntoCache(requestableObject, tmp);
        }

        return tmp;
    }

    @Override
    public IAdSubtype getSubtype(@NonNull IAdType adType, int subtypeId) {
        // The key is the text of adType, a slash and subtypeId, for example "T" and 12 give "T/12".
        IAdSubtype tmp = (IAdSubtype) getCachedObject("" + adType + '/' + subtypeId);

        if(tmp == null) {
            tmp = originalReader.getSubtype(adType, subtypeId);
            putIntoCache("" + adType + '/' + subtypeId, tmp);
        }

        return tmp;
    }

    @Override
    public IAdType getType(int typeId) {
        // Type keys and the other keys share one map; an Integer key equals only an Integer.
        IAdType tmp = (IAdType) getCachedObject(typeId);

        if (tmp == null) {
            tmp = originalReader.getType(typeId);
            putIntoCache(typeId, tmp);
        }

        return tmp;
    }

    /**
     * Method gets object from memory cache by key.
     * @param key Key obj
     * @return if exist, return object from cache.
     *         Else, return null
     */
    @Nullable
    private Object getCachedObject(@NonNull Object key) {
        // containsKey and get both return no value for an absent key, so this yields null either
        // way.
        return (cache.containsKey(key)) ? cache.get(key) : null;
    }

    /**
     * Put Object into cache
     * @param key Key that reference to object
     * @param value The object that will be stored
     */
    private void putIntoCache(@NonNull Object key, @Nullable Object value) {
        // A null value is stored as well, but it does not stop the next lookup from reading
        // through.
        cache.put(key, value);
    }
}

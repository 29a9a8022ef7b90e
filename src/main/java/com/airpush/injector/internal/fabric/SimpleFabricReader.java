package com.airpush.injector.internal.fabric;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * This reader reads from the fabric each time, without caching.
 *@deprecated
 */
@Deprecated
public final class SimpleFabricReader implements IAdFabricReader {
    /**
     * AdTypeFabric that produce an ad types creatures by Id
     */
    @NonNull
    private final IAdTypeFabric fabric;

    /**
     * Construct basic object
     * @param fabric AdTypeFabric that will produce ad type creatures
     */
    public SimpleFabricReader(@NonNull final IAdTypeFabric fabric) {
        this.fabric = fabric;
    }

    /**
     * Method returns Request object for ad type.
     * @param requestableObject Any object that can produce a request
     * @return if success, return IAdRequest object.
     *         Else, return null
     */
    @Nullable
    @Override
    public IAdRequest getRequest(@NonNull IRequestableObject requestableObject) {
        // Every call asks the object again; no result is kept, so repeated calls may return
        // different instances.
        return requestableObject.getRequest();
    }


    /**
     * Method returns Ad subtype by id.
     * @param adType Creature of AdType
     * @param subtypeId Numeric AdSubtype id
     * @return if success, return IAdSubtype object.
     *         Else, return null
     */
    @Nullable
    @Override
    public IAdSubtype getSubtype(@NonNull IAdType adType, int subtypeId) {
        // The lookup is left to the type itself; this reader adds no check on subtypeId.
        return adType.getSubtypeById(subtypeId);
    }

    /**
     * Method returns Ad type by id.
     * @param typeId AdTypeID
     * @return if success, return IAdType object
     *         else, return null.
     */
    @Nullable
    @Override
    public IAdType getType(int typeId) {
        // A null from the fabric for an unknown id is passed straight back to the caller.
        return fabric.getAdTypeById(typeId);
    }
}

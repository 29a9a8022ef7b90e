package com.airpush.injector.internal.fabric;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * This is Fabric reader interface
 * which can read creatures from Fabric.
 * @deprecated
 */
@Deprecated
public interface IAdFabricReader {
    /**
     * Method returns Request object for ad type.
     * @param requestableObject Any object that can produce an ad request
     * @return if success, return IAdRequest object.
     *         Else, return null
     */
    @Nullable IAdRequest getRequest(@NonNull IRequestableObject requestableObject);
    /**
     * Method returns Ad subtype by id.
     * @param adType Creature of AdType
     * @param subtypeId Numeric AdSubtype id
     * @return if success, return IAdSubtype object.
     *         Else, return null
     */
    @Nullable IAdSubtype getSubtype(@NonNull IAdType adType, int subtypeId);
    /**
     * Method returns Ad type by id.
     * @param typeId AdType id
     * @return if success, return IAdType object
     *         else, return null.
     */
    @Nullable IAdType getType(int typeId);
}

package com.airpush.injector.internal.fabric;

import android.support.annotation.Nullable;

/**
 * This interface used to produce AdType object by id.
 * @deprecated
 */
@Deprecated
public interface IAdTypeFabric {
    /**
     * Return AdType object by it ID
     * @param typeId AdType ID
     * @return IAdType object
     */
    @Nullable IAdType getAdTypeById(int typeId);
}

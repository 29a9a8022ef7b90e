package com.airpush.injector.internal.fabric;

/**
 * This interface is creature around an types and subtypes.
 * if object can produce IAdRequest.
 * @deprecated
 */
@Deprecated
public interface IRequestableObject {
    /**
     * This method returns request for current creature.
     * @return IAdRequest object
     */
    IAdRequest getRequest();
}

package com.airpush.injector.internal.fabric;

/**
 * This is creature around AdType.
 * AdType can produce Ad request and has inner AdSubtype.
 * @deprecated
 */
@Deprecated
public interface IAdType extends IRequestableObject {
    /**
     * Method returns AdSubtype by id
     * @param subtypeId id obj
     * @return AdSubtype object
     */
    IAdSubtype getSubtypeById(int subtypeId);
}

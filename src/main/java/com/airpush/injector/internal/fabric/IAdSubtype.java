package com.airpush.injector.internal.fabric;

/**
 * This is creature around AdSubtype.
 * AdSubtype can produce Ad request.
 * @deprecated
 */
@Deprecated
public interface IAdSubtype extends IRequestableObject {

}

package com.airpush.injector.internal.parser;

/**
 * Creative. AirPush ad data wrapper.
 */
public interface ICreative<Parser extends ICreativeParser> {

    /**
     * Numeric ad type identifier.
     */
    int getAdTypeId();
}

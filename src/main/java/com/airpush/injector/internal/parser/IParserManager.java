package com.airpush.injector.internal.parser;

/**
 * Parser manager incapsulate logic of parsing mechanics.
 */
public interface IParserManager {

    /**
     * Returns null when no registered parser produces a creative.
     */
    ICreative parse(final byte[] data);
}

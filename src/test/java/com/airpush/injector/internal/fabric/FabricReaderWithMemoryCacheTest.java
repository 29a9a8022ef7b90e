package com.airpush.injector.internal.fabric;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FabricReaderWithMemoryCacheTest {

    @Test
    public void typeAndSubtypeWhoseKeysShareAHashCodeAreEachReadBack() {
        IAdSubtype subtype = () -> null;
        IAdType type = new IAdType() {
            public IAdSubtype getSubtypeById(int subtypeId) { return subtype; }
            public IAdRequest getRequest() { return null; }
            public String toString() { return "A"; }
        };
        IAdFabricReader reader = new FabricReaderWithMemoryCache(new SimpleFabricReader(typeId -> type));
        // "A1".hashCode() is 2064
        assertSame(type, reader.getType(2064));
        assertSame(subtype, reader.getSubtype(type, 1));
    }
}

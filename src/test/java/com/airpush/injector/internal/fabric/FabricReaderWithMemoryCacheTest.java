/*
 * Checks that FabricReaderWithMemoryCache caches types and requests apart. The type hashes to 1,
 * its own id, yet getRequest still returns the type's null request rather than the cached type.
 */
package com.airpush.injector.internal.fabric;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FabricReaderWithMemoryCacheTest {

    @Test
    public void typeAndItsRequestAreCachedApartWhenTheTypeHashesToItsId() {
        IAdType type = new IAdType() {
            public IAdSubtype getSubtypeById(int subtypeId) { return null; }
            public IAdRequest getRequest() { return null; }
            public int hashCode() { return 1; }
        };
        IAdFabricReader reader = new FabricReaderWithMemoryCache(new SimpleFabricReader(typeId -> type));
        assertSame(type, reader.getType(1));
        assertNull(reader.getRequest(type));
    }
}

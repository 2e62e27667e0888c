/*
 * Checks dt.getHolder's lookup by class. Three registered classes map to holders of the expected
 * types, and repeated lookups return the same instance.
 */
package com.kwad.sdk.core.b.kwai;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.PageInfo;

import org.junit.Test;

public class dtTest {

    static class OwnAdInfo extends AdInfo {
    }

    @Test
    public void getHolderGivesTheRegisteredHolderAndNullWithoutEntry() {
        assertTrue(dt.getHolder(AdInfo.class) instanceof p);
        assertTrue(dt.getHolder(AdInfo.AdBaseInfo.class) instanceof g);
        assertTrue(dt.getHolder(PageInfo.class) instanceof eq);
        assertSame(dt.getHolder(AdInfo.class), dt.getHolder(AdInfo.class));
        // A subclass of a registered class gets null, so the lookup is by exact class, not by
        // inheritance.
        assertNull(dt.getHolder(OwnAdInfo.class));
    }
}

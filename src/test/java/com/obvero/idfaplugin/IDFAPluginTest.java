/*
 * Checks that the advertising ID request sends a success message to Unity and caches it. The
 * cached value is a 36-character lower-case ID followed by ";false". A later call with a null
 * context sends OnError, and the cached value stays as it was.
 */
package com.obvero.idfaplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvero.AppCase;

import org.junit.Test;

import java.util.List;

public class IDFAPluginTest extends AppCase {
    @Test
    public void theAdvertisingIdReachesUnityAndIsCachedThroughLaterFailures() throws Exception {
        // Clears the static cache so the first call has to fetch the ID.
        setStatic(IDFAPlugin.class, "cachedResult", null);
        IDFAPlugin.getIDFA();
        idleUntil(() -> sent().size() == 1);
        String result = IDFAPlugin.getCachedIDFA();
        assertTrue(result, result.matches("[0-9a-f-]{36};false"));
        IDFAPlugin.getIDFAWithContext(activity);
        idleUntil(() -> sent().size() == 2);
        IDFAPlugin.getIDFAWithContext(null);
        idleUntil(() -> sent().size() == 3);
        assertEquals(List.of("IDFAPluginAndroidCallback.OnSuccess(" + result + ")", "IDFAPluginAndroidCallback.OnSuccess(" + result + ")",
                "IDFAPluginAndroidCallback.OnError()"), sent());
        assertEquals(result, IDFAPlugin.getCachedIDFA());
    }
}

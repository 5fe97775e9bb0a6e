/*
 * Tests LiveUpdateIonicPreferences on a SharedPreferences file from Robolectric's application:
 * synced bundle ids become superseded when a new id or app version arrives, and several managers
 * store under name-suffixed keys such as "lastSyncedBundleId.live" in one file.
 */
package io.sysatix.capacitorjs.plugins.liveupdate.providers.ionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdateIonicPreferencesTest {

    /**
     * JUnit builds a new test instance for each test, so these fields are created anew every time.
     */
    private final SharedPreferences shared = RuntimeEnvironment.getApplication()
            .getSharedPreferences(LiveUpdateIonicPreferences.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    private final LiveUpdateIonicPreferences live = new LiveUpdateIonicPreferences(shared, "live");

    @Test
    public void syncedBundlesAreSupersededByNewBundlesAndNewAppVersions() {
        // Recording the same id twice supersedes nothing; only the different id b2 moves b1 into
        // the superseded set.
        live.setLastSyncedBundleId("b1", "10");
        live.setLastSyncedBundleId("b1", "10");
        assertEquals(Set.of(), live.getSupersededBundleIds());
        live.setLastSyncedBundleId("b2", "10");
        assertEquals(Set.of("b1"), live.getSupersededBundleIds());

        // The unchanged version "10" keeps b2, while "11" clears it and adds it to the superseded
        // set beside b1.
        live.resetLastSyncedBundleIdIfVersionChanged("10");
        assertEquals("b2", live.getLastSyncedBundleId());
        live.resetLastSyncedBundleIdIfVersionChanged("11");
        assertNull(live.getLastSyncedBundleId());
        assertEquals(Set.of("b1", "b2"), live.getSupersededBundleIds());

        live.removeSupersededBundleIds(Set.of("b1"));
        assertEquals(Set.of("b2"), live.getSupersededBundleIds());
        // Removing the last superseded id deletes the key itself rather than leaving an empty set.
        live.removeSupersededBundleIds(Set.of("b2"));
        assertFalse(shared.contains("supersededBundleIds.live"));
    }

    @Test
    public void withoutAStoredVersionTheBundleIsKept() {
        // Only the bundle key is written, with no stored version, so the check below keeps b1.
        shared.edit().putString("lastSyncedBundleId.live", "b1").commit();
        live.resetLastSyncedBundleIdIfVersionChanged("11");
        assertEquals("b1", live.getLastSyncedBundleId());
    }

    @Test
    public void managersShareTheFileWithoutClashing() {
        // Beta's x1, superseded by x2, stays out of live's set; the all-managers view holds each
        // manager's current id: b1 and x2.
        LiveUpdateIonicPreferences beta = new LiveUpdateIonicPreferences(shared, "beta");
        live.setLastSyncedBundleId("b1", "10");
        beta.setLastSyncedBundleId("x1", "10");
        beta.setLastSyncedBundleId("x2", "10");

        assertEquals("b1", live.getLastSyncedBundleId());
        assertEquals(Set.of(), live.getSupersededBundleIds());
        assertEquals(Set.of("b1", "x2"), live.getLastSyncedBundleIdsOfAllManagers());
    }
}

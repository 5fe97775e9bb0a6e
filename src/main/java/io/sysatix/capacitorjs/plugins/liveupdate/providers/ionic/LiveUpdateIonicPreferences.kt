/*
 * Persists live update sync state per manager in SharedPreferences, suffixing each key with
 * stateKey so several managers can share one preferences file. Syncing a different bundle, or
 * detecting a changed version code, moves the previous bundle id into a superseded set, which
 * callers later prune with removeSupersededBundleIds.
 */
package io.sysatix.capacitorjs.plugins.liveupdate.providers.ionic

import android.content.SharedPreferences

class LiveUpdateIonicPreferences(private val sharedPreferences: SharedPreferences, stateKey: String) {
    companion object {
        const val SHARED_PREFERENCES_NAME = "SysatixLiveUpdateIonicProvider"
        private const val LAST_SYNCED_BUNDLE_ID_PREFIX = "lastSyncedBundleId."
        private const val LAST_VERSION_CODE_PREFIX = "lastVersionCode."
        private const val SUPERSEDED_BUNDLE_IDS_PREFIX = "supersededBundleIds."
    }

    /**
     * Each key joins a shared prefix and the stateKey; for example, the stateKey "main" gives
     * "lastSyncedBundleId.main".
     */
    private val lastSyncedBundleIdKey = LAST_SYNCED_BUNDLE_ID_PREFIX + stateKey
    private val lastVersionCodeKey = LAST_VERSION_CODE_PREFIX + stateKey
    private val supersededBundleIdsKey = SUPERSEDED_BUNDLE_IDS_PREFIX + stateKey

    fun getLastSyncedBundleId(): String? = sharedPreferences.getString(lastSyncedBundleIdKey, null)

    /**
     * Scans every stored entry for the bundle id prefix, whatever its stateKey, so the result
     * covers all managers; non-string values are dropped and duplicate ids collapse into one
     * entry.
     */
    fun getLastSyncedBundleIdsOfAllManagers(): Set<String> {
        return sharedPreferences.all
            .filterKeys { it.startsWith(LAST_SYNCED_BUNDLE_ID_PREFIX) }
            .values
            .mapNotNull { it as? String }
            .toSet()
    }

    fun getSupersededBundleIds(): Set<String> {
        // If no set has been stored, an empty set is returned instead of null.
        return sharedPreferences.getStringSet(supersededBundleIdsKey, null)?.toSet() ?: emptySet()
    }

    fun removeSupersededBundleIds(bundleIds: Set<String>) {
        if (bundleIds.isEmpty()) return
        val remaining = getSupersededBundleIds() - bundleIds
        sharedPreferences
            .edit()
            .apply {
                // The key is deleted once nothing remains, rather than keeping an empty set.
                if (remaining.isEmpty()) {
                    remove(supersededBundleIdsKey)
                } else {
                    putStringSet(supersededBundleIdsKey, remaining)
                }
            }
            .apply()
    }

    // When the app version differs from the one stored with the last synced bundle,
    // the bundle is marked as superseded and the sync state is cleared.
    fun resetLastSyncedBundleIdIfVersionChanged(versionCode: String) {
        // A bundle id and a version code must both be stored; if either is missing, nothing
        // changes.
        val lastSyncedBundleId = getLastSyncedBundleId() ?: return
        val lastVersionCode = sharedPreferences.getString(lastVersionCodeKey, null) ?: return
        if (lastVersionCode != versionCode) {
            sharedPreferences
                .edit()
                .putStringSet(supersededBundleIdsKey, getSupersededBundleIds() + lastSyncedBundleId)
                .remove(lastSyncedBundleIdKey)
                .remove(lastVersionCodeKey)
                .apply()
        }
    }

    fun setLastSyncedBundleId(bundleId: String, versionCode: String) {
        sharedPreferences
            .edit()
            .apply {
                val currentLastSyncedBundleId = getLastSyncedBundleId()
                // Syncing the same bundle id again leaves the superseded set alone; a different id
                // is added to it in the same edit that writes the new values.
                if (currentLastSyncedBundleId != null && currentLastSyncedBundleId != bundleId) {
                    putStringSet(supersededBundleIdsKey, getSupersededBundleIds() + currentLastSyncedBundleId)
                }
                putString(lastSyncedBundleIdKey, bundleId)
                putString(lastVersionCodeKey, versionCode)
            }
            .apply()
    }
}

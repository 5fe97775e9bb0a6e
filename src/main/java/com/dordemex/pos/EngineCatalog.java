package com.dordemex.pos;

import android.os.Build;

/**
 * Engine versions this build can fetch, each limited to a range of API levels and native ABIs.
 */
final class EngineCatalog {

    /** One engine build this app can fetch. */
    static final class Entry {
        final int minSdk;       // Lowest API level this engine is served to...
        final int maxSdk;       // ...up to this one.
        final String version;   // Version name.
        final String url;       // Direct HTTPS link to the APK.
        final String sha256;    // Lowercase hex SHA-256 of the APK.
        final long size;        // Expected APK size in bytes.
        final String[] abis;    // Native ABIs served from this APK.

        Entry(int minSdk, int maxSdk, String version, String url, String sha256, long size,
              String... abis) {
            this.minSdk = minSdk;
            this.maxSdk = maxSdk;
            this.version = version;
            this.url = url;
            this.sha256 = sha256;
            this.size = size;
            this.abis = abis;
        }
    }

    /** All engines this build can serve; the first matching entry wins. */
    private static final Entry[] ENTRIES = {
        new Entry(26, 33,
            "131.0.6778.39",
            "https://downloads.pos-vendor.example/files/other/android-system-webview-131-0-6778-39-Android-10.apk",
            "3d858164d66463edff1c7d93a9dba06494505d283ff8c39b0611fcd4819c333d",
            237689307L,
            "arm64-v8a", "armeabi-v7a"),
    };

    private EngineCatalog() {
    }

    /**
     * The engine to serve on this device — the entry valid for this API level and matching the
     * process's native ABI — or null when none exists.
     */
    static Entry find() {
        String abi = processAbi();
        if (abi == null) {
            return null;
        }
        for (Entry entry : ENTRIES) {
            if (Build.VERSION.SDK_INT < entry.minSdk || Build.VERSION.SDK_INT > entry.maxSdk) {
                continue;
            }
            for (String supported : entry.abis) {
                if (supported.equals(abi)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** The preferred ABI for this process's bitness, or null when the device reports none. */
    static String processAbi() {
        String[] abis = android.os.Process.is64Bit()
                ? Build.SUPPORTED_64_BIT_ABIS
                : Build.SUPPORTED_32_BIT_ABIS;
        return abis.length > 0 ? abis[0] : null;
    }
}

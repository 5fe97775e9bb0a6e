package com.dordemex.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Persistent state of the downloaded engine: its files under files/webview and its bookkeeping
 * in shared preferences.
 */
final class EngineStore {

    static final String TAG = "PosWebViewEngine";

    private static final String PREFS = "pos_webview_engine";
    private static final String KEY_INSTALLED_SHA256 = "installed_sha256";
    private static final String KEY_INSTALLED_ABI = "installed_abi";
    private static final String KEY_UNCONFIRMED_LOADS = "unconfirmed_loads";

    /**
     * After this many consecutive engine loads without a confirmed page load, the engine is
     * presumed broken on this device.
     */
    private static final int MAX_UNCONFIRMED_LOADS = 2;

    private final SharedPreferences prefs;
    private final File dir;

    EngineStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        dir = new File(context.getFilesDir(), "webview");
    }

    /** The installed engine APK. */
    File apkFile() {
        return new File(dir, "engine.apk");
    }

    /** Native libraries extracted from the engine APK, one subdirectory per ABI. */
    File libsDir() {
        return new File(dir, "engine.apk-libs");
    }

    /** Where a download in progress is staged before verification. */
    File downloadFile() {
        return new File(dir, "engine.apk.download");
    }

    File dir() {
        return dir;
    }

    /** True when the given engine is recorded as installed for the ABI and its files are present. */
    boolean isInstalled(EngineCatalog.Entry entry, String abi) {
        if (!entry.sha256.equals(prefs.getString(KEY_INSTALLED_SHA256, null))) {
            return false;
        }
        if (!abi.equals(prefs.getString(KEY_INSTALLED_ABI, null))) {
            return false;
        }
        // Catches truncated installs and wiped library directories.
        File apk = apkFile();
        String[] libs = new File(libsDir(), abi).list();
        return apk.isFile() && apk.length() == entry.size && libs != null && libs.length > 0;
    }

    /**
     * Installs a verified engine APK: moves it into place, extracts the native libraries for the
     * given ABI, and records the version.
     */
    void install(File downloaded, EngineCatalog.Entry entry, String abi) throws IOException {
        clear();
        File apk = apkFile();
        if (!downloaded.renameTo(apk)) {
            throw new IOException("Cannot move " + downloaded + " to " + apk);
        }
        extractNativeLibraries(apk, abi, new File(libsDir(), abi));
        prefs.edit()
                .putString(KEY_INSTALLED_SHA256, entry.sha256)
                .putString(KEY_INSTALLED_ABI, abi)
                .commit();
    }

    /** Deletes the engine and its bookkeeping. */
    void clear() {
        prefs.edit()
                .remove(KEY_INSTALLED_SHA256)
                .remove(KEY_INSTALLED_ABI)
                .commit();
        deleteRecursively(apkFile());
        deleteRecursively(libsDir());
        deleteRecursively(new File(dir, "oat"));
    }

    /** True once too many engine loads in a row went unconfirmed. */
    boolean isDisabledByCrashGuard() {
        return prefs.getInt(KEY_UNCONFIRMED_LOADS, 0) >= MAX_UNCONFIRMED_LOADS;
    }

    /** Counts one engine load that has not been confirmed yet. */
    void markLoadStarted() {
        prefs.edit().putInt(KEY_UNCONFIRMED_LOADS, prefs.getInt(KEY_UNCONFIRMED_LOADS, 0) + 1)
                .commit();
    }

    /** The current engine loaded a real page: clears the crash guard's count. */
    void confirmLoad() {
        prefs.edit().putInt(KEY_UNCONFIRMED_LOADS, 0).apply();
    }

    private static void extractNativeLibraries(File apk, String abi, File outDir)
            throws IOException {
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            throw new IOException("Cannot create " + outDir);
        }
        String prefix = "lib/" + abi + "/";
        byte[] buffer = new byte[64 * 1024];
        int extracted = 0;
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".so")) {
                    continue;
                }
                String fileName = name.substring(prefix.length());
                if (fileName.contains("/") || fileName.contains("..")) {
                    continue; // Skips nested paths and path traversal.
                }
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(outDir, fileName))) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                extracted++;
            }
        }
        if (extracted == 0) {
            // Do not publish an empty ABI directory as installed.
            throw new IOException("No native libraries for " + abi + " in " + apk);
        }
    }

    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "Could not delete " + file);
        }
    }
}

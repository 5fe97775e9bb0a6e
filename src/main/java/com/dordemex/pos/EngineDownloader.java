package com.dordemex.pos;

import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads the engine APK and verifies its SHA-256 and size before it is handed to
 * {@link EngineStore}. Downloads are resumable: an interrupted download continues where it
 * stopped when the server honors HTTP Range requests, and the running hash resumes from the part
 * already on disk. One background thread runs at a time; callbacks are delivered on the main
 * thread to whichever listener is currently attached.
 */
final class EngineDownloader {

    interface Listener {
        void onProgress(int percent);   // 0–100, main thread.

        void onInstalled();             // Downloaded, verified, and installed, main thread.

        void onFailed(Throwable error); // Main thread.
    }

    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 30_000;
    private static final int MAX_ATTEMPTS_WITHOUT_PROGRESS = 5;
    private static final long RETRY_DELAY_MS = 3_000;
    /** Required free space in the engine directory, as a multiple of the APK size. */
    private static final double FREE_SPACE_FACTOR = 2.2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private enum State { IDLE, RUNNING, INSTALLED }

    private static State state = State.IDLE;
    private static Listener listener;
    private static int percent;

    private EngineDownloader() {
    }

    /** Starts the download if not already running; re-attaches the listener if it is. */
    static synchronized void start(EngineStore store, EngineCatalog.Entry entry, String abi,
                                   Listener attachedListener) {
        listener = attachedListener;
        switch (state) {
            case INSTALLED:
                attachedListener.onInstalled();
                return;
            case RUNNING:
                attachedListener.onProgress(percent);
                return;
            default:
                break;
        }
        state = State.RUNNING;
        percent = 0;
        new Thread(() -> run(store, entry, abi), "webview-engine-download").start();
    }

    /** Stops delivering events to the given listener (the download keeps running). */
    static synchronized void detach(Listener detachedListener) {
        if (listener == detachedListener) {
            listener = null;
        }
    }

    private static void run(EngineStore store, EngineCatalog.Entry entry, String abi) {
        File part = store.downloadFile();
        try {
            File dir = store.dir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            store.clear(); // At most one engine version on disk.
            if (part.length() > entry.size) {
                EngineStore.deleteRecursively(part); // Corrupt; restart the download.
            }
            long needed = (long) (entry.size * FREE_SPACE_FACTOR) - part.length();
            long free = new StatFs(dir.getPath()).getAvailableBytes();
            if (free < needed) {
                throw new IOException("Not enough free space: " + free + " bytes, "
                        + needed + " needed");
            }
            long started = System.currentTimeMillis();
            String digest = fetch(entry, part);
            long downloaded = part.length();
            if (downloaded != entry.size || !entry.sha256.equals(digest)) {
                EngineStore.deleteRecursively(part);
                throw new IOException("Engine verification failed: " + downloaded + " bytes, sha256 "
                        + digest);
            }
            Log.i(EngineStore.TAG, "Downloaded and verified " + entry.version + " in "
                    + (System.currentTimeMillis() - started) + " ms");
            started = System.currentTimeMillis();
            store.install(part, entry, abi);
            Log.i(EngineStore.TAG, "Installed " + entry.version + " (" + abi + ") in "
                    + (System.currentTimeMillis() - started) + " ms");
            finish(true, null);
        } catch (Throwable error) {
            Log.e(EngineStore.TAG, "Engine download failed", error);
            store.clear();
            finish(false, error);
        }
    }

    /**
     * Fetches the APK into {@code file} — appending after any part already on disk via an HTTP
     * Range request — and returns the lowercase hex SHA-256 of the whole file.
     */
    private static String fetch(EngineCatalog.Entry entry, File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long offset = hashExisting(file, digest);
        if (offset > 0) {
            Log.i(EngineStore.TAG, "Resuming the download at " + offset + " bytes");
        }
        int stalledAttempts = 0;
        while (offset < entry.size) {
            long before = offset;
            try {
                offset = fetchFrom(entry, file, offset, digest);
            } catch (IOException e) {
                // fetchFrom() hashed whatever it wrote before failing: continue from the file's
                // length, and give up after too many attempts in a row without progress.
                long committed = file.length();
                stalledAttempts = committed > offset ? 0 : stalledAttempts + 1;
                if (stalledAttempts >= MAX_ATTEMPTS_WITHOUT_PROGRESS) {
                    throw e;
                }
                long delay = RETRY_DELAY_MS << Math.max(0, stalledAttempts - 1);
                Log.w(EngineStore.TAG, "Download interrupted at " + committed + " bytes, "
                        + "resuming in " + delay + " ms: " + e);
                Thread.sleep(delay);
                offset = committed;
                continue;
            }
            if (offset == before) {
                throw new IOException("Server sent no data at " + offset + " bytes");
            }
            stalledAttempts = 0;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Rebuilds the running hash over bytes already on disk; returns how many there are. */
    private static long hashExisting(File file, MessageDigest digest) throws IOException {
        if (!file.isFile()) {
            return 0;
        }
        long total = 0;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
                total += read;
            }
        }
        return total;
    }

    /**
     * Continues the download at {@code offset} and returns the new total size. Restarts from the
     * beginning, resetting the hash, when the server ignores the Range header. Hashes as it writes.
     */
    private static long fetchFrom(EngineCatalog.Entry entry, File file, long offset,
                                  MessageDigest digest) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(entry.url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        try {
            int status = connection.getResponseCode();
            if (offset > 0 && status == HttpURLConnection.HTTP_OK) {
                Log.w(EngineStore.TAG, "Server ignored the Range header, downloading from the start");
                digest.reset();
                offset = 0;
            } else if (status != (offset > 0 ? HttpURLConnection.HTTP_PARTIAL
                    : HttpURLConnection.HTTP_OK)) {
                throw new IOException("HTTP " + status + " for " + entry.url);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    offset += read;
                    if (offset > entry.size) {
                        throw new IOException("Download larger than expected");
                    }
                    out.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    progress((int) (100 * offset / entry.size));
                }
            }
        } finally {
            connection.disconnect();
        }
        return offset;
    }

    private static synchronized void progress(int value) {
        if (value == percent) {
            return;
        }
        percent = value;
        Listener target = listener;
        if (target != null) {
            MAIN.post(() -> target.onProgress(value));
        }
    }

    private static synchronized void finish(boolean installed, Throwable error) {
        state = installed ? State.INSTALLED : State.IDLE;
        Listener target = listener;
        if (target == null) {
            return;
        }
        if (installed) {
            MAIN.post(target::onInstalled);
        } else {
            MAIN.post(() -> target.onFailed(error));
        }
    }
}

/*
 * Drives the WebView engine upgrade under Robolectric against a local HTTP server that serves a
 * small zip as the engine APK. setUp points the first catalog entry at that server with the zip's
 * SHA-256 and size, gives the files directory ample free space and reports an old system WebView.
 * Tests then rerun PosApplication.onCreate to see which EngineStatus it picks, drive the download
 * screen in MainActivity, or call EngineDownloader and EngineStore directly. Static state in
 * PosApplication, MainActivity, EngineDownloader and the catalog array outlives a test, so
 * tearDown puts it back.
 */
package com.dordemex.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * Robolectric builds the application named in the manifest, so the cast gives the app under
     * test.
     */
    private final PosApplication app = (PosApplication) RuntimeEnvironment.getApplication();
    private final EngineStore store = new EngineStore(app);
    /**
     * The preferences PosApplication counts unconfirmed engine loads in.
     */
    private final SharedPreferences guard =
            app.getSharedPreferences("pos_webview_engine", Context.MODE_PRIVATE);
    private final String abi = EngineCatalog.processAbi();
    /**
     * The Range header of each request the server got, in order, or null when a request had none.
     */
    private final List<String> ranges = new ArrayList<>();
    private EngineCatalog.Entry[] catalog;
    private EngineCatalog.Entry original;
    private HttpServer server;
    private byte[] apk;
    /**
     * When false, the server ignores Range and always sends the whole file with 200.
     */
    private boolean honourRange = true;

    @Before
    public void setUp() throws Exception {
        // A zip with native libraries stands for the engine APK.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("lib/" + abi + "/libwebviewchromium.so"));
            // Random bytes from a fixed seed barely shrink when zipped. The APK therefore stays
            // near 200 KB, and the 1000- and 5000-byte partial files fall well inside it.
            byte[] library = new byte[200_000];
            new Random(1).nextBytes(library);
            zip.write(library);
        }
        apk = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/engine.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // A header of bytes=1000- loses every non-digit and gives 1000; with no header, or
            // with honourRange off, the body starts at 0.
            int from = range != null && honourRange
                    ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // A resumed request gets 206 with the rest of the file; any other gets 200 with all of
            // it.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk, from, apk.length - from);
            }
        });
        server.start();
        // The array itself, not a copy, so replacing catalog[0] changes what the app reads until
        // tearDown puts the original back.
        catalog = ReflectionHelpers.getStaticField(EngineCatalog.class, "ENTRIES");
        original = catalog[0];
        catalog[0] = entry(sha256(apk));
        // Total, free and available blocks. 10 000 is ample; downloadNeedsFreeSpaceForTheEngine
        // drops free and available to 100.
        ShadowStatFs.registerStats(app.getFilesDir(), 10_000, 10_000, 10_000);
        // Old enough that a matching catalog entry leads to a download.
        ShadowLoadedWebView.setSystemWebView("100.0.4896.127");
    }

    @After
    public void tearDown() {
        server.stop(0);
        catalog[0] = original;
        // A new process starts with these.
        ReflectionHelpers.setStaticField(PosApplication.class, "engineStatus",
                PosApplication.EngineStatus.SYSTEM);
        ReflectionHelpers.setStaticField(MainActivity.class, "skipEngineDownload", false);
        resetDownloader();
    }

    private static void resetDownloader() {
        // Sets state back to the first constant of its enum type.
        ReflectionHelpers.setStaticField(EngineDownloader.class, "state",
                ReflectionHelpers.getStaticField(EngineDownloader.class, "state").getClass()
                        .getEnumConstants()[0]);
    }

    @Test
    public void startKeepsTheSystemWebViewUnlessAnEngineIsNeededAndFits() {
        // Version 111 keeps the system WebView even though catalog[0] matches; 110 further down
        // leads to a download once the entry fits.
        ShadowLoadedWebView.setSystemWebView("111.0.5563.57");
        assertStartDecides(PosApplication.EngineStatus.SYSTEM);
        // With no current WebView package known, start stays on the system provider.
        ShadowWebView.setCurrentWebViewPackage(null);
        assertStartDecides(PosApplication.EngineStatus.SYSTEM);
        ShadowLoadedWebView.setSystemWebView("110.0.5481.153");
        catalog[0] = original; // Served to API 26-33 only; this is 35.
        assertStartDecides(PosApplication.EngineStatus.SYSTEM);
        catalog[0] = new EngineCatalog.Entry(26, 35, "test", "", "", 1, "mips"); // Another ABI.
        assertStartDecides(PosApplication.EngineStatus.SYSTEM);
        catalog[0] = entry(sha256(apk));
        // With version 110, an API range that covers 35 and this process's ABI, start asks for a
        // download and remembers the chosen entry and ABI.
        assertStartDecides(PosApplication.EngineStatus.DOWNLOAD_PENDING);
        assertSame(catalog[0], PosApplication.engineEntry());
        assertEquals(abi, PosApplication.engineAbi());
    }

    @Test
    public void installedEngineIsCountedAndLoadedUntilTheCrashGuardTrips() throws Exception {
        // Puts the full APK where a download lands and installs it, so start finds an engine
        // already in place.
        File download = store.downloadFile();
        download.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(download)) {
            out.write(apk);
        }
        store.install(download, catalog[0], abi);

        // The load is counted before it is tried, so the count is 1 although start ends on SYSTEM.
        assertStartDecides(PosApplication.EngineStatus.SYSTEM);
        assertEquals(1, guard.getInt("unconfirmed_loads", 0));
        // WebViewReplace was handed the engine; the test host has no renderer to load it.
        ShadowLog.LogItem failure = ShadowLog.getLogsForTag(PosApplication.TAG).stream()
                .filter(item -> item.throwable != null).findFirst().get();
        assertEquals("not a readable APK: " + store.apkFile(), failure.throwable.getMessage());
        app.confirmEngineLoaded(); // Not loaded: the count stays.
        assertEquals(1, guard.getInt("unconfirmed_loads", 0));

        // Each restart counts one more load until the count reaches two; the third start leaves it
        // there.
        app.onCreate();
        assertEquals(2, guard.getInt("unconfirmed_loads", 0));
        app.onCreate();
        assertEquals(2, guard.getInt("unconfirmed_loads", 0));
    }

    @Test
    public void downloadScreenInstallsTheEngineAndRestarts() {
        assertStartDecides(PosApplication.EngineStatus.DOWNLOAD_PENDING);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);

        // setup starts the download. Idling the main looper until the app exits lets the progress
        // and install callbacks run; the 20-second deadline fails the test if no exit comes.
        expectExit(() -> {
            screen.setup();
            assertEquals(app.getString(R.string.webview_upgrade_downloading), status(screen));
            idleUntil(() -> false);
        });

        MainActivity activity = screen.get();
        assertEquals(app.getString(R.string.webview_upgrade_restarting), status(screen));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.webview_upgrade_progress)).getProgress());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.webview_upgrade_percent)).getText());
        assertTrue(store.isInstalled(catalog[0], abi));
        assertTrue(new File(store.libsDir(), abi + "/libwebviewchromium.so").isFile());
        // The restart screen gets this process's id so it can end it.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(EngineRestartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(android.os.Process.myPid(), restart.getIntExtra("main_pid", 0));
    }

    @Test
    public void failedDownloadOffersRetryAndContinue() {
        // An expected hash that differs from the served file's makes each attempt fail
        // verification.
        catalog[0] = entry("0".repeat(64));
        assertStartDecides(PosApplication.EngineStatus.DOWNLOAD_PENDING);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        View buttons = screen.get().findViewById(R.id.webview_upgrade_error_buttons);
        String failed = app.getString(R.string.webview_upgrade_failed);
        idleUntil(() -> failed.equals(status(screen)));
        // A file that failed verification is deleted, not kept for a resume.
        assertFalse(store.downloadFile().exists()); // Failed verification.
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.webview_upgrade_progress).getVisibility());

        screen.get().findViewById(R.id.webview_upgrade_retry).performClick();
        assertEquals(View.GONE, buttons.getVisibility());
        idleUntil(() -> failed.equals(status(screen)));
        // The retry made one more request to the server.
        assertEquals(2, ranges.size());

        screen.get().findViewById(R.id.webview_upgrade_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://localhost",
                shadowOf(screen.get().getBridge().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void restartKillsTheOldProcessAndLaunchesTheAppInANewTask() {
        // ShadowProcess only records the kill of this pid.
        Intent intent = new Intent(app, EngineRestartActivity.class).putExtra("main_pid", 4242);
        ActivityController<EngineRestartActivity> restart =
                Robolectric.buildActivity(EngineRestartActivity.class, intent);

        // Creating the activity is enough: it kills the old process, launches the app and exits.
        expectExit(restart::create);

        assertTrue(ShadowProcess.wasKilled(4242));
        Intent launch = shadowOf(restart.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Masks out any other flags the launch carries and checks that both task flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                launch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void downloadResumesWithRangeAndStartsOverWhenRangeIsIgnored() throws Exception {
        // A first 1000 bytes already on disk make the download ask for the rest with bytes=1000-.
        writePart(1000);
        assertTrue(download());
        assertEquals("bytes=1000-", ranges.get(0));
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(store.apkFile().toPath()));

        honourRange = false;
        store.clear();
        // The server now answers the range request with 200 and the whole file. The result still
        // matches, so the partial file was dropped rather than appended to.
        writePart(5000);
        ranges.clear();
        assertTrue(download());
        assertEquals("bytes=5000-", ranges.get(0));
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(store.apkFile().toPath()));
    }

    @Test
    public void downloadNeedsFreeSpaceForTheEngine() {
        // 100 free and available blocks are too little for this engine, so the download fails
        // before any request.
        ShadowStatFs.registerStats(app.getFilesDir(), 10_000, 100, 100);
        assertFalse(download());
        assertTrue(ranges.isEmpty());
    }

    private void assertStartDecides(PosApplication.EngineStatus expected) {
        // Clearing the remembered entry makes onCreate decide again from the current catalog and
        // WebView version.
        ReflectionHelpers.setStaticField(PosApplication.class, "engineEntry", null);
        app.onCreate();
        assertEquals(expected, PosApplication.engineStatus());
    }

    private boolean download() {
        // An array so the listener can write the answer; null means no answer yet.
        Boolean[] installed = new Boolean[1];
        EngineDownloader.start(store, catalog[0], abi, new EngineDownloader.Listener() {
            @Override public void onProgress(int percent) {}
            @Override public void onInstalled() { installed[0] = true; }
            @Override public void onFailed(Throwable error) { installed[0] = false; }
        });
        idleUntil(() -> installed[0] != null);
        resetDownloader(); // An installed engine is not downloaded again in this process.
        return installed[0];
    }

    private void writePart(int length) throws Exception {
        store.dir().mkdirs();
        try (OutputStream out = new FileOutputStream(store.downloadFile())) {
            // Only the first length bytes, as an interrupted download would leave them.
            out.write(apk, 0, length);
        }
    }

    private EngineCatalog.Entry entry(String sha256) {
        // Covers API 26 to 35 and this process's ABI, and points at the local server with the
        // APK's real size.
        return new EngineCatalog.Entry(26, 35, "test",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/engine.apk",
                sha256, apk.length, abi);
    }

    private static String status(ActivityController<MainActivity> screen) {
        return ((TextView) screen.get().findViewById(R.id.webview_upgrade_status)).getText().toString();
    }

    private static void idleUntil(BooleanSupplier done) {
        // Polls every 20 ms and runs the main looper each time, so callbacks posted from
        // background work reach the listeners and views.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs code that ends the process; the exit is stopped here so the test JVM goes on. */
    private static void expectExit(Runnable code) {
        // Every permission check passes so the test can go on; only System.exit is turned into an
        // exception that carries its status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            code.run();
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in every case, so no later test runs under this manager.
            System.setSecurityManager(null);
        }
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package com.dordemex.pos;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.alberio.webviewup.lib.WebViewReplace;
import com.alberio.webviewup.lib.WebViewUpgrade;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Application entry point for POS.
 *
 * <p>Decides, at process start, whether to replace an outdated system
 * WebView with an installed engine APK.
 *
 * <p>Everything is wrapped so that no failure here can crash the app: on any
 * problem the app keeps using the system WebView.
 */
public class PosApplication extends Application {

  static final String TAG = "PosWebViewEngine";

  /** Minimum system WebView major version accepted without replacement. */
  private static final int MIN_SYSTEM_WEBVIEW_MAJOR = 111;

  /** Engine state for this process. */
  enum EngineStatus { SYSTEM, LOADED, DOWNLOAD_PENDING }

  /**
   * Static so that plugins and activities in the same process can read the decision made in
   * onCreate.
   */
  private static EngineStatus engineStatus = EngineStatus.SYSTEM;
  private static EngineCatalog.Entry engineEntry;
  private static String engineAbi;

  static EngineStatus engineStatus() { return engineStatus; }
  static EngineCatalog.Entry engineEntry() { return engineEntry; }
  static String engineAbi() { return engineAbi; }

  @Override
  public void onCreate() {
    super.onCreate();
    try {
      // Engine matters only in the main process, where the WebView lives.
      if (!isMainProcess()) return;
      decideEngine();
    } catch (Throwable error) {
      // Never let engine handling block the app: fall back to the system WebView.
      engineStatus = EngineStatus.SYSTEM;
      Log.e(TAG, "Engine load failed, using the system WebView", error);
    }
  }

  /**
   * Clears the crash guard once the loaded engine has been confirmed to work.
   */
  void confirmEngineLoaded() {
    // Only a load that actually happened in this process is confirmed; otherwise the guard's count
    // is left untouched.
    if (engineStatus != EngineStatus.LOADED) return;
    try {
      new EngineStore(this).confirmLoad();
    } catch (Throwable error) {
      Log.e(TAG, "Could not clear the engine crash guard", error);
    }
  }

  private void decideEngine() throws Exception {
    PackageInfo system = systemWebViewPackage();
    String systemVersion = system == null ? null : system.versionName;
    Log.i(
      TAG,
      "System WebView: "
        + (system == null ? null : system.packageName)
        + " " + systemVersion
    );

    // With no version, either no provider was found or it had no versionName; replacing it would
    // be blind.
    if (systemVersion == null) {
      // Cannot tell whether it is safe to replace. Keep what works.
      Log.w(TAG, "System WebView version unknown, keeping it");
      return;
    }
    // An unparsable version counts as major 0, so it is treated as outdated.
    if (majorVersion(systemVersion) >= MIN_SYSTEM_WEBVIEW_MAJOR) {
      Log.i(TAG, "System WebView meets the floor, keeping it");
      return;
    }

    EngineCatalog.Entry entry = EngineCatalog.find();
    String abi = EngineCatalog.processAbi();
    if (entry == null) {
      Log.i(
        TAG,
        "No engine for API " + Build.VERSION.SDK_INT
          + " / " + abi + ", keeping the system WebView"
      );
      return;
    }

    EngineStore store = new EngineStore(this);
    // Checked before the load is marked, so a disabled engine is never attempted again in this
    // process.
    if (store.isDisabledByCrashGuard()) {
      Log.w(
        TAG,
        "Engine disabled after repeated unconfirmed loads, keeping the system WebView"
      );
      return;
    }

    // Expose the chosen engine even when it cannot be loaded yet.
    engineEntry = entry;
    engineAbi = abi;

    if (!store.isInstalled(entry, abi)) {
      Log.i(TAG, "Engine " + entry.version + " (" + abi + ") not downloaded yet");
      engineStatus = EngineStatus.DOWNLOAD_PENDING;
      return;
    }

    // Record the load attempt so the crash guard can detect loads that never confirm.
    store.markLoadStarted();

    long started = System.currentTimeMillis();
    WebViewReplace.replace(this, store.apkFile().getPath(), store.libsDir().getPath());
    // LOADED is set only after replace returns; an exception leaves the status at SYSTEM through
    // onCreate's catch.
    engineStatus = EngineStatus.LOADED;
    Log.i(
      TAG,
      "Engine loaded: "
        + WebViewUpgrade.getUpgradeWebViewPackageName()
        + " " + WebViewUpgrade.getUpgradeWebViewVersion()
        + " in " + (System.currentTimeMillis() - started) + " ms"
    );
  }

  private PackageInfo systemWebViewPackage() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return WebView.getCurrentWebViewPackage();
    }
    try {
      // No public API before API 26; ask the WebView update service via reflection.
      Method method = Class.forName("android.webkit.WebViewFactory")
        .getDeclaredMethod("getUpdateService");
      // Reflection on a hidden API; any failure returns null, which decideEngine treats as an
      // unknown version.
      method.setAccessible(true);
      Object service = method.invoke(null);
      String name = (String) service.getClass()
        .getMethod("getCurrentWebViewPackageName")
        .invoke(service);
      if (name == null) return null;
      return getPackageManager().getPackageInfo(name, 0);
    } catch (Throwable error) {
      Log.w(TAG, "Could not read the system WebView provider", error);
      return null;
    }
  }

  private boolean isMainProcess() throws IOException {
    String process;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      process = Application.getProcessName();
    } else {
      try (
        BufferedReader reader =
          new BufferedReader(new FileReader("/proc/self/cmdline"))
      ) {
        process = reader.readLine();
      }
    }
    // On older APIs, cmdline is NUL padded, so trim removes the trailing zero bytes before the
    // compare.
    return process != null && process.trim().equals(getPackageName());
  }

  private static int majorVersion(String version) {
    // For example, "110.0.5481.153" gives 110 and "95" gives 95.
    int dot = version.indexOf('.');
    try {
      return Integer.parseInt(dot >= 0 ? version.substring(0, dot) : version);
    } catch (NumberFormatException ignored) {
      return 0;
    }
  }
}

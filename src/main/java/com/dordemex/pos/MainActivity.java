/*
 * Decides at startup whether this activity shows a screen that downloads the web engine or starts
 * the bridge. On the download path it passes itself to EngineDownloader as the listener. A
 * verified install restarts the whole process so the new engine is loaded. A failure offers retry
 * or continuing with the system WebView. Once the bridge is running, each finished page load is
 * reported to the application as confirmation that the engine works.
 */
package com.dordemex.pos;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity implements EngineDownloader.Listener {

    /** Set once the user continued with the system WebView, so the recreated activity does not prompt again. */
    private static boolean skipEngineDownload;

    private TextView statusText;
    private ProgressBar progressBar;
    private TextView percentText;
    private View errorButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(SecondMonitorPlugin.class);
        registerPlugin(PaxMifarePlugin.class);
        super.onCreate(savedInstanceState);
    }

    /** Shows the engine download first when one is pending, otherwise starts the bridge. */
    @Override
    protected void load() {
        if (PosApplication.engineStatus() == PosApplication.EngineStatus.DOWNLOAD_PENDING
                && !skipEngineDownload) {
            showEngineDownload();
        } else {
            startBridge();
        }
    }

    @Override
    public void onDestroy() {
        // The download keeps running after detach. A new activity that calls start() again is
        // re-attached and immediately gets the current percent, or onInstalled if it already
        // finished.
        EngineDownloader.detach(this);
        super.onDestroy();
    }

    private void startBridge() {
        super.load();

        WebView webView = getBridge().getWebView();
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Each finished page load confirms that the engine works.
        getBridge().addWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoaded(WebView ignored) {
                ((PosApplication) getApplication()).confirmEngineLoaded();
            }
        });
    }

    private void showEngineDownload() {
        setContentView(R.layout.webview_upgrade);
        // Keep the screen on during the download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        statusText = findViewById(R.id.webview_upgrade_status);
        progressBar = findViewById(R.id.webview_upgrade_progress);
        percentText = findViewById(R.id.webview_upgrade_percent);
        errorButtons = findViewById(R.id.webview_upgrade_error_buttons);

        Button retry = findViewById(R.id.webview_upgrade_retry);
        Button continueButton = findViewById(R.id.webview_upgrade_continue);
        retry.setOnClickListener(v -> startDownload());
        continueButton.setOnClickListener(v -> continueWithSystemWebView());

        // Starts the download at once. The retry button repeats this same call after a failure,
        // when the downloader has returned to idle.
        startDownload();
    }

    private void startDownload() {
        statusText.setText(R.string.webview_upgrade_downloading);
        progressBar.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);
        errorButtons.setVisibility(View.GONE);
        // Resets the bar to 0 before start(), which reports the real percent right away if a
        // download is already running.
        onProgress(0);
        EngineDownloader.start(new EngineStore(this), PosApplication.engineEntry(),
                PosApplication.engineAbi(), this);
    }

    @Override
    public void onProgress(int percent) {
        // Does nothing until showEngineDownload has bound the views.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(percent);
        percentText.setText(getString(R.string.webview_upgrade_percent, percent));
    }

    @Override
    public void onInstalled() {
        if (statusText != null) {
            statusText.setText(R.string.webview_upgrade_restarting);
        }
        // The installed engine is only picked up by a new process, so the activity restarts the
        // process instead of going on to startBridge.
        restartProcess();
    }

    @Override
    public void onFailed(Throwable error) {
        if (statusText == null) {
            return;
        }
        statusText.setText(R.string.webview_upgrade_failed);
        progressBar.setVisibility(View.GONE);
        percentText.setVisibility(View.GONE);
        errorButtons.setVisibility(View.VISIBLE);
    }

    private void continueWithSystemWebView() {
        Log.i(EngineStore.TAG, "Continuing with the system WebView");

        skipEngineDownload = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // recreate() runs load() again, and with the flag set it now takes the startBridge branch.
        recreate();
    }

    /** Relaunches the app so the installed engine is loaded. */
    private void restartProcess() {
        Log.i(EngineStore.TAG, "Restarting to load the engine");
        EngineRestartActivity.restart(this);
        // Exits right after launching EngineRestartActivity, which kills this pid if it is still
        // alive and then starts the launcher activity.
        Runtime.getRuntime().exit(0);
    }
}

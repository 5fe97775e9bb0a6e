package com.dordemex.pos;

import android.content.pm.PackageInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView has no renderer: here every page has finished loading, and the settings
 * start from the renderer's default of blocking mixed content.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {

    private boolean rendererDefaults;

    @Implementation
    @Override
    protected WebSettings getSettings() {
        WebSettings settings = super.getSettings();
        if (!rendererDefaults) {
            rendererDefaults = true;
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        return settings;
    }

    @Implementation
    protected int getProgress() {
        return 100;
    }

    /** Robolectric has no system WebView package either; this stands for the device's. */
    static void setSystemWebView(String version) {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = version;
        setCurrentWebViewPackage(webView);
    }
}

package com.dordemex.pos;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView has no renderer to report progress; here every page has finished loading. */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {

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

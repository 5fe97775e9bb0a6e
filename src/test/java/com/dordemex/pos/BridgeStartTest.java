package com.dordemex.pos;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {

    @Test
    public void bridgeShowsThePageAndAPageLoadConfirmsTheEngine() throws Exception {
        ShadowLoadedWebView.setSystemWebView("120.0.6099.43");
        // A loaded engine with one unconfirmed load.
        ReflectionHelpers.setStaticField(PosApplication.class, "engineStatus",
                PosApplication.EngineStatus.LOADED);
        // The same preferences and key that PosApplication keeps its crash guard in.
        SharedPreferences guard = RuntimeEnvironment.getApplication()
                .getSharedPreferences("pos_webview_engine", Context.MODE_PRIVATE);
        // commit writes synchronously, so the count is stored before the activity starts.
        guard.edit().putInt("unconfirmed_loads", 1).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getBridge().getPlugin("SecondMonitor"));
        WebView page = activity.getBridge().getWebView();
        assertEquals("https://localhost", shadowOf(page).getLastLoadedUrl());
        // Asking for the page the way the renderer would shows what the bridge's client serves for
        // the app root.
        WebResourceResponse served = shadowOf(page).getWebViewClient()
                .shouldInterceptRequest(page, new PageRequest("https://localhost/"));
        // The served body is read as UTF-8 and checked only for the page's title.
        assertTrue(new String(served.getData().readAllBytes(), UTF_8).contains("<title>Security</title>"));
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, page.getSettings().getMixedContentMode());
        // Finishing a load while the engine is LOADED is what resets the count to zero.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://localhost");
        assertEquals(0, guard.getInt("unconfirmed_loads", -1));
        // Puts back the status a new process starts with, so later tests do not begin with a
        // loaded engine.
        ReflectionHelpers.setStaticField(PosApplication.class, "engineStatus",
                PosApplication.EngineStatus.SYSTEM);
    }

    /** The main-frame GET the renderer sends for a page. */
    private static final class PageRequest implements WebResourceRequest {
        /**
         * Parsed once, so getUrl returns the same Uri each time.
         */
        private final Uri url;

        PageRequest(String url) {
            this.url = Uri.parse(url);
        }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }
}

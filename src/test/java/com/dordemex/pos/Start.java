package com.dordemex.pos;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Robolectric creates PosApplication, then MainActivity is launched as
 * Android launches it, and the screen that came up is printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ShadowLoadedWebView.setSystemWebView("120.0.6099.43");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("Engine: " + PosApplication.engineStatus());
        if (activity.getBridge() != null) {
            System.out.println("Screen: Capacitor bridge showing "
                    + shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl()
                    + " with plugins " + activity.getBridge().getPlugin("PaxMifare").getId()
                    + ", " + activity.getBridge().getPlugin("SecondMonitor").getId());
        } else {
            TextView status = activity.findViewById(R.id.webview_upgrade_status);
            System.out.println("Screen: engine download, " + status.getText());
        }
    }
}

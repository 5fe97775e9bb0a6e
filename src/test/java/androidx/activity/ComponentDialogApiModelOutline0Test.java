/*
 * Checks under Robolectric that the static helpers of ComponentDialogApiModelOutline0 build
 * platform objects, write configuration and window fields, and pass back-invoked callbacks
 * through. Builders and setters are checked by reading back the object they return or change. The
 * back helpers need a ComponentDialog on a set-up Activity and are tried with a callback, with
 * null and with a wrong type.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentDialogApiModelOutline0Test {

    @Test
    public void newerPlatformObjectsAreBuilt() {
        // A set-up Activity supplies the Context that the shortcut builder needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent work = new Intent("work");
        // The work item must keep the very Intent passed in, so identity is asserted, not
        // equality.
        assertSame(work, ComponentDialogApiModelOutline0.createJobWorkItem(work).getIntent());
        assertEquals("pos", ComponentDialogApiModelOutline0.createShortcutInfoBuilder(activity, "pos")
                .setShortLabel("POS").build().getId());
        assertNotNull(ComponentDialogApiModelOutline0.createOutputConfiguration(
                new Size(640, 480), SurfaceTexture.class));
        // Only non-null is checked: the helper must build the exception without throwing.
        assertNotNull(ComponentDialogApiModelOutline0.createUninitializedPropertyMapException());

        Configuration configuration = new Configuration();
        // Each setter is checked by reading back the public field it is meant to write.
        ComponentDialogApiModelOutline0.setColorMode(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        ComponentDialogApiModelOutline0.setLayoutInDisplayCutoutMode(attributes,
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS,
                attributes.layoutInDisplayCutoutMode);
    }

    @Test
    public void dialogBackHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(ComponentDialogApiModelOutline0.getBackInvokedDispatcher(new ComponentDialog(activity)));
        OnBackInvokedCallback callback = () -> { };
        assertSame(callback, ComponentDialogApiModelOutline0.toOnBackInvokedCallback(callback));
        // Null goes through as null instead of failing the cast.
        assertNull(ComponentDialogApiModelOutline0.toOnBackInvokedCallback(null));
        // A String is not a callback, so the cast fails.
        assertThrows(ClassCastException.class,
                () -> ComponentDialogApiModelOutline0.toOnBackInvokedCallback("back"));
    }
}

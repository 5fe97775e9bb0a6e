/*
 * Static helpers that each make one Android framework call: building framework objects, casting an
 * untyped value to a back callback, reading a dialog's back dispatcher, and writing two
 * configuration or window fields. They share no state, so they can be called in any order.
 */
package androidx.activity

import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.hardware.camera2.params.OutputConfiguration
import android.util.Size
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogApiModelOutline0 {
    @JvmStatic
    fun createJobWorkItem(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun createShortcutInfoBuilder(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun createOutputConfiguration(surfaceSize: Size?, klass: Class<*>?): OutputConfiguration {
        // The `!!` operators throw NullPointerException if either argument is null, before the
        // constructor runs.
        return OutputConfiguration(surfaceSize!!, klass!!)
    }

    @JvmStatic
    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    @JvmStatic
    fun toOnBackInvokedCallback(onBackInvokedCallback: Any?): OnBackInvokedCallback? {
        // A null argument returns null, but a non-null value of any other type throws
        // ClassCastException.
        return onBackInvokedCallback as OnBackInvokedCallback?
    }

    @JvmStatic
    fun getBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun setColorMode(configuration: Configuration, colorMode: Int) {
        // The mode is stored unchanged, with no range check.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(attrib: WindowManager.LayoutParams, mode: Int) {
        attrib.layoutInDisplayCutoutMode = mode
    }

    /**
     * Has no effect and returns Unit.
     */
    @JvmStatic
    fun noOp() {}
}

/*
 * Sets up the Robolectric UI tests: initUi readies the runtime with "test" and Fresco, launch
 * builds and starts an activity under an AppCompat theme, and idle drains the paused main looper,
 * moving its clock forward by ms so that timed callbacks fire.
 */
package com.obvono.ui

import android.app.Activity
import android.os.Looper
import com.facebook.drawee.backends.pipeline.Fresco
import com.za.runtime.RuntimeManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the application does before the kit's screens run: the runtime and Fresco, then an AppCompat theme. */
fun initUi() {
    val app = RuntimeEnvironment.getApplication()
    RuntimeManager.init(app, "test")
    // Guarded because initUi runs before every test, and Fresco is to be initialized only once.
    if (!Fresco.hasBeenInitialized()) {
        Fresco.initialize(app)
    }
}

fun <T : Activity> launch(type: Class<T>): T {
    val controller = Robolectric.buildActivity(type)
    // The theme goes on the unstarted activity so that setup(), which runs onCreate, inflates its
    // AppCompat views under it.
    controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
    return controller.setup().get()
}

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

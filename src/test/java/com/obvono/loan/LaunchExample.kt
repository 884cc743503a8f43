/*
 * Drives the app through a scripted session the way a device would and prints each screen it
 * settles on. A stack of ActivityControllers serves as the back stack: followActivities turns the
 * starts and finishes Robolectric records into lifecycle calls on it, and settle advances the main
 * looper with real time, printing the top screen once it holds still. The fields carry state from
 * one step to the next: the pending permission request, the toast seen before a step and the last
 * printed screen.
 */
package com.obvono.loan

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The launch example (README "Start"), not a test: the host's part under Robolectric. It starts the
 * replacement server, points the manifest's ZALoanApp at it by its settings, launches MainActivity as
 * the launcher does, lets the device's clock, looper and network run until the screen settles, going
 * on to each activity the app starts, and prints the screens it shows (activity, texts, dialog).
 * `-Dtaps=a,b,...` then does one step after another: a shown text (taps it), `#id` (taps that view; on
 * a pager, its page), `swipe` (the pager's next page), `back`, `allow` / `deny` (the system's
 * permission request), `relaunch` (MainActivity again, as a later launch: what the app stored
 * stays, and so does what it holds in memory, as this JVM is its process).
 */
@RunWith(RobolectricTestRunner::class)
class LaunchExample {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set when the app asks for permissions and cleared by allow or deny; the activity that asked
     * is kept so it can receive the answer.
     */
    private var permissionRequest: Pair<Activity, ShadowActivity.PermissionsRequest>? = null
    private var toast: Toast? = null
    /**
     * The last screen printed; settle compares against it so the same screen is not printed twice
     * and a step without effect can be reported.
     */
    private var printed = ""
    /**
     * Bottom to top: the last controller is the resumed one, and an empty stack means the app has
     * closed.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top get() = stack.last().get()
    // the app's HTTP log (OkHttp's logger) is left out of the print; the server names each request
    private val httpLog = Logger.getLogger("okhttp3.OkHttpClient").apply { level = Level.OFF }

    @Test
    fun launch() {
        val gateway = TestGateway().start()
        try {
            launchMain()
            // The taps property is split on commas and trimmed, with empty parts dropped, so an
            // unset property or an empty taps= runs no step after the launch.
            for (step in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
                println("> $step")
                // Remembered before the step so that screen() prints only a toast the step itself
                // brought.
                toast = ShadowToast.getLatestToast()
                when {
                    // Down and up go to the shown dialog if there is one, else to the top
                    // activity, as the back key reaches the front window.
                    step == "back" -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
                        (shownDialog() ?: top).dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))
                    }
                    step == "relaunch" -> { close(); launchMain(); continue }
                    // Does nothing without a pending request. For allow the shadow app grants the
                    // permissions before the callback, so checks made inside it see them; the
                    // request is cleared first so one made from the callback is kept.
                    step == "allow" || step == "deny" -> permissionRequest?.let { (activity, request) ->
                        val granted = if (step == "allow") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                        if (step == "allow") shadowOf(app).grantPermissions(*request.requestedPermissions)
                        permissionRequest = null
                        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                            IntArray(request.requestedPermissions.size) { granted })
                    }
                    step == "swipe" -> pager()?.let { it.setCurrentItem(it.currentItem + 1, false) }
                    else -> tap(step)
                }
                val before = printed
                settle()
                if (printed == before && stack.isNotEmpty()) println("(no change)")
            }
        } finally {
            gateway.stop()
        }
    }

    private fun close() {
        // Only the top activity is resumed, so only it is paused and stopped; all are then
        // destroyed from the top down.
        stack.lastOrNull()?.pause()?.stop()
        stack.reversed().forEach { it.destroy() }
        stack.clear()
    }

    private fun launchMain() {
        // Clears a kill recorded by an earlier run of the app, which would otherwise end the new
        // settle at once.
        ShadowProcess.clearKilledProcesses()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        stack.add(Robolectric.buildActivity(MainActivity::class.java, launcher).setup())
        settle()
    }

    /**
     * Lets device time pass with real time until the screen has not changed for 1.5 s (at most 30 s),
     * printing it then and each other activity or dialog on the way that stays for half a second.
     */
    private fun settle() {
        // Example: if the screen last changed 2.0 s after begin and then holds, the loop exits at
        // 3.5 s; a screen that keeps changing stops it at 30 s.
        val begin = System.currentTimeMillis()
        var last = begin
        var screen = ""
        var since = last
        while (stack.isNotEmpty() && last - since < 1500 && last - begin < 30_000) {
            if (ShadowProcess.wasKilled(Process.myPid())) {
                println("(the app has killed its process: it is closed)")
                return close()
            }
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            // The looper is advanced by exactly the real time passed since the last pass, so the
            // app's timers run as they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            followActivities()
            val shown = if (stack.isEmpty()) "== (no screen: the app has closed)" else screen()
            if (shown != screen) { screen = shown; since = now }
            // Screens on the way are printed once they have held 500 ms and differ from the
            // printed one in more than their texts, so changing texts alone print nothing on the
            // way.
            if (now - since >= 500 && outline(screen) != outline(printed)) show(screen)
        }
        if (screen != printed) show(screen)
    }

    private fun show(screen: String) {
        println(screen)
        printed = screen
    }

    /** The screen without its texts: activity, dialog, request, toast. */
    private fun outline(screen: String) = screen.lines().filter { !it.startsWith("    ") }.joinToString("\n")

    /**
     * What a device does with the activities the app starts and finishes, in a device's order: the
     * one below pauses, the new one comes up, then the one below stops (and goes, if finishing).
     */
    private fun followActivities() {
        // Robolectric hands out the latest start first: take them in the order they were made
        for (intent in generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()) {
            // Resolving the intent yields the activity's class name and launch mode from the
            // manifest; it is null when no declared activity answers the intent.
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
            // The system permission request has no activity to build; it is recorded against the
            // current top for a later allow or deny.
            if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                // the system's permission dialog, answered with the steps allow / deny
                permissionRequest = top to shadowOf(top).lastRequestedPermission
                continue
            }
            if (info == null || info.packageName != app.packageName) { println("(no screen here for $intent)"); continue }
            val below = stack.lastOrNull()?.pause()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<out Activity>
            // Only a singleTask activity already on the stack is reused; any other start adds a
            // new instance.
            val running = stack.firstOrNull { it.get().javaClass == type && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK }
            if (running != null) {
                // singleTask: the running one comes to the top, the ones above it close
                while (stack.last() !== running) stack.removeAt(stack.size - 1).stop().destroy()
                running.newIntent(intent).restart().resume()
            } else {
                // The class name is set explicitly so an implicit intent reaches the resolved
                // class; the one below stops only after the new one is resumed, as on a device.
                stack.add(Robolectric.buildActivity(type, Intent(intent).setClassName(app, info.name)).setup())
                below?.stop()
            }
        }
        // filter works on a copy, so removing from stack inside the loop does not disturb it; only
        // a finishing top goes through pause and hands the resume to the one below it.
        stack.filter { it.get().isFinishing }.forEach { gone ->
            if (gone === stack.last()) {
                gone.pause()
                if (stack.size > 1) stack[stack.size - 2].restart().resume()
                gone.stop()
            }
            stack.remove(gone)
            gone.destroy()
        }
    }

    /** The top dialog shown over the top activity (one shown over a closed activity went with it). */
    private fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === top }
    }

    /**
     * One line naming the activity, then each visible text indented four spaces, then two-space
     * tags for a dialog, a pending permission request and a new toast; outline keeps only the
     * lines that are not texts.
     */
    private fun screen(): String {
        // Newlines inside a text become spaces so each text stays on one line and outline can tell
        // text lines apart.
        fun lines(texts: List<String>) = texts.joinToString("") { "\n    " + it.replace('\n', ' ') }
        val texts = lines(TestGateway.visibleTexts(top))
        val dialog = shownDialog()?.let { TestGateway.texts(it.window!!.decorView) }
            ?.let { "\n  [dialog: ${it.firstOrNull() ?: ""}]" + lines(it.drop(1)) } ?: ""
        val asked = permissionRequest?.let { "\n  [system permission request: ${it.second.requestedPermissions.joinToString()}]" } ?: ""
        val toasted = if (ShadowToast.getLatestToast() !== toast) "\n  [toast] " + ShadowToast.getTextOfLatestToast() else ""
        return "== ${top.javaClass.name}$texts$dialog$asked$toasted"
    }


    private fun pager(): ViewPager? = find(top.window.decorView) { it is ViewPager } as ViewPager?

    private fun tap(step: String) {
        // a shown dialog takes the touches
        val target = find(shownDialog()?.window?.decorView ?: top.window.decorView) {
            // A step starting with # matches a view whose id has that resource entry name, and
            // runCatching skips ids without one; any other step matches a TextView with exactly
            // that text.
            if (step.startsWith("#")) it.id != View.NO_ID && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == step.substring(1)
            else it is TextView && it.text.toString() == step
        } ?: return println("(nothing to tap: $step)")
        // On a pager the tap goes to the page whose left edge equals the current scroll, the page
        // now in view.
        val page = (target as? ViewPager)?.let { p -> (0 until p.childCount).map { p.getChildAt(it) }.firstOrNull { it.left == p.scrollX } }
        var view = page ?: target
        while (!view.isClickable && view.parent is View) view = view.parent as View
        if (view.isClickable) view.performClick() else {
            // a word over an image button: a touch at its middle reaches the button under it
            val at = IntArray(2).also { target.getLocationInWindow(it) }
            // The target's middle in window coordinates; down and up there go through the root
            // view's touch dispatch.
            val (x, y) = at[0] + target.width / 2f to at[1] + target.height / 2f
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) target.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
    }

    /**
     * Depth-first search that skips views not VISIBLE together with their whole subtree and
     * returns the first match.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (match(view)) return view
        return (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }
    }
}

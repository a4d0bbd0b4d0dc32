/*
 * Runs the app interactively on a desktop JVM. main runs the StartSession test through JUnit,
 * whose run method drives the Robolectric-hosted app from lines typed on standard input until quit
 * or the input ends. StartSession keeps its own back stack of activity controllers: settle
 * advances the main looper and its clock, and follow turns each recorded activity start into a new
 * controller and each finished activity into a result for its caller. Commands reach only the top
 * activity's windows, and starts that leave the app are remembered so pick can answer them.
 */
@file:JvmName("Start")

package com.lj.fjw.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.ScrollingView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.lj.fjw.LauncherActivity
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The app's start on this machine. Robolectric is the host: it creates the real App (storage
 * mounted), launches LauncherActivity, answers permission requests as a phone would (granted, or
 * denied with -Dfjw.denyPermissions=true or the `deny` command), lets time pass, starts each
 * activity the app asks for, prints the screen shown and takes typed commands. The backend is the one that the
 * system property fjw.baseUrl points at.
 */
fun main() {
    // Failures are printed with their stack traces and turned into exit code 1, so a crash inside
    // the session ends the process with a nonzero status.
    val result = JUnitCore.runClasses(StartSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * This text is printed at start and by help.
 */
private const val HELP = """commands:
  tap <id> | tap "<text>"    tap the view with that id (or showing that text)
  item <list id> <n>         scroll row n (from 0) of a list into view and tap it
  pull <id> down|up          pull a refresh layout down (refresh) or up (next page)
  type <id> <text>           type text into an edit field, or turn a picker wheel to the value it shows
  back                       press back (the top window takes it first)
  wait [seconds]             let time pass (default 1)
  grant | deny               answer permission requests from now on
  pick <file>                answer the last outside request (gallery, camera...) with a file
  scan <text>                the camera of a scanning screen reads this code
  screen | help | quit"""

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StartSession {

    /**
     * One entry on the session's stack: the controller, the request code it was started with (-1
     * when no result is wanted), and the starting activity, which receives the result when this
     * one finishes.
     */
    private class Shown(val controller: ActivityController<out Activity>, val requestCode: Int, val caller: Activity?)

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Activities in start order; the last entry is the screen in front.
     */
    private val stack = ArrayList<Shown>()
    /**
     * The latest start that left the app with a request code, paired with the activity waiting for
     * its answer. pick consumes it, and a newer such start replaces it.
     */
    private var outside: Pair<Intent, Activity>? = null
    /**
     * Starts from the system property and is switched by the grant and deny commands.
     */
    private var deny = System.getProperty("fjw.denyPermissions") == "true"
    /**
     * The toast count at the last print, so each toast is reported only once.
     */
    private var toastsShown = 0

    @Test
    fun run() {
        // Storage is mounted before the app starts, so the app finds external storage available
        // from the first call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Permissions are granted or denied before launch, so permission checks during startup
        // already see the answer.
        answerPermissions()
        start(Intent(app, LauncherActivity::class.java), -1, null)
        settle(1)
        val input = System.`in`.bufferedReader()
        println(HELP)
        while (true) {
            show()
            print("> ")
            System.out.flush()
            // The end of input ends the session just as quit does, and the test returns normally.
            val line = input.readLine()?.trim() ?: return
            if (line == "quit") return
            // A failing command is reported and the loop goes on. Only Exceptions are caught, so
            // an Error ends the session.
            try {
                command(line)
            } catch (e: Exception) {
                println("! ${e.message ?: e}")
            }
        }
    }

    private fun command(line: String) {
        // The limit of 3 keeps the rest of the line in words[2], so type can enter text with
        // spaces. For example, "type et_title two rooms" gives [type, et_title, "two rooms"]. tap
        // takes everything after its name, so quoted text may contain spaces too.
        val words = line.split(" ", limit = 3)
        when (words[0]) {
            "tap" -> {
                var view: View = find(line.removePrefix("tap").trim())
                // A finger on a title reaches the row or tab that holds it.
                while (!view.isClickable && view.parent is View) view = view.parent as View
                view.performClick()
            }
            "scan" -> (all(top()!!.window.decorView).first { it is QRCodeView } as QRCodeView)
                .deliverScanResult(line.removePrefix("scan").trim())
            "item" -> {
                // A target that is not a RecyclerView fails the cast, and run reports the
                // exception.
                val list = find(words[1]) as RecyclerView
                // A finger scrolls the list to the row first.
                list.scrollToPosition(words[2].toInt())
                // Lets the scroll lay out the new rows before the view holder is looked up;
                // without this step, the row may not exist yet.
                settle(0)
                val row = list.findViewHolderForAdapterPosition(words[2].toInt())?.itemView
                    ?: error("row ${words[2]} is not shown")
                // scrollToPosition may leave the row only partly shown, so the whole row is
                // brought into view before the click.
                row.requestRectangleOnScreen(Rect(0, 0, row.width, row.height), true)
                row.performClick()
            }
            "type" -> when (val view = find(words[1])) {
                // A wheel turns, as a finger would, to the row showing that text (or to that number).
                is NumberPicker -> view.value = view.displayedValues?.indexOf(words[2])?.takeIf { it >= 0 }
                    ?.plus(view.minValue) ?: words[2].toInt()
                else -> (view as EditText).apply { requestFocus() }.setText(words.getOrElse(2) { "" })
            }
            "pull" -> pull(find(words[1]), if (words.getOrNull(2) == "up") -1 else 1)
            // The back key goes to the top window; the one beneath gets it only if that one leaves it.
            "back" -> roots().reversed().firstOrNull { root ->
                listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).map { root.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }.last()
            }
            "wait" -> settle(words.getOrNull(1)?.toLong() ?: 1)
            "grant", "deny" -> {
                // The new answer also goes at once to requests already waiting in stacked
                // activities, via answerPermissions.
                deny = words[0] == "deny"
                answerPermissions()
            }
            "pick" -> pick(File(words[1]))
            "screen" -> {}
            "help" -> println(HELP)
            "" -> {}
            else -> println("! unknown command; type help")
        }
        // Every command except wait ends with a short settle, so its effects (posted work, new
        // screens, results) appear in the next print; wait settles on its own.
        if (words[0] != "wait") settle(0)
    }

    /** Lets the app run: the main looper, requests on other threads, and [seconds] of clock. */
    private fun settle(seconds: Long) {
        // Fifteen 100 ms steps advance the main looper's clock by 1.5 s in all, checking for
        // started and finished activities after each step. The 40 ms real sleeps give work on
        // other threads time to post back.
        val looper = shadowOf(Looper.getMainLooper())
        repeat(15) {
            looper.idleFor(Duration.ofMillis(100))
            follow()
            Thread.sleep(40)
        }
        if (seconds > 0) {
            // A longer wait jumps the clock in one go, then runs a plain settle so that whatever
            // the jump posted is handled too. For example, wait 3 advances the clock 1.5 + 3 + 1.5
            // = 6 s in all.
            looper.idleFor(Duration.ofSeconds(seconds))
            follow()
            settle(0)
        }
    }

    /**
     * Null once every screen has closed.
     */
    private fun top(): Activity? = stack.lastOrNull()?.controller?.get()

    /** Starts what the app asked for, and closes what it finished. */
    private fun follow() {
        // Each start is recorded twice: plainly, and with its request code (-1 without result).
        while (true) {
            // Drains the application's record of started activities. For each start, the caller's
            // for-result record tells whether a result is expected; a plain start has no entry
            // there and gets -1.
            val intent = shadowOf(app).nextStartedActivity ?: break
            val caller = top()
            val forResult = caller?.let { shadowOf(it).nextStartedActivityForResult }
            start(intent, forResult?.requestCode ?: -1, caller)
        }
        // Walks a copy from the top down, so entries can be removed while walking and the topmost
        // finished screen is handled first.
        for (shown in stack.toList().reversed()) {
            val activity = shown.controller.get()
            if (!activity.isFinishing && !activity.isDestroyed) continue
            stack.remove(shown)
            // An activity that only called finish is still driven through pause, stop and destroy,
            // as the system would do.
            if (!activity.isDestroyed) shown.controller.pause().stop().destroy()
            // Only a screen started for a result by a known caller sends one back: the caller
            // receives the finished activity's result code and intent, matched by the intent that
            // started it.
            if (shown.caller != null && shown.requestCode >= 0) {
                shadowOf(shown.caller).receiveResult(
                    activity.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent
                )
            }
            // The screen now on top comes back through restart and resume, unless it is finishing
            // itself.
            top()?.let { if (!it.isFinishing) stack.last().controller.restart().resume() }
        }
    }

    private fun start(intent: Intent, requestCode: Int, caller: Activity?) {
        val name = intent.component?.className
        // A class that is not on the classpath, or is not an Activity, is treated as another app.
        // An implicit intent without a component lands here too.
        val type = name?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (type == null || !Activity::class.java.isAssignableFrom(type)) {
            println("(outside the app: ${intent.action ?: name} ${intent.data ?: ""}${if (requestCode >= 0) " - answer with pick <file>" else ""})")
            // Only a start that waits for a result is kept for pick.
            if (caller != null && requestCode >= 0) outside = intent to caller
            return
        }
        // The screen beneath is paused and stopped before the new one is set up.
        top()?.let { if (!it.isFinishing) stack.last().controller.pause().stop() }
        // setup() takes the new activity through create, start, post-create, resume and becoming
        // visible.
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(type as Class<Activity>, intent).setup()
        // Shown as on a phone: Robolectric leaves the window's visibility GONE, which stops a ViewFlipper.
        controller.get().window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        // Pushed last, so the new activity becomes top() and receives the following commands.
        stack.add(Shown(controller, requestCode, caller))
    }

    /** A finger on [view] drawn down (1) or up (-1): it scrolls the content to its end, then pulls a screen's height. */
    private fun pull(view: View, direction: Int) {
        val looper = shadowOf(Looper.getMainLooper())
        val down = SystemClock.uptimeMillis()
        // How far the content can still scroll in the pull direction, taking the largest value
        // over all scrolling views inside. Pulling down uses the distance back to the top; pulling
        // up uses the distance left to the bottom.
        val toEnd = all(view).filterIsInstance<ScrollingView>().maxOfOrNull {
            if (direction > 0) it.computeVerticalScrollOffset()
            else it.computeVerticalScrollRange() - it.computeVerticalScrollExtent() - it.computeVerticalScrollOffset()
        } ?: 0
        // The extra screen height makes the pull go past the end. For example, with a list
        // scrolled 300 px down on a 2000 px screen, a down pull moves the finger 2300 px in 20
        // steps of 115 px.
        val distance = (toEnd + app.resources.displayMetrics.heightPixels) * direction
        // Every event shares the same down time, and y moves away from the view's centre by
        // step/20 of the distance.
        fun touch(action: Int, step: Int) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.width / 2f,
            view.height / 2f + distance * step / 20f, 0).let { view.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..20) {
            // Each move advances the clock by 16 ms, about one frame, so velocity tracking and
            // animations progress between moves.
            looper.idleFor(Duration.ofMillis(16))
            touch(MotionEvent.ACTION_MOVE, step)
        }
        // The up event comes at the last move's point, which ends the gesture with the refresh
        // layout fully pulled.
        touch(MotionEvent.ACTION_UP, 20)
    }

    private fun answerPermissions() {
        val shadow = shadowOf(app)
        // Every permission the manifest requests is set at once, so later checks agree with the
        // current answer.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions.orEmpty()
        if (deny) shadow.denyPermissions(*requested) else shadow.grantPermissions(*requested)
        // Each stacked activity that has a recorded request then receives its callback
        // immediately, with every permission in that request answered alike.
        for (shown in stack) {
            val activity = shown.controller.get()
            val request = shadowOf(activity).lastRequestedPermission ?: continue
            val result = if (deny) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
            activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { result }
            )
        }
    }

    private fun pick(file: File) {
        // Cleared first, so each outside request is answered at most once. The file comes back as
        // a file Uri in the data of a RESULT_OK intent.
        val (intent, caller) = outside ?: error("nothing outside the app is waiting")
        outside = null
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun roots(): List<View> {
        // Reads, by reflection, WindowManagerGlobal's mViews list of every window root the process
        // has added; only roots currently shown are kept.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance)
        @Suppress("UNCHECKED_CAST")
        val shown = (views as List<View>).filter { it.isShown }
        // A finger reaches the top activity and the windows above it: its dialogs (its token) and popups on them.
        val decor = top()?.window?.decorView ?: return shown
        // The set of tokens grows as windows are found. A dialog carries the activity's token, and
        // a popup on that dialog carries the dialog's window token, so a popup is reached when it
        // comes after its owner in the list.
        val tokens = hashSetOf((decor.layoutParams as WindowManager.LayoutParams).token, decor.windowToken)
        val reached = arrayListOf(decor)
        for (root in shown) if (root !== decor && (root.layoutParams as WindowManager.LayoutParams).token in tokens) {
            reached.add(root)
            tokens.add(root.windowToken)
        }
        // Windows belonging to screens underneath are left out. Without a top activity, every
        // shown root is returned instead.
        return reached
    }

    /** On screen, or below it in the same column (a scroll away). */
    private fun reachable(view: View, onScreen: Boolean): Boolean {
        if (!view.isShown) return false
        // Any visible part counts as on screen. A view with no visible part counts as a scroll
        // away only if its left edge lies within the screen's width, so views off to the side,
        // such as another pager page, are left out.
        if (view.getGlobalVisibleRect(Rect())) return onScreen
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return !onScreen && at[0] in 0 until app.resources.displayMetrics.widthPixels
    }

    private fun find(target: String): View {
        val text = target.removeSurrounding("\"").takeIf { target.startsWith("\"") }
        // A quoted target is matched by the text it shows, and anything else by an id name in the
        // app's package. For example, "\"Login\"" matches a TextView showing Login.
        val id = if (text == null) app.resources.getIdentifier(target, "id", app.packageName) else 0
        if (text == null && id == 0) error("no view id $target")
        // A finger reaches the top window first: all of it, on screen or a scroll away.
        for (root in roots().reversed()) for (onScreen in listOf(true, false)) {
            // lastOrNull takes the last match in tree order. Matches on screen are tried before
            // ones a scroll away, and upper windows before lower ones.
            val found = all(root).lastOrNull {
                reachable(it, onScreen) && if (text != null) (it as? TextView)?.text?.toString() == text else it.id == id
            } ?: continue
            // Scrolls any scrolling parents so the view is on screen before it is tapped or typed
            // into.
            found.requestRectangleOnScreen(Rect(0, 0, found.width, found.height), true)
            return found
        }
        error("$target is not on the screen")
    }

    private fun all(view: View): List<View> {
        if (view !is ViewGroup) return listOf(view)
        // Depth-first order: each parent comes before its children, and children come in index
        // order.
        return listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) }
    }

    private fun show() {
        println("== ${top()?.javaClass?.simpleName ?: "(no screen)"}")
        for (root in roots()) {
            // Each window other than the top activity's own, such as a dialog or popup, gets a
            // header line.
            if (root !== top()?.window?.decorView) println("-- window ${root.javaClass.simpleName}")
            for (onScreen in listOf(true, false)) {
                val lines = all(root).filter { reachable(it, onScreen) }.mapNotNull { describe(it) }
                // Views a scroll away are listed after those on screen, under their own heading.
                if (!onScreen && lines.isNotEmpty()) println("  (further down)")
                lines.forEach { println("  $it") }
            }
        }
        // The toast's text comes from the toast itself, or, for a custom view, from the TextViews
        // inside it joined with spaces.
        val toast = ShadowToast.getLatestToast()?.let { t ->
            ShadowToast.getTextOfLatestToast() ?: t.view?.let { v -> all(v).mapNotNull { (it as? TextView)?.text }.joinToString(" ") }
        }
        // Printed only when the shown count has changed since the last print, so an old toast is
        // not repeated.
        if (toast != null && ShadowToast.shownToastCount() != toastsShown) println("  toast: $toast")
        toastsShown = ShadowToast.shownToastCount()
    }

    private fun describe(view: View): String? {
        // A picker's inner views are skipped, because the picker itself prints its value.
        if (view.parent is NumberPicker) return null
        // Ids whose top byte is 0, such as generated view ids, get no name, and a failed name
        // lookup also gives none.
        val id = if (view.id != View.NO_ID && view.id ushr 24 in 1..0x7f) runCatching { app.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = when (view) {
            is EditText -> "[${view.hint ?: ""}] ${view.text}"
            is NumberPicker -> "wheel: ${view.displayedValues?.getOrNull(view.value - view.minValue) ?: view.value}"
            is CompoundButton -> "${if (view.isChecked) "(x)" else "( )"} ${view.text}"
            is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }
            else -> null
        }
        // A view is left out when it has no text and no clickable named id. A clickable named view
        // without text prints as "(button)", for example "#iv_back (button)".
        if (text == null && (id == null || !view.isClickable)) return null
        return "${id?.let { "#$it " } ?: ""}${text?.replace('\n', ' ') ?: "(button)"}"
    }
}

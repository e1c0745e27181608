/*
 * Launches the app the way a device would and records what it shows. The package's launch intent
 * names the first activity, which Robolectric builds and resumes with native graphics on a
 * 360x640dp xhdpi screen. The main looper then runs in real time for a configurable number of
 * seconds. Next the decor view is drawn into a bitmap that is saved as a PNG. Last, printTexts
 * walks the view tree and prints both classic TextView text and Compose semantics text, and the
 * activity is paused, stopped and destroyed.
 */
package com.evrevia.olelo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.evrevia.olelo.api.BackendEnvironment
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): Robolectric plays the host. It runs the manifest's application and
 * the activity of its MAIN/LAUNCHER filter against the backend stand-in run in-process, lets the
 * looper settle, saves a PNG of the window and prints the texts on screen. Surefire's default run skips it by its name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule
    val backend = BackendEnvironment()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("start: application = ${app.javaClass.name}")
        // The !! fails at once if the manifest declares no launcher activity for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        println("start: launcher activity = ${cls.name}")
        val controller = Robolectric.buildActivity(cls, launch).setup()
        // The run length comes from the start.seconds property, 3 by default; a value that is not
        // a whole number throws here.
        val seconds = System.getProperty("start.seconds", "3").toLong()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
        // Each pass advances the looper clock by 100 ms, then sleeps 20 ms of wall time so
        // background threads such as network calls can answer. With 3 seconds there are at most
        // 150 passes, so the looper clock can run up to 15 s ahead of wall time.
        while (System.nanoTime() < end) {
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // A last idle runs anything that threads posted during the final sleep.
        looper.idle()
        val root = controller.get().window.decorView
        // The size comes from the laid-out decor view: 360x640dp at xhdpi (2x) gives 720x1280
        // pixels. A view that was never laid out has size 0, and createBitmap throws on that.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path comes from the start.png property; mkdirs creates missing folders such as
        // target/start.
        val out = File(System.getProperty("start.png", "target/start/screen.png")).absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screenshot ${bitmap.width}x${bitmap.height} -> $out")
        println("start: texts on screen:")
        printTexts(root)
        controller.pause().stop().destroy()
    }

    private fun printTexts(v: View) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotEmpty()) println("  [view] ${v.text}")
        // A Compose host exposes its semantics tree. Unmerged nodes are read so each Text prints
        // on its own line, and editable contents print in brackets.
        if (v is ViewRootForTest) {
            for (n in v.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  [compose] $it") }
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [compose] [$it]") }
            }
        }
        // Children are visited after the view's own text, which gives a depth-first order that
        // follows the view hierarchy.
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}

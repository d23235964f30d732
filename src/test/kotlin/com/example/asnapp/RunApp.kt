/*
 * Launches the app, waits for the sign-in screen, and prints every text it shows. One variant also
 * saves a PNG screenshot. Both tests share show(), which differs only in whether it captures the
 * screenshot. They make no assertions beyond waiting for the first screen to appear.
 */
package com.example.asnapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onRoot
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's launcher here (run.sh; not part of the test run): starts the stand-in backend, launches
 * MainActivity under Robolectric, waits for the first screen and prints the texts it shows.
 * Where native graphics load (x86_64), it also saves a screenshot to target/first-screen.png.
 */
class RunApp : AppTest() {
    @Test
    fun firstScreen() = show(screenshot = false)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun firstScreenWithScreenshot() = show(screenshot = true)

    private fun show(screenshot: Boolean) {
        launch()
        // Waiting for "Sign In" and then for idle makes sure the first screen has finished
        // composing before its texts are read.
        text("Sign In")
        compose.waitForIdle()
        // The unmerged tree gives each Text its own node, and one node can hold several text
        // entries, so they are all flattened.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
        println("First screen of the app (stand-in backend at ${com.example.asnapp.data.ApiClient.baseUrl}):")
        texts.forEach { println("  $it") }
        if (!screenshot) return
        // Takes the Android view that hosts the compose root and draws it into a bitmap of the
        // same size on the UI thread.
        val view = (compose.onRoot().fetchSemanticsNode().root as ViewRootForTest).view.rootView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/first-screen.png")
    }
}

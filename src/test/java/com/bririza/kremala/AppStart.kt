package com.bririza.kremala

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.facebook.login.LoginManager
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app under Robolectric as its host (not a test; the README's start command runs it). It does the host's
 * part: fills the database stand-in from the JSON file named by -Ddata, gives the Facebook stand-in that file's
 * account, starts the functions stand-in server and PicassoProvider, launches the manifest's launcher activity,
 * prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        resetApp()
        // Without -Ddata, the sample file under stubs is read.
        val data = JSONObject(File(System.getProperty("data", "stubs/sample-data.json")).readText())
        // setValue takes maps, so nested JSONObjects are turned into maps first.
        database.setValue(toValue(data.getJSONObject("database")))
        data.optJSONObject("facebookAccount")?.let {
            LoginManager.getInstance().holdAccount(it.getString("id"), it.getString("name"), it.getString("photoUrl"))
        }

        // This is whatever activity the manifest marks as launcher, so changing the launcher
        // changes what starts here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // The condition holds at once, so this runs one 100 ms looper step before the screen is
        // read.
        waitFor("the first screen") { true }

        println("Screen of ${activity.javaClass.simpleName}:")
        screen(activity).forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // FileOutputStream throws if the target directory does not exist.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Only JSONObjects are converted. Arrays and plain values are passed on unchanged.
     */
    private fun toValue(value: Any): Any =
        if (value is JSONObject) value.keys().asSequence().associateWith { toValue(value.get(it)) } else value
}

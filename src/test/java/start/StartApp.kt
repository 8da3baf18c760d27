package start

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import filterserver.FilterServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.pluginapi.config.GlobalConfigProvider
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README): the Application, then the launcher activity (or -Dstart.activity),
 * to the first screen that stays; prints its texts and writes target/screenshot.png.
 */
@RunWith(StartApp.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {

    /** Robolectric takes the global config from a GlobalConfigProvider (buildGlobalConfig is not called). */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass, defaultInjector()
        .bind(GlobalConfigProvider::class.java, GlobalConfigProvider {
            val application = System.getProperty("start.application").orEmpty()
            @Suppress("UNCHECKED_CAST")
            if (application.isEmpty()) Config.Builder().build()
            else Config.Builder().setApplication(Class.forName(application) as Class<out Application>).build()
        }).build())

    @Test
    fun start() {
        // The stand-in filter server, at the address the app's server settings name for runs.
        val server = FilterServer().start(8089)
        System.setProperty("configapi.baseUrl", server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("start.activity").orEmpty().ifEmpty {
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            app.packageManager.queryIntentActivities(main, 0).first().activityInfo.name
        }
        // A device creates the manifest's content providers at start (WorkManager's start-up among
        // them); Robolectric creates each on first use.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
        val activity = Screen.launch(name)
        // A device's main thread keeps running: let the app's start-up work (the filter sync) go on.
        val end = System.currentTimeMillis() + 3_000
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        println("== ${activity.javaClass.name}")
        Screen.texts(activity).forEach { println(it) }
        val file = File(System.getProperty("start.screenshot", "target/screenshot.png"))
        Screen.screenshot(activity, file)
        println("== screenshot: $file")
        server.stop()
    }
}

package start

import android.app.Activity
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import app.melvelix.dns.tun.LocalVpnService
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.LinkAnnotation
import java.util.concurrent.TimeUnit
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/** What a person sees: the texts on screen, in order, and a picture of the window. */
object Screen {

    /** Starts [name] as the launcher would and follows the screens it opens until one stays. */
    fun launch(name: String): Activity {
        resetUiDispatcher()
        bindVpnService()
        var activity: Activity = Robolectric.buildActivity(Class.forName(name) as Class<out Activity>).setup().get()
        while (activity.isFinishing) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next)
                .setup().get()
        }
        // Background work (a database read, a bound service) ends on the main thread.
        repeat(3) { idle(); Thread.sleep(100) }
        idle()
        return activity
    }

    /** The system's part when a screen binds the app's VPN service (the Kotlin app's; its Koin runs). */
    fun bindVpnService(): LocalVpnService? {
        if (GlobalContext.getOrNull() == null) return null
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(LocalVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, LocalVpnService::class.java), service.onBind(null))
        return service
    }


    /**
     * Compose's UI dispatcher lives as long as the JVM, but Robolectric replaces the main thread's
     * Choreographer and drops its queue after each test: a dispatch a test left pending would block
     * every later recomposition. Points the dispatcher at this test's Choreographer and restarts it.
     */
    private fun resetUiDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(dispatcher, "choreographer", Choreographer.getInstance())
        ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
        ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()).filter { it.isNotEmpty() } +
            node.children.flatMap { texts(it) }

    /** Runs what the main thread has due, frames included. */
    fun idle() = repeat(5) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS) }

    /** The node that shows [text], else the one it describes: open dialogs first, then the activity. */
    fun find(activity: Activity, text: String): SemanticsNode = roots(activity).flatMap { nodes(it) }.let { all ->
        all.firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { text in it.text } }
            ?: all.first { node -> node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().any { text in it } }
    }

    /** Taps the first switch or checkbox on screen (open dialogs first). */
    fun toggle(activity: Activity) {
        roots(activity).flatMap { nodes(it) }.first { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Taps what shows [text]: its nearest clickable node. */
    fun click(activity: Activity, text: String) {
        var node: SemanticsNode? = find(activity, text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Taps the link [text] inside a text. */
    fun clickLink(activity: Activity, text: String) {
        val shown = find(activity, text).config[SemanticsProperties.Text].first { text in it.text }
        val start = shown.text.indexOf(text)
        val link = shown.getLinkAnnotations(start, start + text.length).first().item as LinkAnnotation.Clickable
        link.linkInteractionListener!!.onClick(link)
        idle()
    }

    fun isEnabled(activity: Activity, text: String): Boolean {
        var node: SemanticsNode? = find(activity, text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        return node!!.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    private fun roots(activity: Activity): List<SemanticsNode> {
        fun compose(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { compose(group.getChildAt(it)) } }
        val windows = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!! } + activity.window
        return windows.mapNotNull { compose(it.decorView)?.semanticsOwner?.unmergedRootSemanticsNode }
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

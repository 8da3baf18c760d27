package com.pelvitec.filters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import start.Screen

/** What the filter screens' tests add to [Screen]: waiting for background work, switches, icon buttons. */
object FilterScreens {
    /**
     * Runs the main thread until [done] holds (the screens' data comes from background threads).
     * Each round also measures the screen, as a device's next frame would: a lazy list composes
     * its items only then, and Robolectric draws no frames.
     */
    fun until(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            Screen.idle()
            root(activity).measureAndLayoutForTest()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out: ${Screen.texts(activity)}" }
            Thread.sleep(20)
        }
    }

    private fun root(activity: Activity): ViewRootForTest {
        fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }
        return root(activity.window.decorView)!!
    }

    /** Whether the switch of the row that shows [text] is on. */
    fun isOn(activity: Activity, text: String): Boolean {
        var node: SemanticsNode? = Screen.find(activity, text)
        while (node != null && node.config.getOrNull(SemanticsProperties.ToggleableState) == null) node = node.parent
        return node!!.config[SemanticsProperties.ToggleableState] == ToggleableState.On
    }

    /** Taps the icon button described as [description]. */
    fun tapIcon(activity: Activity, description: String) {
        fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
        var node: SemanticsNode? = nodes(root(activity).semanticsOwner.unmergedRootSemanticsNode)
            .first { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        Screen.idle()
    }
}

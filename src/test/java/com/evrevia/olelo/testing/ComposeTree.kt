/*
 * Reads and drives the semantics tree of one activity's Compose content under Robolectric. Every
 * public method starts from nodes. nodes idles the main looper so pending composition settles,
 * finds the first ViewRootForTest under the decor view and lists its unmerged semantics nodes.
 * click and setText pick a node from that list, invoke its semantics action and idle the looper
 * again, so the result is composed before the test reads the tree.
 */
package com.evrevia.olelo.testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Shadows.shadowOf

/** The semantics of an activity's Compose content, read and clicked without the ui-test library. */
object ComposeTree {
    /**
     * Unmerged nodes keep each Text on the node that declares it, which is why click must walk up
     * to a clickable ancestor; fails when the window holds no Compose root.
     */
    fun nodes(activity: Activity): List<SemanticsNode> {
        shadowOf(Looper.getMainLooper()).idle()
        val root = findRoot(activity.window.decorView) ?: error("no Compose content in $activity")
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
    }

    /**
     * A node may carry several text pieces; all are flattened in tree order, and nodes without
     * text add nothing.
     */
    fun texts(activity: Activity): List<String> =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Clicks the clickable node holding [text] (or one of its ancestors), unless it is disabled. */
    fun click(activity: Activity, text: String) {
        // first throws when no node's text equals [text] exactly; with duplicates the first in
        // tree order wins.
        var node: SemanticsNode? = nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        // Climbs parents until one has OnClick; passing the root leaves null.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        checkNotNull(node) { "nothing clickable holds \"$text\"" }
        // A node marked Disabled is left unclicked without any error, as is one whose action is
        // null.
        if (SemanticsProperties.Disabled !in node.config) node.config[SemanticsActions.OnClick].action?.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [text] into the text field tagged [tag]. */
    fun setText(activity: Activity, tag: String, text: String) {
        // The node itself must carry the tag; unlike click there is no walk up to a parent.
        val node = nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
        // The get throws if the tagged node has no SetText action.
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first over children in index order; only the first root found is returned, so a second
     * Compose root in the window is never read.
     */
    private fun findRoot(view: View): ViewRootForTest? = when {
        view is ViewRootForTest -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRoot(view.getChildAt(it)) }
        else -> null
    }
}

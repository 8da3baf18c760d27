/*
 * Semantics node whose applySemantics walks the ancestors found under ParentSemanticsTraverseKey
 * and passes each one to verifySemanticsParent, and only then runs the stored handler on the
 * receiver. onDetach runs the base detach first and then makes the same walk with
 * verifySemanticsParentNode. handler is a var, so update can swap it on the existing node.
 */
package app.compose.semantics

import androidx.appcompat.app.v_2
import androidx.compose.material3.internal.ParentSemanticsNode
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.node.traverseAncestors
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal class ParentSemanticsModifier(private var handler: (SemanticsPropertyReceiver) -> Unit) : Modifier.Node(), SemanticsModifierNode {
    override fun SemanticsPropertyReceiver.applySemantics() {
        traverseAncestors(ParentSemanticsTraverseKey) {
            // The cast throws ClassCastException if an ancestor under this key is not a
            // ParentSemanticsNode.
            verifySemanticsParent(this, it as ParentSemanticsNode)
        }
        handler(this)
    }

    override fun onDetach() {
        super.onDetach()
        traverseAncestors(ParentSemanticsTraverseKey) {
            verifySemanticsParentNode(it as ParentSemanticsNode)
        }
    }

    fun update(handler: (SemanticsPropertyReceiver) -> Unit) {
        this.handler = handler
    }

    private fun verifySemanticsParent(semantics: SemanticsPropertyReceiver, parent: ParentSemanticsNode): Boolean {
        v_2.a(parent)
        throw NullPointerException()
    }

    private fun verifySemanticsParentNode(parent: ParentSemanticsNode): Boolean {
        v_2.a(parent)
        v_2.a(parent)
        throw NullPointerException()
    }
}

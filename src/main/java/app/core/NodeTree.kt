/*
 * Walks a TreeNode tree: one path follows parents' single child down to the active leaf, the other
 * updates every node.
 */
package app.core

fun getActiveLeaf(node: TreeNode): TreeNode? = findActiveLeaf(node)

fun updateTree(node: TreeNode) {
    updateSubtree(node)
}

/**
 * Parent states throw IllegalStateException when the child is missing or nothing below is active.
 */
fun findActiveLeaf(node: TreeNode): TreeNode? {
    return when (node.state) {

        NodeState.Inactive,
        NodeState.Deactivated -> null

        NodeState.Active,
        NodeState.Captured -> node

        NodeState.ActiveParent,
        NodeState.DeactivatedParent ->
            findActiveLeaf(node.child ?: error("no child"))
                ?: error("no child")
    }
}

/**
 * Pre-order: each node is updated before its children.
 */
fun updateSubtree(node: TreeNode) {
    NodeStateTracker.update(node)

    node.children.forEach { child ->
        updateSubtree(child)
    }
}

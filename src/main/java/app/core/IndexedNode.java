/*
 * Contract for an object holding a mutable TreeNode reference and an int index.
 */
package app.core;

public interface IndexedNode {
    TreeNode<?> getNode();
    void setNode(TreeNode<?> paramTreeNode);

    int getIndex();
    void setIndex(int paramInt);
}

/*
 * A LayoutNode built with two zero floats that returns false from visit, isEmpty and isPlaceable,
 * null from getItems and 38 from type.
 */
package app.core;

import java.util.List;

public class EmptyLayoutNode extends LayoutNode {
    @Override
    public boolean visit(DocumentElementListener visitor) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isPlaceable() {
        return false;
    }

    @Override
    public List<LayoutItem> getItems() {
        return null;
    }

    @Override
    public int type() {
        return 38;
    }

    protected EmptyLayoutNode() {
        super(0.0f, 0.0f);
    }
}

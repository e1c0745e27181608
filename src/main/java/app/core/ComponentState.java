/*
 * Declares a layout node: parent and child traversal, layout and remeasure requests, plus its
 * inner layer, alignment lines and per-key counts.
 */
package app.core;

import java.util.Map;

public interface ComponentState extends LayoutElement {
    ComponentState getParent();

    void forEachChild(UnaryFunction<? super ComponentState, UnitResult> action);

    void performLayout();

    void invalidateMeasurement();

    InnerLayer getInnerLayer();

    AlignmentLinesState getAlignmentLines();

    Map<AlignmentKey, Integer> getCounts();

    void requestLayout();

    boolean isLaidOut();
}

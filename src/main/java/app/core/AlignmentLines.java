/*
 * Collects integer alignment-line positions for a component's owner and keeps the dirty flags that
 * decide when they must be rebuilt and whom to notify. recalculate empties alignmentValues and
 * passes a ChildVisitor to the owner. Each ComponentState the visitor is called with has its
 * values, and the lines found on coordinators between it and the owner, folded in through
 * mergeLine. The owner's own lines are then laid on top. mergeLine carries a position up the
 * wrapped-coordinator chain with the subclass's calculatePosition until it reaches the owner's
 * style. invalidate pushes dirty state up through every ancestor, and updateParentAlignmentLines
 * picks a component with pending updates as alignmentParent.
 */
package app.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AlignmentLines {
    public final Map<AlignmentLine, Integer> alignmentValues;
    public final ComponentState owner;
    public ComponentState alignmentParent = null;
    public boolean dirty = true;
    public boolean placeDirty = false;
    public boolean childMeasureDirty = false;
    public boolean measureDirty = false;
    public boolean childPlaceDirty = false;
    public boolean childRemeasureDirty = false;

    /**
     * Maps a packed two-component position on subject one step up the chain; mergeLine calls it
     * once per coordinator before moving to the wrapped one.
     */
    public abstract long calculatePosition(NodeCoordinator subject, long position);

    /**
     * Lines a coordinator defines itself, keyed to their values; ChildVisitor and mergeLine use
     * its key set to find coordinators that restart a line.
     */
    public abstract Map<AlignmentLine, Integer> getAlignmentLinesOf(NodeCoordinator coordinator);

    /**
     * Called only for lines that getAlignmentLinesOf reports for the same coordinator.
     */
    public abstract int getLineValue(NodeCoordinator subject, AlignmentLine line);

    public static final Map alignmentValuesOf(AlignmentLines alignmentLines) {
        return alignmentLines.alignmentValues;
    }

    public static final void mergeChild(AlignmentLines alignmentLines, AlignmentLine aline, int i, NodeCoordinator child) {
        alignmentLines.mergeLine(aline, i, child);
    }

    public final class ChildVisitor extends LambdaBase implements Callback1 {
        public ChildVisitor() {
            super(1);
        }

        /**
         * Invisible children are skipped. A child whose spec is dirty goes through invalidateState
         * before its alignmentValues are read, and each entry is merged starting at the child's
         * style coordinator.
         */
        public final void visit(ComponentState owner2) {
            Intrinsics.checkNotNullParameter(owner2, "childOwner");
            if (!owner2.isVisible()) {
                return;
            }
            if (owner2.getSpec().isDirty()) {
                owner2.invalidateState();
            }
            Iterator it = AlignmentLines.alignmentValuesOf(owner2.getSpec()).entrySet().iterator();
            final AlignmentLines alignmentLines = AlignmentLines.this;
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                AlignmentLines.mergeChild(alignmentLines, (AlignmentLine) entry.getKey(), ((Number) entry.getValue()).intValue(), owner2.getStyle());
            }
            NodeCoordinator wrapped = owner2.getStyle().getWrapped();
            Intrinsics.checkNotNull(wrapped);
            // Walks the coordinators between the child and this owner's style and merges every
            // line each one defines. checkNotNull throws if the chain ends before reaching the
            // owner's style, so the child must sit under that style somewhere in its wrapped
            // chain.
            while (!Intrinsics.areEqual(wrapped, AlignmentLines.this.getOwner().getStyle())) {
                Iterator<AlignmentLine> it2 = AlignmentLines.this.getAlignmentLinesOf(wrapped).keySet().iterator();
                final AlignmentLines alignmentLines2 = AlignmentLines.this;
                while (it2.hasNext()) {
                    AlignmentLine ln = it2.next();
                    AlignmentLines.mergeChild(alignmentLines2, ln, alignmentLines2.getLineValue(wrapped, ln), wrapped);
                }
                wrapped = wrapped.getWrapped();
                Intrinsics.checkNotNull(wrapped);
            }
        }

        @Override
        public Object invoke(Object obj) {
            visit((ComponentState) obj);
            return UnitValue.INSTANCE;
        }
    }

    /**
     * The marker argument is ignored; this only delegates to the single-argument constructor.
     */
    public AlignmentLines(ComponentState componentState, DefaultConstructorMarker marker) {
        this(componentState);
    }

    public AlignmentLines(ComponentState componentState) {
        this.owner = componentState;
        this.dirty = true;
        this.alignmentValues = new HashMap();
    }

    public final ComponentState getOwner() {
        return this.owner;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final Map<AlignmentLine, Integer> getAlignmentValues() {
        return this.alignmentValues;
    }

    /**
     * measureDirty is not part of this test, so a node dirty only in its own measurement does not
     * count as pending and is not picked as alignmentParent for that reason.
     */
    public final boolean hasPendingUpdates() {
        return this.placeDirty || this.childRemeasureDirty || this.childPlaceDirty || this.childMeasureDirty;
    }

    /**
     * Refreshes alignmentParent first, so the answer reflects the current flags rather than a
     * stale field.
     */
    public final boolean hasParentAlignmentLines() {
        updateParentAlignmentLines();
        return this.alignmentParent != null;
    }

    /**
     * Choice order: the owner itself if it has pending updates; else the parent's alignmentParent
     * if that one has pending updates; else, if the current alignmentParent is clean, whatever its
     * parent's refreshed alignmentParent is, which may be null. With no parent, or a current
     * alignmentParent that is null or still pending, the field is left unchanged.
     */
    public final void updateParentAlignmentLines() {
        ComponentState componentState;
        if (hasPendingUpdates()) {
            componentState = this.owner;
        } else {
            ComponentState parent = this.owner.getParent();
            if (parent == null) {
                return;
            }
            componentState = parent.getSpec().alignmentParent;
            if (componentState == null || !componentState.getSpec().hasPendingUpdates()) {
                ComponentState componentState2 = this.alignmentParent;
                if (componentState2 == null || componentState2.getSpec().hasPendingUpdates()) {
                    return;
                }
                // The old parent's own parent is refreshed before its alignmentParent is read just
                // below, so this recursion climbs one ancestor per call.
                ComponentState componentState3 = componentState2.getParent();
                if (componentState3 != null) {
                    AlignmentLines parentAlignmentLines = componentState3.getSpec();
                    if (parentAlignmentLines != null) {
                        parentAlignmentLines.updateParentAlignmentLines();
                    }
                }
                ComponentState pred = componentState2.getParent();
                if (pred != null) {
                    AlignmentLines predAlignmentLines = pred.getSpec();
                    componentState = predAlignmentLines != null ? predAlignmentLines.alignmentParent : null;
                } else {
                    componentState = null;
                }
            }
        }
        this.alignmentParent = componentState;
    }

    public final boolean isMeasureDirty() {
        return this.measureDirty;
    }

    /**
     * Marks this node dirty, and through the recursive call at the end marks every ancestor dirty
     * up to the root. Placement dirtiness asks the parent to refresh, and measurement dirtiness
     * requests parent layout instead; the else-if means these two flags never trigger both.
     * childPlaceDirty refreshes the owner itself, and childRemeasureDirty requests parent layout
     * independently.
     */
    public final void invalidate() {
        this.dirty = true;
        ComponentState componentState = this.owner.getParent();
        if (componentState == null) {
            return;
        }
        if (this.placeDirty) {
            componentState.refresh();
        } else if (this.childMeasureDirty || this.measureDirty) {
            componentState.requestLayout();
        }
        if (this.childPlaceDirty) {
            this.owner.refresh();
        }
        if (this.childRemeasureDirty) {
            componentState.requestLayout();
        }
        componentState.getSpec().invalidate();
    }

    /**
     * Order matters. The map is cleared, the visitor merges child contributions, and putAll then
     * writes the owner's own lines, replacing rather than combining any merged value under the
     * same key. dirty is cleared only after all three steps.
     */
    public final void recalculate() {
        this.alignmentValues.clear();
        this.owner.addOnChangeListener(new ChildVisitor());
        this.alignmentValues.putAll(getAlignmentLinesOf(this.owner.getStyle()));
        this.dirty = false;
    }

    /**
     * Sets dirty so values get rebuilt, clears every pending flag and forgets alignmentParent;
     * alignmentValues itself keeps its entries until the next recalculate.
     */
    public final void reset() {
        this.dirty = true;
        this.placeDirty = false;
        this.childMeasureDirty = false;
        this.measureDirty = false;
        this.childPlaceDirty = false;
        this.childRemeasureDirty = false;
        this.alignmentParent = null;
    }

    public final void setChildMeasureDirty(boolean z) {
        this.childMeasureDirty = z;
    }

    public final void setChildRemeasureDirty(boolean z) {
        this.childRemeasureDirty = z;
    }

    public final void setChildPlacementDirty(boolean z) {
        this.childPlaceDirty = z;
    }

    public final void setMeasureDirty(boolean z) {
        this.measureDirty = z;
    }

    public final void setPlacementDirty(boolean z) {
        this.placeDirty = z;
    }

    public final void mergeLine(AlignmentLine line, int alignmentPosition, NodeCoordinator owner2) {
        // The value is packed into both components, so 12 becomes (12, 12) and either axis can be
        // read at the end.
        long position = PackedFloats.pack(alignmentPosition, alignmentPosition);
        // Each step maps the position through the current coordinator, then moves to its wrapped
        // one, stopping at the owner's style. An intermediate coordinator that defines the same
        // line replaces the running position with its own value, and that value is what gets
        // carried further up.
        do {
            position = calculatePosition(owner2, position);
            owner2 = owner2.getWrapped();
            Intrinsics.checkNotNull(owner2);
            if (Intrinsics.areEqual(owner2, this.owner.getStyle())) {
                break;
            } else if (getAlignmentLinesOf(owner2).containsKey(line)) {
                int linePos = getLineValue(owner2, line);
                position = PackedFloats.pack(linePos, linePos);
            }
        } while (!Intrinsics.areEqual(owner2, this.owner.getStyle()));
        // A horizontal line takes the y component and any other line takes x, each rounded to an
        // int.
        int merged = line instanceof HorizontalAlignmentLine ? MathUtils.roundToInt(PackedOffset.getY(position)) : MathUtils.roundToInt(PackedOffset.getX(position));
        // A line already present, from another child or an earlier coordinator, is combined
        // through AlignmentLineMerge.merge rather than overwritten.
        if (this.alignmentValues.containsKey(line)) {
            this.alignmentValues.put(line, AlignmentLineMerge.merge(line, ((Number) MapUtils.getValue(this.alignmentValues, line)).intValue(), merged));
        } else {
            this.alignmentValues.put(line, Integer.valueOf(merged));
        }
    }
}

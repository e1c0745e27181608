/*
 * A work constraint controller for work specs that require battery-not-low, which turns the
 * tracked Boolean value around before reporting it.
 */
package app.core;

public final class InvertedBooleanController extends ConstraintController {
    public InvertedBooleanController(ConstraintTracker tracker) {
        super(tracker);
        Intrinsics.checkNotNullParameter(tracker, "tracker");
    }

    @Override
    public boolean isEligibleValue(Object value) {
        // The value must be a non-null Boolean: true yields false and false yields true.
        return invert(((Boolean) value));
    }

    @Override
    public boolean isEligible(WorkSpec workSpec) {
        Intrinsics.checkNotNullParameter(workSpec, "workSpec");
        return workSpec.constraints.isBatteryNotLow();
    }

    public boolean invert(boolean value) {
        return !value;
    }
}

/*
 * Estimates how far and how long a fling travels from its start velocity using a spline
 * deceleration curve. The coefficient friction × physicalCoefficient is fixed at construction from
 * the screen density and scales the spline deceleration. Distance and duration are exponentials of
 * that deceleration and the deceleration rate. getFlingInfo computes both from one deceleration
 * call, and the FlingInfo it returns samples the spline for position and velocity at any play
 * time.
 */
package app.core;

public final class FlingCalculator {
    public final Density density;
    public final float friction;
    public final float physicalCoefficient;

    public FlingCalculator(float friction, Density density) {
        Intrinsics.checkNotNullParameter(density, "density");
        this.friction = friction;
        this.density = density;
        this.physicalCoefficient = computePhysicalCoefficient(density);
    }

    /**
     * Depends only on density, so the coefficient stays fixed for this calculator's life.
     */
    public final float computePhysicalCoefficient(Density density) {
        return FlingConstants.computeFriction(0.84f, density.getDensity());
    }

    public final double computeDeceleration(float f) {
        return SplineFlingMath.INSTANCE.splineDeceleration(f, this.friction * this.physicalCoefficient);
    }

    /**
     * distance = friction × coefficient × exp(rate / (rate − 1) × deceleration), where rate is
     * FlingConstants' deceleration rate.
     */
    public final float getDistance(float velocity) {
        double dComputeDeceleration = computeDeceleration(velocity);
        double decelerationRate = FlingConstants.getDecelerationRate() - 1.0d;
        return (float) (this.friction * this.physicalCoefficient * Math.exp((FlingConstants.getDecelerationRate() / decelerationRate) * dComputeDeceleration));
    }

    /**
     * duration in ms = exp(deceleration / (rate − 1)) × 1000, truncated to long; an exponent of 0
     * gives 1000 ms.
     */
    public final long getDuration(float velocity) {
        return (long) (Math.exp(computeDeceleration(velocity) / (FlingConstants.getDecelerationRate() - 1.0d)) * 1000.0d);
    }

    /**
     * Uses the same two formulas as getDistance and getDuration but shares one deceleration
     * computation. The distance carries no sign; FlingInfo takes the direction from
     * initialVelocity.
     */
    public final FlingInfo getFlingInfo(float velocity) {
        double dComputeDeceleration = computeDeceleration(velocity);
        double decelerationRate = FlingConstants.getDecelerationRate() - 1.0d;
        return new FlingInfo(velocity, (float) ((this.friction * this.physicalCoefficient) * Math.exp((FlingConstants.getDecelerationRate() / decelerationRate) * dComputeDeceleration)), (long) (Math.exp(dComputeDeceleration / decelerationRate) * 1000.0d));
    }

    public static final class FlingInfo {
        public final float distance;
        public final long duration;
        public final float initialVelocity;

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FlingInfo)) {
                return false;
            }
            FlingInfo flingInfo = (FlingInfo) other;
            return Intrinsics.areEqual(this.initialVelocity, flingInfo.initialVelocity) && Intrinsics.areEqual(this.distance, flingInfo.distance) && this.duration == flingInfo.duration;
        }

        @Override
        public int hashCode() {
            return (((Float.hashCode(this.initialVelocity) * 31) + Float.hashCode(this.distance)) * 31) + Long.hashCode(this.duration);
        }

        @Override
        public String toString() {
            return "FlingInfo(initialVelocity=" + this.initialVelocity + ", distance=" + this.distance + ", duration=" + this.duration + ")";
        }

        public FlingInfo(float initialVelocity, float distance, long duration) {
            this.initialVelocity = initialVelocity;
            this.distance = distance;
            this.duration = duration;
        }

        /**
         * Progress is playTime / duration, so 150 of 300 ms gives 0.5; a non-positive duration
         * means progress 1. The position is distance times the spline fraction, signed by the
         * start velocity.
         */
        public final float getValueAt(long playTime) {
            float f = this.duration > 0 ? (float) playTime / this.duration : 1.0f;
            return this.distance * Math.signum(this.initialVelocity) * SplineFlingMath.INSTANCE.splinePosition(f).getValue();
        }

        /**
         * Spline slope times signed distance, divided by the millisecond duration and multiplied
         * by 1000, giving units per second.
         */
        public final float getVelocityAt(long playTime) {
            float f = this.duration > 0 ? (float) playTime / this.duration : 1.0f;
            return SplineFlingMath.INSTANCE.splinePosition(f).getVelocity() * Math.signum(this.initialVelocity) * this.distance / this.duration * 1000.0f;
        }
    }
}

/*
 * A damped spring used as an interpolator. getInterpolation treats its argument as time and
 * advances the spring from the last time it saw to this one. It then returns the position,
 * snapping to the target once the spring's energy is within tolerance. configure must be called
 * first to set mass, stiffness, damping, tolerance and wrapFlags. Bit 1 of wrapFlags reflects the
 * position off 0, and bit 2 reflects it off 1.
 */
package app.core;

public class SpringInterpolator implements Interpolator2 {
    public float position;
    public float velocity;
    public double target;
    public double damping = 0.5;
    public double stiffness;
    public float mass;
    public boolean finished = false;
    public int wrapFlags = 0;
    public float lastInput;
    public double startValue;
    public float tolerance;

    public SpringInterpolator() {
    }

    @Override
    public float getVelocity() {
        return 0.0F;
    }

    @Override
    public boolean isStopped() {
        double t = (double)(this.position - this.target);
        // m is stiffness·offset² + mass·velocity², and dividing by stiffness gives a distance to
        // compare with tolerance. For example, stiffness 100, mass 1, offset 0.1 and velocity 0
        // give sqrt(1/100) = 0.1.
        double m = this.stiffness * t * t + (double)this.velocity * (double)this.velocity * (double)this.mass;
        double c = m / this.stiffness;
        return Math.sqrt(c) <= (double)this.tolerance;
    }

    // Advances the spring by the elapsed time in midpoint sub-steps
    public final void integrate(double timeFraction) {
        // Zero or negative elapsed time, such as a repeated or earlier input, leaves the state
        // unchanged.
        if (!(timeFraction <= (double)0.0F)) {
            double s = this.stiffness;
            double d = this.damping;
            double k4 = Math.sqrt(s / (double)this.mass) * timeFraction * 4.0;
            // Example: stiffness 100, mass 1 and timeFraction 0.016 give k4 = 10·0.016·4 = 0.64.
            // Then 9/0.64 + 1 ≈ 15.06 truncates to 15 sub-steps, with dt ≈ 0.00107.
            int intCount = (int)((double)9.0F / k4 + (double)1.0F);
            double dt = timeFraction / (double)intCount;

            for(int i = 0; i < intCount; ++i) {
                float x = this.position;
                double t = this.target;
                float v = this.velocity;
                float m = this.mass;
                double v2 = v + (-s * (x - t) - v * d) / m * dt / 2.0;
                double dv = (-(x + dt * v2 / 2.0 - t) * s - v2 * d) / m * dt;
                float newVelocity = this.velocity = v + (float)dv;
                float newPosition = x + (float)((v + dv / 2.0) * dt);
                this.position = newPosition;
                int wf = this.wrapFlags;
                if (wf > 0) {
                    // Bit 1 flips a negative position and its velocity. Bit 2 then flips a
                    // position past 1, so 1.2 becomes 0.8.
                    if (newPosition < 0.0F && (wf & 1) == 1) {
                        this.position = -newPosition;
                        this.velocity = -newVelocity;
                    }

                    float bounced = this.position;
                    if (bounced > 1.0F && (wf & 2) == 2) {
                        this.position = 2.0F - bounced;
                        this.velocity = -this.velocity;
                    }
                }
            }

        }
    }

    public void configure(float position, float target, float startValue, float mass, float stiffness, float damping, float tolerance, int wrapFlags) {
        this.target = (double)target;
        this.damping = (double)damping;
        this.finished = false;
        this.position = position;
        this.startValue = (double)startValue;
        this.stiffness = (double)stiffness;
        this.mass = mass;
        this.tolerance = tolerance;
        this.wrapFlags = wrapFlags;
        // lastInput is reset to 0, so the next getInterpolation integrates over the whole span
        // from 0 up to its input.
        this.lastInput = (float)0.0F;
    }

    @Override
    public float getInterpolation(float now) {
        this.integrate((double)(now - this.lastInput));
        this.lastInput = now;
        if (this.isStopped()) {
            this.position = (float)this.target;
        }

        return this.position;
    }
}

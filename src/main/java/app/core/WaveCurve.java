package app.core;

import java.util.Arrays;

import app.core.vj2;

/**
 * Piecewise-linear curve over [0,1] that drives a periodic waveform. angularSpeed is 2π, so one
 * unit of phase is one period.
 */
public class WaveCurve {
	public boolean computed;
	public double angularSpeed = 6.283185307179586d;
	public double[] cumulativeValues;
	public float[] values = new float[0];
	public double[] positions = new double[0];
	public int shape;
	public vj2 shapeFunction;
	public String shapeName;

	/**
	 * Keeps positions sorted. An equal position is inserted before the existing one.
	 * cumulativeValues are cleared, so normalize() must run again.
	 */
	public void addPoint(double now, float value) {
		int size = this.values.length + 1;
		this.computed = false;
		int i = Arrays.binarySearch(this.positions, now);
		if (i < 0) {
			// Turns the insertion point into an index. Example: positions [0,0.5,1] with now=0.25
			// gives a search result of -2, so i=1.
			i = (-i) - 1;
		}
		this.positions = Arrays.copyOf(this.positions, size);
		this.values = Arrays.copyOf(this.values, size);
		this.cumulativeValues = new double[size];
		int i2 = size - i;
		System.arraycopy(this.positions, i, this.positions, i + 1, i2 - 1);
		System.arraycopy(this.values, i, this.values, i + 1, i2 - 1);
		this.positions[i] = now;
		this.values[i] = value;
	}

	public double valueAt(double t) {
		// t is clamped into (0,1) so that a neighbour point exists on each side.
		if (t <= 0.0d) {
			t = 1.0E-5d;
		} else if (t >= 1.0d) {
			t = 0.999999d;
		}
		int index = Arrays.binarySearch(this.positions, t);
		if (index > 0) {
			return 0.0d;
		}
		if (index == 0) {
			return 0.0d;
		}
		int index2 = (-index) - 1;
		float v1 = this.values[index2];
		float v2 = this.values[index2 - 1];
		double t1 = this.positions[index2];
		double t2 = this.positions[index2 - 1];
		// Linear interpolation. Example: positions [0,1], values [1,3] and t=0.5 give m=2 and b=1,
		// so 2.
		double m = (v1 - v2) / (t1 - t2);
		double b = v2 - (t2 * m);
		return (m * t) + b;
	}

	public double cumulativeAt(double t) {
		if (t < 0.0d) {
			t = 0.0d;
		} else if (t > 1.0d) {
			t = 1.0d;
		}
		int index = Arrays.binarySearch(this.positions, t);
		if (index > 0) {
			return 1.0d;
		}
		if (index != 0) {
			int index2 = (-index) - 1;
			float v1 = this.values[index2];
			float v2 = this.values[index2 - 1];
			double t1 = this.positions[index2];
			double t2 = this.positions[index2 - 1];
			double m = (v1 - v2) / (t1 - t2);
			double B = v2 - (t2 * m);
			double C = this.cumulativeValues[index2 - 1];
			// Integral of the line from t2 to t, added to the running total. With the example
			// above and t=0.5 this is 0+0.5+0.25=0.75.
			return C + (B * (t - t2)) + ((m * ((t * t) - (t2 * t2))) / 2.0d);
		}
		return 0.0d;
	}

	public double slopeAt(double t, double offset, double scale) {
		// The switch holds the derivative of phasedValue's shape for each case, multiplied by
		// valueAt(t)+scale.
		double t2 = cumulativeAt(t);
		double t22 = valueAt(t) + scale;
		double t3 = t2 + offset;
		switch (this.shape) {
			case 1:
				return 0.0d;
			case 2:
				return t22 * 4.0d * Math.signum((((t3 * 4.0d) + 3.0d) % 4.0d) - 2.0d);
			case 3:
				return t22 * 2.0d;
			case 4:
				return (-t22) * 2.0d;
			case 5:
				return (-this.angularSpeed) * t22 * Math.sin(this.angularSpeed * t3);
			case 6:
				double v = ((t3 * 4.0d) + 2.0d) % 4.0d;
				return t22 * 4.0d * (v - 2.0d);
			case 7:
				return this.shapeFunction.f(t3 % 1.0d, 0);
			default:
				return t22 * this.angularSpeed * Math.cos(this.angularSpeed * t3);
		}
	}

	public double phasedValue(double t, double phase) {
		// The phase is the integral of the curve plus a fixed offset. Each shape repeats every 1.0
		// of phase.
		double t2 = cumulativeAt(t) + phase;
		switch (this.shape) {
			case 1:
				return Math.signum(0.5d - (t2 % 1.0d));
			case 2:
				double frac = ((4.0d * t2) + 1.0d) % 4.0d;
				return 1.0d - Math.abs(frac - 2.0d);
			case 3:
				return (((2.0d * t2) + 1.0d) % 2.0d) - 1.0d;
			case 4:
				double g = ((2.0d * t2) + 1.0d) % 2.0d;
				return 1.0d - g;
			case 5:
				return Math.cos(this.angularSpeed * t2);
			case 6:
				double frac2 = (t2 * 4.0d) % 4.0d;
				double pv = 1.0d - Math.abs(frac2 - 2.0d);
				return 1.0d - pv * pv;
			case 7:
				return this.shapeFunction.c(t2 % 1.0d, 0);
			default:
				return Math.sin(this.angularSpeed * t2);
		}
	}

	/**
	 * Scales values so the trapezoid integral equals their sum. Example: [1,3] over [0,1] gives
	 * sum 4 and integral 2, so the values become [2,6]. If the integral is zero, the values become
	 * NaN or infinite.
	 */
	public void normalize() {
		double integelValue = 0.0d;
		double ave = 0.0d;
		for (int i = 0; i < this.values.length; i++) {
			ave += this.values[i];
		}
		for (int i2 = 1; i2 < this.values.length; i2++) {
			double pos = this.positions[i2];
			double pos1 = this.positions[i2 - 1];
			integelValue += (pos - pos1) * ((this.values[i2 - 1] + this.values[i2]) / 2.0f);
		}
		for (int i3 = 0; i3 < this.values.length; i3++) {
			this.values[i3] *= (float) (ave / integelValue);
		}
		// Fills the running trapezoid totals that cumulativeAt reads.
		this.cumulativeValues[0] = 0.0d;
		for (int i4 = 1; i4 < this.values.length; i4++) {
			double pos2 = this.positions[i4] - this.positions[i4 - 1];
			this.cumulativeValues[i4] = (((this.values[i4 - 1] + this.values[i4]) / 2.0f) * pos2) + this.cumulativeValues[i4 - 1];
		}
		this.computed = true;
	}

	public void setShape(int shape, String shapeName) {
		this.shape = shape;
		this.shapeName = shapeName;
		if (shapeName != null) {
			// shapeFunction is set only for a non-null name. Shape 7 relies on it.
			this.shapeFunction = vj2.i(shapeName);
		}
	}

	public String toString() {
		return "pos =" + Arrays.toString(this.positions) + " period=" + Arrays.toString(this.values);
	}
}

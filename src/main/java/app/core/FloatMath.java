package app.core;

import kotlin.jvm.internal.Intrinsics;


public class FloatMath {
	/**
	 * With no extra arguments, value is returned unchanged. A NaN anywhere makes the result NaN.
	 */
	public static final float maxOf(float value, float... other) {
		Intrinsics.checkNotNullParameter(other, "other");
		float max = value;
		for (float f : other) {
			max = Math.max(max, f);
		}
		return max;
	}

	/**
	 * Same rules as maxOf, using the minimum instead.
	 */
	public static final float minOf(float value, float... other) {
		Intrinsics.checkNotNullParameter(other, "other");
		float min = value;
		for (float f : other) {
			min = Math.min(min, f);
		}
		return min;
	}
}

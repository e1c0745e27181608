/*
 * Immutable value that holds a current position, a closed float range and a step count, compared
 * and hashed field by field. Construction rejects a NaN current. A shared all-zero default is
 * exposed both statically and through the companion.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressRangeInfo {
   public final float current;
   public final kotlin.ranges.ClosedFloatingPointRange<Float> range;
   public final int steps;
   public static final ProgressRangeInfo.Companion Companion = new ProgressRangeInfo.Companion(null);
   /**
    * Current is 0 and the range is 0..0. Mask 4 makes steps fall back to 0, so the 0 passed as
    * steps is ignored.
    */
   public static final ProgressRangeInfo defaultInstance = new ProgressRangeInfo(0.0F, kotlin.ranges.RangesKt.rangeTo(0.0F, 0.0F), 0, 4, null);

   public ProgressRangeInfo(float current, kotlin.ranges.ClosedFloatingPointRange<Float> range, int steps) {
      Intrinsics.checkNotNullParameter(range, "range");
      this.current = current;
      this.range = range;
      this.steps = steps;
      // Only current is checked. The range and steps are stored without validation, and the check
      // runs after the fields are assigned.
      if (!(!Float.isNaN(current))) {
         String message = "current must not be NaN".toString();
         throw new IllegalArgumentException(message);
      }
   }

   // Falls back to zero steps when bit 2 of mask is set
   public ProgressRangeInfo(float current, kotlin.ranges.ClosedFloatingPointRange range, int steps, int mask, DefaultConstructorMarker marker) {
      this(current, range, (mask & 4) != 0 ? 0 : steps);
   }

   public static final ProgressRangeInfo getDefaultInstance() {
      return defaultInstance;
   }

   public final float getCurrent() {
      return this.current;
   }

   public final kotlin.ranges.ClosedFloatingPointRange<Float> getRange() {
      return this.range;
   }

   public final int getSteps() {
      return this.steps;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ProgressRangeInfo)) {
         return false;
      } else {
         ProgressRangeInfo that = (ProgressRangeInfo)other;
         // Uses float ==, so 0.0 and -0.0 count as equal. NaN would not compare equal, but the
         // constructor rules it out.
         if (!(this.current == that.current)) {
            return false;
         } else if (!Intrinsics.areEqual(this.range, that.range)) {
            return false;
         } else {
            return this.steps == that.steps;
         }
      }
   }

   @Override
   public int hashCode() {
      // Maps -0.0 to 0.0 before hashing, because equals treats them as equal while Float.hashCode
      // gives them different bits. For example, current -0.0 hashes like 0.0.
      return (Float.hashCode(this.current == 0.0F ? 0.0F : this.current) * 31 + this.range.hashCode()) * 31 + this.steps;
   }

   @Override
   public String toString() {
      // The label reads ProgressBarRangeInfo, not the class name.
      return "ProgressBarRangeInfo(current=" + this.current + ", range=" + this.range + ", steps=" + this.steps + ')';
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final ProgressRangeInfo getDefault() {
         return ProgressRangeInfo.getDefaultInstance();
      }
   }
}

/*
 * Immutable stroke drawing style that holds a width, miter limit, cap, join and optional path
 * effect, with value equality, hashing and a readable string. Cap and join are int codes, so their
 * equality, hashing and text go through their kind helpers. The masked constructor fills in a
 * default for each set bit: width 0, miter 4, the cap and join kinds' defaults, and no path
 * effect.
 */
package app.core;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StrokeStyle extends DrawStyle {
   public final float width;
   public final float miter;
   /**
    * Cap and join are raw int codes that are compared, hashed and printed through StrokeCapKind
    * and StrokeJoinKind.
    */
   public final int cap;
   public final int join;
   public final PathEffect pathEffect;
   public static final StrokeStyle.Companion Companion = new StrokeStyle.Companion(null);
   /**
    * Both are set in the static block from the kinds' defaults, after Companion has been created
    * above.
    */
   public static final int DEFAULT_CAP;
   public static final int DEFAULT_JOIN;

   public StrokeStyle(float width, float miter, int cap, int join, PathEffect pathEffect) {
      super(null);
      this.width = width;
      this.miter = miter;
      this.cap = cap;
      this.join = join;
      this.pathEffect = pathEffect;
   }

   /**
    * The marker overload forwards its arguments unchanged and differs from the primary constructor
    * only in signature.
    */
   public StrokeStyle(float width, float miter, int cap, int join, PathEffect pathEffect, DefaultConstructorMarker marker) {
      this(width, miter, cap, join, pathEffect);
   }

   // Each set bit of mask replaces the matching argument with its default
   public StrokeStyle(float width, float miter, int cap, int join, PathEffect pathEffect, int mask, DefaultConstructorMarker marker) {
      // For example, mask 3 replaces width with 0 and miter with 4 while keeping cap, join and the
      // path effect, and mask 31 uses every default. The trailing null selects the marker
      // overload.
      this((mask & 1) != 0 ? 0.0F : width,
            (mask & 2) != 0 ? 4.0F : miter,
            (mask & 4) != 0 ? StrokeCapKind.Companion.getDefault() : cap,
            (mask & 8) != 0 ? StrokeJoinKind.Companion.getDefault() : join,
            (mask & 16) != 0 ? null : pathEffect,
            null);
   }

   public static final int defaultCap() {
      return DEFAULT_CAP;
   }

   public final float getWidth() {
      return this.width;
   }

   public final float getMiter() {
      return this.miter;
   }

   public final int getCap() {
      return this.cap;
   }

   public final int getJoin() {
      return this.join;
   }

   public final PathEffect getPathEffect() {
      return this.pathEffect;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StrokeStyle)) {
         return false;
      } else {
         StrokeStyle that = (StrokeStyle)other;
         // Width and miter are compared with float ==, then cap and join through their kinds, then
         // the path effect with null-safe equality.
         if (!(this.width == that.width)) {
            return false;
         } else if (!(this.miter == that.miter)) {
            return false;
         } else if (!StrokeCapKind.equalsImpl(this.cap, that.cap)) {
            return false;
         } else if (!StrokeJoinKind.equalsImpl(this.join, that.join)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.pathEffect, that.pathEffect);
         }
      }
   }

   @Override
   public int hashCode() {
      int result = Float.hashCode(this.width);
      result = result * 31 + Float.hashCode(this.miter);
      result = result * 31 + StrokeCapKind.hashCodeImpl(this.cap);
      result = result * 31 + StrokeJoinKind.hashCodeImpl(this.join);
      PathEffect effect = this.pathEffect;
      // A null path effect contributes 0.
      result = result * 31 + (effect != null ? effect.hashCode() : 0);
      return result;
   }

   @Override
   public String toString() {
      // Prints as Stroke(...), with cap and join rendered by their kinds.
      return "Stroke(width=" + this.width + ", miter=" + this.miter + ", cap=" + StrokeCapKind.toStringImpl(this.cap) + ", join=" + StrokeJoinKind.toStringImpl(this.join) + ", pathEffect=" + this.pathEffect + ')';
   }

   static {
      // Runs once at class load. The companion's getDefaultCap reads this value.
      DEFAULT_CAP = StrokeCapKind.Companion.getDefault();
      DEFAULT_JOIN = StrokeJoinKind.Companion.getDefault();
   }

   public static final class Companion {
      public Companion() {
      }

      public final int getDefaultCap() {
         return StrokeStyle.defaultCap();
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}

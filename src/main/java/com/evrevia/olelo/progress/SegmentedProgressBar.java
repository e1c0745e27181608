/*
 * Draws a centred horizontal row of equal-weight bar segments: the first step segments use the
 * filled background and the rest use the plain one. buildSegments rebuilds the row from scratch
 * using the step and steps fields. The constructor that takes attributes reads both values from
 * XML and builds at once, while the context-only constructor builds nothing. The setters only
 * store values, so buildSegments must be called after changing them for the display to update.
 */
package com.evrevia.olelo.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evrevia.olelo.R;

import androidx.core.content.ContextCompat;

public final class SegmentedProgressBar extends LinearLayout {
   public static final SegmentedProgressBar.Companion Companion = new SegmentedProgressBar.Companion();
   public int step = 0;
   public int steps = 0;

   public SegmentedProgressBar(Context context) {
      super(context, (AttributeSet)null, R.attr.segmentedProgressBarStyle);
      // Orientation 0 is HORIZONTAL and gravity 17 is Gravity.CENTER.
      this.setOrientation(0);
      this.setGravity(17);
   }

   public SegmentedProgressBar(Context context, AttributeSet attrs) {
      super(context, attrs, R.attr.segmentedProgressBarStyle);
      this.setOrientation(0);
      this.setGravity(17);
      this.readAttributes(attrs, R.attr.segmentedProgressBarStyle);
   }

   public final void buildSegments() {
      // Existing segments are always removed first, so repeated calls never stack rows.
      this.removeAllViews();
      this.invalidate();
      // When step exceeds steps the bar is left empty. A steps value of 0 or less also gives no
      // segments, because lastIndex is then negative.
      if (this.step > this.steps) {
         this.invalidate();
      } else {
         int lastIndex = this.steps - 1;
         if (lastIndex >= 0) {
            int index = 0;

            while(true) {
               View segment = new View(this.getContext());
               int background;
               // Example: steps 3 and step 1 give one filled segment followed by two plain ones.
               // lastIndex is 2, so indices 0 and 1 get the end margin.
               if (index < this.step) {
                  background = R.drawable.bkg_segment_filled;
               } else {
                  background = R.drawable.bkg_segment;
               }

               segment.setBackground(ContextCompat.getDrawable(segment.getContext(), background));
               // Each segment is 20dp by 4dp with weight 1, so in the horizontal layout spare
               // width is split equally and the segments stretch to fill the row.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.dpToPx(20.0F), this.dpToPx(4.0F), 1.0F);
               // Every segment but the last gets a gap after it
               if (index != lastIndex) {
                  params.setMarginEnd(this.dpToPx(4.0F));
               }

               segment.setLayoutParams(params);
               this.addView(segment);
               if (index == lastIndex) {
                  break;
               }

               ++index;
            }
         }
      }

   }

   public final int dpToPx(float dp) {
      // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, which scales by display density. The cast
      // truncates, so 4dp at density 2.625 becomes 10px.
      return (int)TypedValue.applyDimension(1, dp, this.getResources().getDisplayMetrics());
   }

   public final void readAttributes(AttributeSet attrs, int defStyleAttr) {
      // steps comes from styleable index 1 and step from index 0, each defaulting to 0 when the
      // attribute is absent. The array is recycled before the segments are built.
      TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.SegmentedProgressBar, defStyleAttr, R.style.Sorenson_Olelo_SegmentedProgressBarStyle);
      this.steps = array.getInteger(1, 0);
      this.step = array.getInteger(0, 0);
      array.recycle();
      this.buildSegments();
   }

   public final int getStep() {
      return this.step;
   }

   public final int getSteps() {
      return this.steps;
   }

   public final void setStep(int step) {
      this.step = step;
   }

   public final void setSteps(int steps) {
      this.steps = steps;
   }

   public static final class Companion {
      public Companion() {
      }
   }
}

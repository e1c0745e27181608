/*
 * Bottom navigation bar that shrinks every item label to 94 percent of a fixed dimension when the
 * menu holds more than four items. The constructor takes the first child view as the menu and
 * decides once whether to shrink.
 */
package com.evrevia.olelo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evrevia.olelo.R;

import java.util.Iterator;

import androidx.core.view.ViewGroupKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public final class ScalableBottomNavigationView extends BottomNavigationView {
  public static final Companion Companion = new Companion();

  public BottomNavigationMenuView menuView;

  public ScalableBottomNavigationView(Context context) {
    this(context, null);
  }

  public ScalableBottomNavigationView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    // The first child is cast to BottomNavigationMenuView; with no children it is null, and
    // checkNotNull below throws.
    menuView = (BottomNavigationMenuView) SequencesKt.firstOrNull(ViewGroupKt.getChildren(this));
    Integer childCount = menuView != null ? menuView.getChildCount() : null;
    Intrinsics.checkNotNull(childCount);
    if (childCount > 4) {
      shrinkLabels();
    }
  }

  public final void shrinkLabels() {
    Sequence<View> it;
    if (menuView != null) {
      it = ViewGroupKt.getChildren(menuView);
      if (it != null) {
        for (Iterator<View> iterator = it.iterator(); iterator.hasNext();) {
          View ele = iterator.next();
          // Size comes from the dimension resource, not the label's current size, so repeated
          // calls don't compound. A 20 px dimension gives 20 - 1.2 = 18.8 px.
          float textSize = getResources().getDimension(R.dimen.bottom_nav_text_size);
          float percent = 0.06f;
          float sizeToUse = textSize - (textSize * percent);
          TextView smallTextView = ele.findViewById(R.id.navigation_bar_item_small_label_view);
          if (smallTextView != null) {
            // Set in pixels, since getDimension already returns pixels.
            smallTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToUse);
          }
          TextView largeTextView = ele.findViewById(R.id.navigation_bar_item_large_label_view);
          if (largeTextView != null) {
            largeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToUse);
          }
        }
      }
    }
  }

  public static final class Companion {
    public Companion() {
    }
  }
}

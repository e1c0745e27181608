/*
 * Animates a row of dot images as a looping progress indicator. start clears every dot and posts a
 * tick every 500 ms. While running stays true, each tick selects the next dot and unselects the
 * previous one. stop only clears the flag, so the next posted tick does nothing and the loop ends.
 */
package com.evrevia.olelo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrevia.olelo.R;

import java.util.ArrayList;
import java.util.List;

public class LauncherProgressBarView extends LinearLayout {

  /**
   * Filled in child order by initViews, which casts every child of the inflated layout to
   * ImageView.
   */
  public List<ImageView> dots;

  public boolean running;
  /**
   * Index of the dot the next advance will select; the dot at position minus one is the one
   * currently selected.
   */
  public int position;

  public LauncherProgressBarView(Context context) {
    super(context);
    position = 0;
    running = false;
    initViews();
  }

  public LauncherProgressBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    position = 0;
    running = false;
    initViews();
  }

  public LauncherProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    position = 0;
    running = false;
    initViews();
  }

  public final void initViews() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.view_launcher_progress_bar, this, true);
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    dots = new ArrayList(10);
    for (int i = 0; i < getChildCount(); i++) {
      dots.add((ImageView) getChildAt(i));
    }
  }

  public final void advanceDot() {
    // With 3 dots, position 0 unselects dot 2 and selects dot 0. Later, at position 3, it
    // unselects dot 2, wraps to 0 and selects dot 0 again.
    if (position > 0) {
      dots.get(position - 1).setSelected(false);
    } else {
      dots.get(dots.size() - 1).setSelected(false);
    }
    if (position == dots.size()) {
      position = 0;
    }
    dots.get(position).setSelected(true);
    position += 1;
  }

  private void tickIfRunning() {
    if (running) {
      advanceDot();
      scheduleTick();
    }
  }

  public final void scheduleTick() {
    postDelayed(this::tickIfRunning, 500);
  }

  public void start() {
    position = 0;
    running = true;
    for (ImageView dot : dots) {
      dot.setSelected(false);
    }
    scheduleTick();
  }

  public void stop() {
    running = false;
  }

}

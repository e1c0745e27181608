/*
 * Groups AnimatorItem objects so they get a common duration, interpolator and listener and are
 * started or cancelled together. The started flag locks configuration: addAnimator and the set
 * methods do nothing while it is set, and start runs at most once until cancel or reset clears it.
 * With a listener present, each item reports to the shared adapter. The adapter forwards one start
 * and, once ends from all items have arrived, one end, then clears started.
 */
package app.core;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

public class AnimatorSet {
    public final ArrayList<AnimatorItem> animators = new ArrayList<>();
    /**
     * -1 means no duration was set; start applies only values of 0 or more.
     */
    public long duration = -1L;
    public boolean started = false;
    public ViewLifecycleListener listener;
    public Interpolator interpolator;

    /**
     * One listener is shared by every item, and its counters persist across runs until the last
     * end arrives.
     */
    public final AnimatorListener adapter = new AnimatorListener() {
        public int finishedCount = 0;
        public boolean startNotified = false;

        @Override
        public void onAnimationStart(View view) {
            // Only the first item to start is forwarded, and the View argument is not passed on.
            if (startNotified) return;
            startNotified = true;

            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

        @Override
        public void onAnimationEnd(View view) {
            finishedCount++;
            // With three items, the third end triggers the set-level end and zeroes the counters.
            if (finishedCount == animators.size()) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
                resetCounters();
            }
        }

        public void resetCounters() {
            finishedCount = 0;
            startNotified = false;
            reset();
        }
    };

    /**
     * Resets internal flag to allow reuse.
     */
    public void reset() {
        this.started = false;
    }

    /**
     * Cancels each item and clears started, so the set can be configured and started again.
     */
    public void cancel() {
        if (!started) return;

        for (AnimatorItem item : animators) {
            item.cancel();
        }

        started = false;
    }

    public AnimatorSet addAnimator(AnimatorItem animator) {
        if (!started) {
            animators.add(animator);
        }
        return this;
    }

    public AnimatorSet playSequentially(AnimatorItem first, AnimatorItem second) {
        animators.add(first);
        // The second item is delayed by the first's total duration so it begins as the first ends.
        // Unlike addAnimator, this method adds items even while started.
        second.setStartDelay(first.getTotalDuration());
        animators.add(second);
        return this;
    }

    public AnimatorSet setDuration(long durationMs) {
        if (!started) {
            this.duration = durationMs;
        }
        return this;
    }

    public AnimatorSet setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public AnimatorSet setListener(ViewLifecycleListener listener) {
        if (!started) {
            this.listener = listener;
        }
        return this;
    }

    /**
     * Shared settings are pushed into each item just before it starts, overwriting per-item
     * values. The adapter is attached only when a listener was set.
     */
    public void start() {
        if (started) return;

        for (AnimatorItem item : animators) {
            if (duration >= 0) {
                item.setDuration(duration);
            }

            if (interpolator != null) {
                item.setInterpolator(interpolator);
            }

            if (listener != null) {
                item.setListener(adapter);
            }

            item.start();
        }

        started = true;
    }
}

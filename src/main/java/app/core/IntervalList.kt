/*
 * Keeps an unordered set of non-negative integer intervals and reports the smallest start and
 * largest end across them.
 */
package app.core

import androidx.compose.runtime.collection.mutableVectorOf
import kotlin.math.max
import kotlin.math.min

class IntervalList {
  data class Interval(val start: Int, val end: Int) {
    /**
     * For example, Interval(3, 2) or Interval(-1, 0) throws IllegalArgumentException.
     */
    init {
      require(start >= 0)
      require(end >= start)
    }
  }

  private val intervals = mutableVectorOf<Interval>()

  /**
   * Returns the new interval so the caller can later pass it to removeInterval.
   */
  fun addInterval(start: Int, end: Int) = Interval(start, end).apply(intervals::add)

  fun removeInterval(interval: Interval) {
    intervals.remove(interval)
  }

  // Throws if there are no intervals.
  fun getMaxEnd() = intervals.fold(intervals.first().end) { acc, interval -> max(acc, interval.end) }

  // Throws if there are no intervals.
  fun getMinStart() = intervals.fold(intervals.first().start) { acc, interval -> min(acc, interval.start) }.also { require(it >= 0) }

  fun isEmpty() = intervals.isEmpty()
}

/*
 * Writes one figure of the call analytics; "nil" stands for one that could not be measured.
 */
package shared

object PercentileFormatter {
    fun format(value: Number?): String = value?.toString() ?: "nil"
}

package o

/**
 * Writes a map one "key: value" pair a line, in the map's order.
 */
object MapFormatter {
    fun format(values: Map<String, Any?>): String =
        values.entries.joinToString(separator = "\n") { (key, value) -> "$key: $value" }
}

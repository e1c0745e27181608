/*
 * Turns a Formattable into its string form through a single format method.
 */
package app.core;

public interface StringFormatter {
    String format(Formattable value);
}

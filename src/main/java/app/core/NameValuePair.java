/*
 * Read-only contract for a pair made of a string name and a string value.
 */
package app.core;

public interface NameValuePair {
    String getName();
    String getValue();
}

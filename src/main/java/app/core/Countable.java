/*
 * Contract for types that report an integer count and support a reset.
 */
package app.core;

public interface Countable
{
    int count();
    void reset();
}

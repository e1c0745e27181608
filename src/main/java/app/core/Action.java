/*
 * A unit of work run through execute, taking and returning nothing.
 */
package app.core;

public interface Action {
    void execute();
}

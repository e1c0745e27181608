/*
 * Declares a handler that receives an Action and is also an ActionSource.
 */
package app.core;

public interface ActionHandler extends ActionSource {
    void handleAction(Action paramAction);
}

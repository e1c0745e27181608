/*
 * Abstract base combining ViewWidget with the WidgetContract interface, adding nothing itself.
 */
package app.core;

public abstract class BaseWidget extends ViewWidget implements WidgetContract {
}

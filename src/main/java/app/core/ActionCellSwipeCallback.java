package app.core;

/**
 * Told which row of a list the user swiped away.
 */
public interface ActionCellSwipeCallback {
    void onSwiped(int position);
}

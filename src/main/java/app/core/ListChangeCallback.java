/*
 * Receives list updates: changed or inserted ranges, single removals, and merge checks.
 */
package app.core;

public interface ListChangeCallback {
    boolean canMerge(int first, int second);

    void onChanged(int position, int count);

    void onInserted(int position, int count);

    void remove(int position);
}

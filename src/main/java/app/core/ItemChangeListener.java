/*
 * Receives an ItemInfo when an item is added and again when one is removed.
 */
package app.core;

public interface ItemChangeListener {
    void onItemAdded(ItemInfo p0);

    void onItemRemoved(ItemInfo p0);
}

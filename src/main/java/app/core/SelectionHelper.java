package app.core;

import org.linphone.contacts.ContactsAdapter;

/**
 * The contacts list's selection (for deletion): turns its adapter's selection mode on and off and
 * hands out the selected contacts.
 */
public final class SelectionHelper {
    private ContactsAdapter adapter;

    public void setAdapter(ContactsAdapter adapter) {
        this.adapter = adapter;
    }

    /** Turns selection mode on; rows already selected stay selected. */
    public void enableSelection() {
        adapter.setSelectionEnabled(true);
    }

    /** Deselects every row and leaves selection mode. */
    public void clearSelection() {
        for (Object contact : getSelectedItems()) {
            ((Contact) contact).deselect();
        }
        adapter.setSelectionEnabled(false);
    }

    /** The selected contacts, in list order. */
    public Object[] getSelectedItems() {
        return adapter.getSelectedItems().toArray();
    }
}

/*
 * Binds a list of Contact objects to contact_cell rows. Letter headers and index-bar sections both
 * come from letterOf, so a letter heads a single run of rows only when the list is ordered by that
 * letter. Selection state lives on each Contact (select, deselect, isSelected). selectionEnabled
 * only decides whether the check boxes show, and getSelectedItems scans the whole list for flagged
 * contacts.
 */
package org.linphone.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;

import java.util.ArrayList;
import java.util.List;

import app.core.Contact;

/**
 * The contacts list's rows: a letter over the first contact of each letter (not in search
 * results), the name, and a check box while selecting. Toggling a row turns selection mode on. As
 * a SectionIndexer it gives the list's index bar its letters.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements SectionIndexer {
    private List<Contact> contacts;
    private final boolean isSearchResult;
    private final ContactViewHolder.ContactClickListener listener;
    private boolean selectionEnabled;

    public ContactsAdapter(Context context, List<Contact> contacts, boolean isSearchResult, ContactViewHolder.ContactClickListener listener) {
        this.contacts = contacts;
        this.isSearchResult = isSearchResult;
        this.listener = listener;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_cell, parent, false);
        return new ContactViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = contacts.get(position);
        String letter = letterOf(contact);
        // A header shows where the letter changes from the row above. For Anna, Ben, Bob, 3D, the
        // rows at 0, 1 and 3 show A, B and #, and Bob's header stays hidden.
        boolean firstOfLetter = position == 0 || !letter.equals(letterOf(contacts.get(position - 1)));
        holder.nameText.setText(contact.getFullName());
        holder.separatorText.setText(letter);
        holder.separatorText.setVisibility(firstOfLetter && !isSearchResult ? View.VISIBLE : View.GONE);
        holder.deleteCheckBox.setVisibility(selectionEnabled ? View.VISIBLE : View.GONE);
        holder.deleteCheckBox.setChecked(contact.isSelected());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public Object getItem(int position) {
        return contacts.get(position);
    }

    public void setContacts(List<Contact> contacts) {
        // Only swaps the reference; the rows are not rebound until the adapter is notified.
        this.contacts = contacts;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        // Rebinds every row so that each check box appears or disappears with the new mode.
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        Contact contact = contacts.get(position);
        if (contact.isSelected()) {
            contact.deselect();
        } else {
            contact.select();
        }
        // Selection mode stays on even after the last contact is deselected. Only
        // setSelectionEnabled(false) ends it, and that leaves each contact's flag as it is.
        setSelectionEnabled(true);
    }

    public List<Contact> getSelectedItems() {
        List<Contact> selected = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.isSelected()) {
                selected.add(contact);
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        // Rebuilds the selected list on each call by scanning all contacts.
        return getSelectedItems().size();
    }

    @Override
    public Object[] getSections() {
        // Letters come in the order they first appear, each once: Anna, ben, 3D, Bob give A, B, #.
        List<String> letters = new ArrayList<>();
        for (Contact contact : contacts) {
            if (!letters.contains(letterOf(contact))) {
                letters.add(letterOf(contact));
            }
        }
        return letters.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        Object[] letters = getSections();
        // Returns the first row with the section's letter. A section past the last letter, or an
        // empty list, gives 0.
        for (int i = 0; i < contacts.size() && section < letters.length; i++) {
            if (letterOf(contacts.get(i)).equals(letters[section])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        Object[] letters = getSections();
        for (int section = 0; section < letters.length; section++) {
            // Sections are built from the same list, so a valid position's letter is always found
            // here.
            if (letters[section].equals(letterOf(contacts.get(position)))) {
                return section;
            }
        }
        return 0;
    }

    /** The name's first letter in capitals, or "#" for a name that starts otherwise. */
    private static String letterOf(Contact contact) {
        // A null or empty name gives #. Character.isLetter also accepts letters outside A to Z, so
        // émile is filed under É.
        String name = contact.getFullName();
        return name != null && !name.isEmpty() && Character.isLetter(name.charAt(0))
                ? String.valueOf(Character.toUpperCase(name.charAt(0))) : "#";
    }
}

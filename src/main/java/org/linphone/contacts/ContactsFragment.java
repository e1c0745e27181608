/*
 * Shows the contact list in an index fast-scroll RecyclerView and rebuilds a ContactsAdapter from
 * ContactsManager each time the list changes: the full list, or a search result for the current
 * query. While the fragment is resumed it is registered with ContactsManager, and
 * refreshCallerDisplay reloads the list and stops the progress and pull-to-refresh indicators.
 * Selection mode is run through a SelectionHelper, which is pointed at each new adapter. The host
 * MainActivity receives selection counts, the empty state and bottom-bar changes. The adapter is
 * first built in onResume, so the methods that use it need the fragment to have been resumed.
 */
package org.linphone.contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.CallStateListener;
import app.core.Contact;
import app.core.ContactsManager;
import app.core.KeyboardUtil;
import o.LinphoneContext;
import app.core.SelectionHelper;

import org.linphone.activities.MainActivity;
import org.linphone.call.views.LinphoneLinearLayoutManager;

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener, CallStateListener, ContactViewHolder.ContactClickListener {

    /**
     * Null until filterContacts or showAllContacts first runs; each rebuild replaces it.
     */
    private ContactsAdapter adapter;
    private SelectionHelper selectionHelper;
    private IndexFastScrollRecyclerView contactsList;
    private TextView noResultsText,noContactText;
    private ImageView addContactIcon;
    /**
     * Holds the last text from the search box. refreshCallerDisplay and onContactsRefresh use it
     * to choose between the filtered list and the full list.
     */
    private String currentQuery = "";
    private Context appContext;
    private ProgressBar progressBar;
    private SearchView searchView;
    private MaterialButton addContactButton;
    private LinearLayout searchLayout;
    /**
     * Set to the first visible row before contact details open, and scrolled back to in
     * restoreSearchState; it stays 0 if details were never opened.
     */
    private int savedScrollPosition;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;

    public boolean isEditMode() {
        return adapter.isSelectionEnabled();
    }

    public void showSelectionBar() {
        selectionHelper.enableSelection();
        addContactIcon.setVisibility(View.VISIBLE);
    }

    public int getSelectedCount() {
        return selectionHelper.getSelectedItems().length;
    }

    /**
     * Deletes the helper's selected items, then calls enableSelection on the helper again.
     */
    public void deleteCheckedContacts() {
        Object[] selectedItems = selectionHelper.getSelectedItems();
        deleteContacts(selectedItems);
        selectionHelper.enableSelection();
    }

    /**
     * The loop count comes from the adapter's selection count, not from the array length, so the
     * array must hold at least that many entries. Items still marked selected are queued by id;
     * the rest are deselected. All queued ids go to ContactsManager in one call, and a count of 0
     * sends an empty list.
     */
    public void deleteContacts(Object[] selectedItems) {
        ArrayList<String> listToDelete = new ArrayList<>();
        int selectionCount = adapter.getSelectedCount();
        for (int i = selectionCount - 1; i >= 0; i--) {
            Contact item = (Contact) selectedItems[i];
            if (item.isSelected()) {
                item.select();
                listToDelete.add(item.getId());
            } else {
                item.deselect();
            }
        }

        ContactsManager.getInstance().removeContacts(listToDelete);
    }

    public void hideSelectionBar() {
        selectionHelper.clearSelection();
        addContactIcon.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_list, container, false);

        // The application context outlives this view, and it is what the adapters and the layout
        // manager receive.
        appContext = getActivity().getApplicationContext();
        selectionHelper = new SelectionHelper();
        addContactButton = view.findViewById(R.id.add_contact);
        contactsList = view.findViewById(R.id.contactsList);
        searchLayout = view.findViewById(R.id.search_layout);
        addContactIcon = view.findViewById(R.id.contact_add);
         noResultsText = view.findViewById(R.id.no_results_contacts);
         noContactText = view.findViewById(R.id.noContact);
        progressBar = view.findViewById(R.id.contactsFetchInProgress);


        refreshLayout = view.findViewById(R.id.contactsListRefresher);
        refreshLayout.setOnRefreshListener(this::onContactsRefresh);

        addContactIcon.setOnClickListener(this::onAddContactIconClick);

        addContactButton.setOnClickListener(this::onAddContactButtonClick);

        ContactsManager manager = ContactsManager.getInstance();
        // The spinner is shown only while a fetch is running and nothing is loaded yet.
        // refreshCallerDisplay hides it.
        if (manager != null && !manager.isLoaded() && manager.isFetching()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        searchView = view.findViewById(R.id.searchField);
        // The appcompat SearchView's inner EditText is looked up by its library id so its text
        // colour can be set.
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextColor(getActivity().getResources().getColor(R.color.sorenson_black_100percent));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                currentQuery = s;
                if(s != null){
                    // The no-results text quotes the query. Typing ann gives the no_results_for
                    // string followed by "ann" in quotes.
                    noResultsText.setText(getString(R.string.no_results_for) + " \"" + s + "\"");
                }
                // Every keystroke rebuilds the adapter from a fresh search.
                filterContacts(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit only hides the keyboard and drops focus, because filtering already
                // happened as the text changed.
                KeyboardUtil.INSTANCE.hideSoftInputFromView(getContext(),searchView);
                searchView.clearFocus();
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChange);
        // Any change in scroll state hides the keyboard and clears search focus. Through
        // onSearchFocusChange, that brings back the index bar and the bottom bar.
        contactsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                KeyboardUtil.INSTANCE.hideSoftInputFromView(appContext,recyclerView);
                searchView.clearFocus();

            }
        });
        layoutManager = new LinphoneLinearLayoutManager(appContext);
        contactsList.setLayoutManager(layoutManager);
        contactsList.setIndexTextSize(12);
        contactsList.setIndexBarTextColor(R.color.sorenson_teal_40percent);
        contactsList.setIndexBarColor(R.color.sorenson_white_100percent);
        contactsList.setIndexBarStrokeWidth(0);
        contactsList.setIndexBarStrokeVisibility(false);
        contactsList.setIndexBarStrokeColor("#FFFFFF");
        contactsList.setIndexbarHighLightTextColor(R.color.sorenson_teal_40percent);
        contactsList.setIndexBarHighLightTextVisibility(true);
        contactsList.setIndexBarTransparentValue((float) 0.5);

        return view;
    }

    /**
     * While a query is active the pull is cancelled at once, so the filtered view stays as it is.
     * Otherwise a reload is requested, and refreshCallerDisplay later clears the indicator.
     */
    private void onContactsRefresh(){
         if(currentQuery != null && !currentQuery.isEmpty()){
             refreshLayout.setRefreshing(false);
         }else{
             ContactsManager.getInstance().refreshContacts();
             noResultsText.setVisibility(View.GONE);
         }
    }

    private void onAddContactIconClick(View view) {
        ((MainActivity) getActivity()).openContactEditor(null);
    }

    private void onAddContactButtonClick(View view) {
        ((MainActivity) getActivity()).openContactEditor(null);
    }

    /**
     * Focus on the search box hides the index bar, and the bottom bar when the host is a
     * MainActivity; losing focus restores both.
     */
    private void onSearchFocusChange(View view, boolean b) {
        contactsList.setIndexBarVisibility(!b);
        if (getActivity() instanceof MainActivity) {
            if (b) ((MainActivity) getActivity()).hideBottomBar();
            else ((MainActivity) getActivity()).showBottomBar();
        }
    }

    private void filterContacts(String query){
        // A null or empty query falls through to showAllContacts.
        if(query != null && !query.isEmpty()){
            List<Contact> filteredList = ContactsManager.getInstance().searchContacts(query);
            var wasSelectionEnabled = adapter != null && adapter.isSelectionEnabled();
            if(filteredList.isEmpty()){
                noResultsText.setVisibility(View.VISIBLE);
            }else{
                noResultsText.setVisibility(View.GONE);
            }
            // The helper is pointed at the new adapter before clearSelection, so the clear acts on
            // the list now shown. A selection is dropped because positions change between results.
            adapter = new ContactsAdapter(appContext, filteredList, true, this);
            selectionHelper.setAdapter(adapter);
            if (wasSelectionEnabled) {
                selectionHelper.clearSelection();
            }
            contactsList.setAdapter(adapter);

        }else{
           showAllContacts();
        }
    }

    /**
     * The query is read again from the search box instead of being passed in. Empty text loads
     * every contact and hides the no-results message; other text runs a search. A result of zero
     * items switches to the empty state.
     */
    private void showAllContacts(){
        setContactsVisible(true);
        String query = searchView.getQuery().toString();
        List<Contact> contacts;
        if(query.equals("")){
            contacts = ContactsManager.getInstance().getContacts();
            noResultsText.setVisibility(View.GONE);
        }else{
            contacts = ContactsManager.getInstance().searchContacts(query);
        }
        var wasSelectionEnabled = adapter != null && adapter.isSelectionEnabled();
        adapter = new ContactsAdapter(appContext, contacts, false, this);
        selectionHelper.setAdapter(adapter);
        if (wasSelectionEnabled) {
            selectionHelper.clearSelection();
        }
        contactsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if (adapter.getItemCount() == 0) {
            setContactsVisible(false);
        }
    }


    @Override
    public void refreshCallerDisplay() {
        // With an active query the filter is applied again. Otherwise the existing adapter gets
        // the new list. Before onResume has built an adapter, only the two indicators are cleared.
        if (adapter != null && currentQuery != null && !currentQuery.isEmpty()) {
            filterContacts(currentQuery);
        } else if (adapter != null) {
            // Forces adapter's list view to refresh
            adapter.setContacts(ContactsManager.getInstance().getContacts());
            adapter.notifyDataSetChanged();
            setContactsVisible(adapter.getItemCount() > 0);
        }
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick2(int position) {
        // In selection mode a tap toggles the row and reports the new count. Otherwise the scroll
        // position is saved and the contact's details open.
        Contact contact = (Contact) adapter.getItem(position);
        boolean editionEnabled = adapter.isSelectionEnabled();
        if (editionEnabled) {
            adapter.toggleSelection(position);

            MainActivity activity = (MainActivity) getActivity();
            activity.updateSelectionCount(getSelectedCount());
        } else {
            savedScrollPosition = layoutManager.findFirstVisibleItemPosition();
            ((MainActivity) getActivity()).openContactDetails(contact);
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // A long press outside selection mode first clears any old selection, so the new selection
        // starts with just this row. It always returns true to consume the press.
        var wasSelectionEnabled = adapter.isSelectionEnabled();
        if (!wasSelectionEnabled) {
            selectionHelper.clearSelection();
        }
        adapter.toggleSelection(position);

        MainActivity activity = (MainActivity) getActivity();
        activity.updateSelectionCount(getSelectedCount());

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Follows the same open path as onItemClick2, but takes the contact from the AdapterView.
        Contact contact = (Contact) adapterView.getItemAtPosition(i);
        savedScrollPosition = layoutManager.findFirstVisibleItemPosition();
        ((MainActivity) getActivity()).openContactDetails(contact);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The registration is undone in onPause.
        ContactsManager.getInstance().addListener(this);

        // The list is shown first, then restoreSearchState may switch to the empty state if the
        // rebuilt adapter has no items.
        setContactsVisible(true);
        restoreSearchState();

        MainActivity activity = (MainActivity) getActivity();
        activity.showBottomBar();
    }

    @Override
    public void onPause() {
        // The listener is removed only when LinphoneContext is available.
        if (LinphoneContext.isAvailable())
            ContactsManager.getInstance().removeListener(this);
        super.onPause();
        hideKeyboard();
    }

    /**
     * Switches between the list and the empty state and informs the host. The host must be a
     * MainActivity, or the cast throws ClassCastException.
     */
    private void setContactsVisible(boolean visible) {
        // Exactly one of the two sides is visible: the list with its search bar, or the no-contact
        // text with the add button.
        if (visible) {
            addContactButton.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            contactsList.setVisibility(View.VISIBLE);
            noContactText.setVisibility(View.GONE);

        } else {
            noContactText.setVisibility(View.VISIBLE);
            addContactButton.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            contactsList.setVisibility(View.GONE);
        }
        MainActivity activity = (MainActivity) getActivity();
        activity.updateEmptyState(visible);
    }

    /**
     * When nothing has focus, getCurrentFocus returns null. The resulting exception is swallowed,
     * so the call then does nothing.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            View currentFocusedView = getActivity().getCurrentFocus();

            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            currentFocusedView.clearFocus();
        } catch (Exception e) {

        }
    }

    /**
     * A non-empty query in the search box is applied again; otherwise the full list is shown. The
     * scroll then goes back to savedScrollPosition.
     */
    private void restoreSearchState() {
        if (searchView != null && searchView.getQuery().toString().length() > 0) {
            filterContacts(searchView.getQuery().toString());
        } else {
            noResultsText.setVisibility(View.GONE);
            showAllContacts();
        }
        contactsList.scrollToPosition(savedScrollPosition);
    }

}

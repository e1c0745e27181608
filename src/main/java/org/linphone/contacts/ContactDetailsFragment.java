/*
 * Shows one contact: avatar, name, organization, a row per number or address, and the contact's
 * call history, either capped at three entries or shown in full. onCreateView reads the contact
 * and the show-all flag from the arguments and binds the views. onResume rebuilds the history
 * before calling updateViews, because updateViews marks the row matching the first history entry
 * and takes the call button's address from it. While resumed, the fragment is registered with
 * ContactsManager, so contact edits reach refreshCallerDisplay. See-all puts a show-all copy on
 * the back stack.
 */
package org.linphone.contacts;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.evrevia.olelo.R;
import com.evrevia.olelo.callhistory.CallHistoryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.AccountManager;
import app.core.AddressFormatter;
import app.core.AvatarLoader;
import app.core.CallStateListener;
import app.core.Contact;
import app.core.ContactNumber;
import app.core.ContactsManager;
import app.core.CoreWrapper;
import core.DomainAddressFormatter;
import app.core.Logger;

import org.linphone.activities.MainActivity;
import org.linphone.call.views.LinphoneLinearLayoutManager;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;

public class ContactDetailsFragment
    extends Fragment
    implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CallHistoryViewHolder.CallHistoryListener,
        CallStateListener {
  /**
   * When true, history is not capped, and onResume hides the details and history section. The
   * value is read from the arguments each time the view is created.
   */
  public boolean displayAllCallLogs;
  public View rootView;
  public RecyclerView historyList;
  public LinearLayout callHistoryLayout;

  public CallHistoryAdapter adapter;
  public Contact contact;
  /**
   * Bundle keys. newInstance writes the same literal strings, so a change here must be matched
   * there.
   */
  public final String contactKey = "Contact";
  public final String displayAllKey = "DisplayAllCallLogs";
  /**
   * The rows shown in the list, in the order filterCallLogs produced them. Index 0 drives the
   * recent tag in updateViews, and click positions index straight into this list.
   */
  public List<CallLog> callLogs = new ArrayList<>(3);
  /**
   * Cap on shown entries while displayAllCallLogs is false.
   */
  public final int maxHistoryCount = 3;
  public TextView organizationText;
  public LinearLayout detailsLayout;
  public LinearLayout tableSpacer;
  public LinearLayout historySection;
  public MaterialButton contactCallButton;

  /**
   * Kept from onCreateView so that updateViews can inflate rows later, from resume and from
   * listener callbacks.
   */
  public LayoutInflater inflater;

  /**
   * The contact travels through the Bundle as a Serializable; the flag picks capped or full
   * history.
   */
  public static ContactDetailsFragment newInstance(Contact contact, boolean pDisplayAllCallLogs) {
    ContactDetailsFragment fragment = new ContactDetailsFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("Contact", contact);
      bundle.putBoolean("DisplayAllCallLogs", pDisplayAllCallLogs);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * The analytics event name is the view's tag, which updateViews sets to the row text or to the
   * chosen dial address.
   */
  private void onContactInfoClick(View v) {
    ((MainActivity) getActivity()).sendAnalyticsEvent((String) v.getTag());
  }

  private void onCallButtonClick(View v) {
    ((MainActivity) getActivity()).sendAnalyticsEvent((String) v.getTag());
  }

  /**
   * The favorite flag is saved at once. The popup appears only when a contact is added to
   * favorites, not when it is removed.
   */
  private void onFavoriteChanged(CompoundButton v, boolean isChecked) {
    contact.setFavorite(isChecked);
    contact.save();
    if (isChecked == true) {
      ((MainActivity) getActivity()).showPopup(getString(R.string.added_to_favorites));
    }
  }

  /**
   * Replaces this fragment in its own container with a show-all copy and adds it to the back
   * stack, so Back returns to the capped view.
   */
  private void onSeeAllClick(View v) {
    getParentFragmentManager().beginTransaction()
        .replace(getId(), newInstance(contact, true))
        .addToBackStack(null)
        .commit();
  }

  public final void editContact() {
    ((MainActivity) getActivity()).showContactEdit(contact);
  }

  /**
   * Rebuilds the list from scratch: it matches core logs against the contact's normalized
   * addresses, filters them, and installs a new adapter. The history layout is hidden when nothing
   * matches.
   */
  public void refreshHistory() {
    if (adapter != null) {
      adapter.clear();
    }
    callLogs.clear();
    callLogs = filterCallLogs(findMatchingCallLogs());
    adapter = new CallHistoryAdapter((MainActivity) getActivity(), callLogs, this);
    historyList.setAdapter(adapter);
    if (callLogs.isEmpty()) {
      callHistoryLayout.setVisibility(View.GONE);
    } else {
      callHistoryLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCallEntryClick(int position) {
    // Ignores positions that are no longer valid after the list was rebuilt.
    if (position < 0 || position >= callLogs.size()) {
      return;
    }

    CallLog log = callLogs.get(position);
    // The remote party is the caller for incoming logs and the callee otherwise.
    Address address = log.getDir() == Call.Dir.Incoming ? log.getFromAddress() : log.getToAddress();
    String sipUri = address.asStringUriOnly();
    String callId = log.getCallId();

    Logger.debug("sipUri = %s, callId = %s", sipUri, callId);
    Logger.debug("mContact = %s", contact.getFullName());
    CallHistoryActivity.launch(getActivity(), contact, sipUri, callId);
  }

  @Override
  public void refreshCallerDisplay() {
    // Looks the contact up again by its Android id. If none is found, the screen navigates back
    // instead of redrawing.
    Contact editedContact = ContactsManager.getInstance().findContactById(contact.getAndroidId());
    if (editedContact != null) {
      // Re-set updated contact as the current one
      setContact(editedContact);
      refreshHistory();
      ((MainActivity) getActivity()).setDisplayedContact(editedContact);

      // Runs after refreshHistory so the recent tag reflects the new logs.
      updateViews(inflater, rootView);

      CallHistoryAdapter adapter = (CallHistoryAdapter) historyList.getAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else {
      ((MainActivity) getActivity()).goBack();
    }
  }

  @Override
  public void onClick(View v) {
    // Rebinds the current callLogs to a new adapter without fetching them again.
    adapter = new CallHistoryAdapter((MainActivity) getActivity(), callLogs, this);
    historyList.setAdapter(adapter);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

  @Override
  public void onPause() {
    // Paired with addListener in onResume, so contact updates are not delivered while the fragment
    // is paused.
    ContactsManager.getInstance().removeListener(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    // History must be loaded before updateViews, which reads the first entry of callLogs.
    refreshHistory();
    ContactsManager.getInstance().addListener(this);

    updateViews(inflater, rootView);

    ((MainActivity) getActivity()).updateToolbar();

    // The show-all view hides the details and history section and shows the spacer instead.
    if (displayAllCallLogs) {
        detailsLayout.setVisibility(View.GONE);
        historySection.setVisibility(View.GONE);
        tableSpacer.setVisibility(View.VISIBLE);
    }
    else {
        detailsLayout.setVisibility(View.VISIBLE);
        historySection.setVisibility(View.VISIBLE);
        tableSpacer.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setDisplayedContact(contact);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putSerializable(contactKey, contact);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The arguments take precedence; saved state is read only when the arguments hold no contact.
    contact = (Contact) getArguments().getSerializable(contactKey);
    if (contact == null && savedInstanceState != null) {
      contact = (Contact) savedInstanceState.get(contactKey);
    }

    displayAllCallLogs = getArguments().getBoolean(displayAllKey);

    this.inflater = inflater;
    rootView = inflater.inflate(R.layout.contact, container, false);

    ((RelativeLayout)rootView.findViewById(R.id.waitScreen)).setVisibility(View.GONE);

  // The checked state is set before the listener is attached, so the initial value triggers no
  // save or popup.
  CompoundButton favorite = rootView.findViewById(R.id.iv_favorite);
    favorite.setChecked(contact.isFavorite());
    favorite.setOnCheckedChangeListener(this::onFavoriteChanged);

    organizationText = (TextView)rootView.findViewById(R.id.contactOrganization);
    detailsLayout = (LinearLayout)rootView.findViewById(R.id.contact_details_layout);
    contactCallButton = (MaterialButton)rootView.findViewById(R.id.contact_call_button);
    callHistoryLayout =
        (LinearLayout) rootView.findViewById(R.id.contact_call_history_layout); // Shows history
    historySection = (LinearLayout)rootView.findViewById(R.id.contact_history_section);
    tableSpacer = (LinearLayout)rootView.findViewById(R.id.table_spacer);

    AppCompatTextView seeAllButton =
        rootView.findViewById(R.id.call_history_section_see_all);
    seeAllButton.setOnClickListener(this::onSeeAllClick);

    historyList = rootView.findViewById(R.id.history_list);
    // Uses the layout manager that absorbs index errors during layout.
    LinphoneLinearLayoutManager layoutManager = new LinphoneLinearLayoutManager(getActivity());
    historyList.setLayoutManager(layoutManager);

    return rootView;
  }

  /**
   * Swaps the contact and redraws, but does not refresh history; callers that need new history
   * call refreshHistory themselves.
   */
  public final void setContact(Contact newContact) {
    contact = newContact;
    updateViews(inflater, rootView);
  }

  @SuppressLint("InflateParams")
  public final void updateViews(LayoutInflater inflater, final View view) {
    if (contact == null) return;

      AvatarLoader.setAvatarForContact(contact, view.findViewById(R.id.avatar_layout));

      boolean orgVal = AccountManager.getInstance().isOrganizationDisplayEnabled();

      // The organization is shown only when it is non-empty and the account setting enables it.
      if(contact != null && contact.getOrganization() != null && !contact.getOrganization().isEmpty() && orgVal)
      {
          organizationText.setText(contact.getOrganization());
          organizationText.setVisibility(View.VISIBLE);
      }
      else
      {
          // Hides the organization text; the branch above makes it visible again.
          organizationText.setVisibility(View.GONE);
      }

    ((TextView) view.findViewById(R.id.contact_name)).setText(contact.getFullName());
    ((TextView) organizationText)
            .setText(contact.getOrganization() != null ? contact.getOrganization() : "");

    TableLayout controls = view.findViewById(R.id.controls);
    // Rows are cleared first, so repeated calls do not stack duplicate rows.
    controls.removeAllViews();

    // Stays null when callLogs is empty, and then no row gets the recent tag.
    CallLog mostRecentCall = null;
    try {
      mostRecentCall = callLogs.get(0);
    } catch (Exception e) {
    }

    String addressToUseWhenCallingDirectly = null;
    // Cleared so that an address from an earlier pass does not linger.
    contactCallButton.setTag(null);

    for (ContactNumber numberOrAddress : contact.getNumbersOrAddresses()) {
      View control = inflater.inflate(R.layout.contact_control_cell, null);

      String address = numberOrAddress.getValue();
      // When this flag is set, the DomainAddressFormatter result is used both for the displayed
      // text and for the address the button dials.
      if (getResources().getBoolean(R.bool.only_show_address_username_if_matches_default_domain)) {
        address = DomainAddressFormatter.getDisplayableUsername(address);
      }

      boolean hideAddressOrPhone;

      TextView addressOrPhoneLabel = control.findViewById(R.id.address_label);
      if (numberOrAddress.isSipAddress()) {
        addressOrPhoneLabel.setText(R.string.sip_address);
        hideAddressOrPhone = getResources().getBoolean(R.bool.hide_contact_sip_addresses);
      } else {
        if (numberOrAddress.getNumberType() != null) {
          // The type label is compared in lower case against mobile, work and home; any other type
          // gets the generic phone label.
          String type = numberOrAddress.getNumberType().getLabel().toLowerCase(Locale.ROOT);

          if (TextUtils.equals(type, "mobile")) {
            addressOrPhoneLabel.setText(R.string.mobile_text);
          } else if (TextUtils.equals(type, "work")) {
            addressOrPhoneLabel.setText(R.string.work_text);
          } else if (TextUtils.equals(type, "home")) {
            addressOrPhoneLabel.setText(R.string.home_text);
          } else {
            addressOrPhoneLabel.setText(R.string.phone_number);
          }
        } else {
          addressOrPhoneLabel.setText(R.string.phone_number);
        }
        hideAddressOrPhone = getResources().getBoolean(R.bool.hide_contact_phone_numbers);
      }

      TextView addressOrPhoneTextView = control.findViewById(R.id.numeroOrAddress);
      String addressOrPhoneText =
          AddressFormatter.getDisplayPrefix(address) + AddressFormatter.getDisplaySuffix(address);
      addressOrPhoneTextView.setText(addressOrPhoneText);

      addressOrPhoneTextView.setSelected(true); // For text scroll

        View contact_info = control.findViewById(R.id.contact_info);
      contact_info.setOnClickListener(this::onContactInfoClick);

      if (!TextUtils.isEmpty(addressOrPhoneText)) {
        contact_info.setTag(addressOrPhoneText);
      }

      // The first entry's address becomes the button's fallback, even if that row is hidden below.
      if (TextUtils.isEmpty(addressToUseWhenCallingDirectly)) {
        addressToUseWhenCallingDirectly = address;
      }

      TextView mostRecentTag = control.findViewById(R.id.recent_tag);
      // A row is tagged recent when the newest log's text contains its normalized value, and its
      // address becomes the call target. If several rows match, the last one wins.
      if (mostRecentCall != null
          && mostRecentCall.toStr().contains(AddressFormatter.normalize(numberOrAddress.getValue()))) {
        mostRecentTag.setVisibility(View.VISIBLE);

        contactCallButton.setTag(address);
      } else {
        mostRecentTag.setVisibility(View.GONE);
      }

      // Hidden rows still count for the fallback and recent selection above; only the row itself
      // is left out.
      if (!hideAddressOrPhone) {
        controls.addView(control);
      }
    }

    // With no recent match, the call button dials the first listed address.
    if (contactCallButton.getTag() == null) {
      contactCallButton.setTag(addressToUseWhenCallingDirectly);
    }

    contactCallButton.setOnClickListener(this::onCallButtonClick);
  }

  public Contact getContact() {
    return contact;
  }

  /**
   * Each core log is kept at most once, if its text contains any of the contact's normalized
   * addresses. The core's list order is preserved.
   */
  public final List<CallLog> findMatchingCallLogs() {
    List<CallLog> allLogs = CoreWrapper.instance.getCallLogs();

    ArrayList<CallLog> matchingLogs = new ArrayList<>(0);

    for (CallLog log : allLogs) {
      for (String address : getContactAddresses()) {
        if (log.toStr().contains(address)) {
          matchingLogs.add(log);
          break;
        }
      }
    }

    return matchingLogs;
  }

  /**
   * Checks each log against the addresses. Unless showing all, it stops adding once three are
   * collected; e.g. five matching logs yield the first three. The contains checks keep a log from
   * being added twice.
   */
  public final List<CallLog> filterCallLogs(List<CallLog> unfiltered) {
    ArrayList<CallLog> callLogs = new ArrayList<>(0);

    if (unfiltered == null || unfiltered.isEmpty()) {
      return callLogs;
    }

    for (CallLog log : unfiltered) {

      for (String address : getContactAddresses()) {
        if (log.toStr().contains(address)) {
          if (!displayAllCallLogs && !callLogs.contains(log)) {
            if (callLogs.size() < maxHistoryCount) {
              callLogs.add(log);
            } else {
              break;
            }
          } else if (displayAllCallLogs && !callLogs.contains(log)) {
            callLogs.add(log);
          }
        } else if (!displayAllCallLogs && callLogs.size() == maxHistoryCount) {
          break;
        }
      }
    }

    return callLogs;
  }

  /**
   * Normalized values with duplicates dropped, e.g. two entries that normalize to the same number
   * yield one string.
   */
  public final ArrayList<String> getContactAddresses() {
    ArrayList<String> addresses = new ArrayList<>();
    for (ContactNumber numberOrAddress : contact.getNumbersOrAddresses()) {
      String contactNumber = AddressFormatter.normalize(numberOrAddress.getValue());
      if (!addresses.contains(contactNumber)) {
        addresses.add(contactNumber);
      }
    }
    return addresses;
  }
}

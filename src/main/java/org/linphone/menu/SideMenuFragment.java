/*
 * A drawer side menu that builds a fixed list of eight labelled entries, opens the matching screen
 * when one is tapped, and shows the current account's name and number in a header. The hosting
 * screen wires it up with setupDrawer and with setListener. setupDrawer stores the DrawerLayout
 * and its content panel for setDrawerOpen, closeMenu and isDrawerOpen. The callbacks passed to
 * setListener run on every drawer open and close. Until setupDrawer runs, the drawer methods do
 * nothing and isDrawerOpen returns false. Tapped entries are told apart by their label text, so
 * the labels and the click branches must stay in step.
 */
package org.linphone.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.R;
import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.callerid.CallerIdActivity;
import com.evrevia.olelo.callforwarding.OleloCallForwardingActivity;
import com.evrevia.olelo.location.OleloLocationActivity;
import com.evrevia.olelo.myaccount.MyAccountActivity;
import com.evrevia.olelo.scheduledcalls.ScheduledCallsActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.AddressFormatter;
import core.CoreState;
import app.core.CoreWrapper;
import app.core.IntercomHelper;
import app.core.Logger;
import app.core.SideMenuAdapter;
import app.core.SideMenuItem;

import org.linphone.about.AboutActivity;
import org.linphone.core.Account;
import org.linphone.settings.OleloSettingsActivity;

public class SideMenuFragment extends Fragment {


    public RelativeLayout drawerContent;
    public DrawerLayout drawerLayout;
    public ListView itemList;
    public ConstraintLayout defaultAccountView;
    /**
     * Called without a null check from the drawer callbacks, so it must be set before the drawer
     * first opens or closes.
     */
    public DrawerListener listener;

    public interface DrawerListener {
        void onMenuOpened();

        void onMenuClosed();
    }

    /**
     * Default constructor, mandatory.
     */
    public SideMenuFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.side_menu, container, false);
        SideMenuAdapter adapter;
        List<SideMenuItem> items = new ArrayList<>();

        // Labels come from string resources and are matched again in onMenuItemClicked; the order
        // of these calls is the order shown in the menu.
        items.add(new SideMenuItem(getResources().getString(R.string.menu_my_account), R.drawable.contact));
        items.add(new SideMenuItem(getResources().getString(R.string.menu_scheduled_calls), R.drawable.scheduled_calls_revamped));
        items.add(new SideMenuItem(getResources().getString(R.string.menu_location),R.drawable.e911_location_revamped));
        items.add(new SideMenuItem(getResources().getString(R.string.my_caller_id),R.drawable.my_caller_id_revamped));
        items.add(new SideMenuItem(getResources().getString(R.string.call_forwarding),R.drawable.call_forwarding_revamped));
        items.add(new SideMenuItem(getResources().getString(R.string.menu_help_feedback),R.drawable.help_feedback_revamped));
        items.add(new SideMenuItem(getResources().getString(R.string.menu_about),R.drawable.about_revamped));
        items.add(new SideMenuItem(getResources().getString(R.string.menu_settings),R.drawable.settings_revamped));
        itemList = view.findViewById(R.id.item_list);
        adapter = new SideMenuAdapter(requireActivity(), R.layout.side_menu_item_cell, items);
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(this::onMenuItemClicked);

        defaultAccountView = view.findViewById(R.id.default_account);

        return view;
    }

    /**
     * Finds the tapped entry by comparing its toString() with each label resource, which works
     * only if toString() returns the label text. The first equal label wins, and text that matches
     * no label does nothing. Help and feedback opens no activity but goes through openHelpEmail.
     */
    private void onMenuItemClicked(AdapterView av, View v,int position, long id) {

        ListAdapter adapter = itemList.getAdapter();
        String item = adapter.getItem(position).toString();

        if (item.equals(getString(R.string.menu_my_account))) {
            startActivity(new Intent(getActivity(), MyAccountActivity.class));
        } else if (item.equals(getString(R.string.menu_scheduled_calls))){
            startActivity(new Intent(getActivity(), ScheduledCallsActivity.class));
        } else if (item.equals(getString(R.string.menu_settings))) {
            startActivity(new Intent(getActivity(), OleloSettingsActivity.class));
        } else if (item.equals(getString(R.string.menu_about))) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            // REORDER_TO_FRONT brings an existing About screen forward instead of stacking a new
            // one, and NO_ANIMATION skips the transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (item.equals(getString(R.string.menu_location))) {
            startActivity(new Intent(getActivity(), OleloLocationActivity.class));
        } else if (item.equals(getString(R.string.call_forwarding))) {
            startActivity(new Intent(getActivity(), OleloCallForwardingActivity.class));
        } else if (item.equals(getString(R.string.my_caller_id))) {
            startActivity(new Intent(getActivity(), CallerIdActivity.class));
        } else if (item.equals(getString(R.string.menu_help_feedback))) {
            openHelpEmail();
        }
    }

    public void closeMenu(){
        // Closes the drawer without animation.
        setDrawerOpen(false, false);
    }

    public void updateDefaultAccount(Account account) {
        // The header is made visible first, so it keeps its old text when the core is not
        // available and the method returns early.
        defaultAccountView.setVisibility(View.VISIBLE);
        TextView mainAccountAddress = defaultAccountView.findViewById(R.id.main_account_address);
        TextView mainAccountDisplay = defaultAccountView.findViewById(R.id.main_account_display_name);

        LoginManager.SavedLoginState state = LoginManager.getInstance().getSavedLoginState();
        if (!CoreState.isAvailable() || !CoreWrapper.instance.hasCore()) {
            return;
        }

        // A null account shows the no-account text with an empty address and is reported to
        // Crashlytics as a non-fatal exception.
        if (account == null) {
            mainAccountDisplay.setText(getString(R.string.no_account));
            mainAccountAddress.setText("");
            defaultAccountView.setOnClickListener(null);

            FirebaseCrashlytics.getInstance().recordException(new Exception("no account found"));
        } else {
            mainAccountAddress.setText(AddressFormatter.format(state.did));
            String display = AddressFormatter.format(account.getParams().getIdentityAddress());

            mainAccountDisplay.setText(display);
        }

        // Saved login data overrides the account's identity, but only when both the display name
        // and the number are present.
        if(state.displayName != null && state.did != null){
            mainAccountDisplay.setText(state.displayName);
            mainAccountAddress.setText(AddressFormatter.format(state.did));
        }

        // The header is never clickable after an update, whichever branch ran.
        defaultAccountView.setOnClickListener(null);
    }
    public boolean isDrawerOpen() {
        // Checks the drawer attached to the left edge, and returns false until setupDrawer has
        // run.
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public final void openHelpEmail() {

        // When the help center is shown, nothing else happens; otherwise the email fallback below
        // runs.
        if (IntercomHelper.INSTANCE.showHelpCenter()) {
            return;
        }

        // Uri.encode escapes the subject for the mailto query, so "In-app help/feedback" becomes
        // "In-app%20help%2Ffeedback".
        String mailto = "mailto:" + "feedback@mail.example" +
                "?subject=" + Uri.encode("In-app help/feedback");

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
        try {
            // The chooser lets the user pick an email app; when no app can handle the intent, the
            // error is only logged.
            startActivity(Intent.createChooser(emailIntent, "Contact via email"));
        } catch (ActivityNotFoundException ex) {
            Logger.error("No Email app found");
        }
    }

    public void setDrawerOpen(boolean open, boolean animated) {

        // Does nothing until setupDrawer has stored both views.
        if (drawerLayout != null && drawerContent != null) {
            if (open) {
                drawerLayout.openDrawer(drawerContent, animated);
            } else {
                drawerLayout.closeDrawer(drawerContent, animated);
            }
        }
    }
    public void setupDrawer(DrawerLayout layout, RelativeLayout content) {
        drawerLayout = layout;
        drawerContent = content;

        // A new listener is added on each call; only full open and close events are forwarded,
        // while slide and state changes are ignored.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View view, float v) {
            }

            @Override
            public void onDrawerOpened(@NonNull View view) {
                listener.onMenuOpened();
            }

            @Override
            public void onDrawerClosed(@NonNull View view) {
                listener.onMenuClosed();
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });

    }

    public void setListener(DrawerListener listener) {
        this.listener = listener;
    }
}

/*
 * Base activity for the app's main screens. onCreate wires the layout's top bar, bottom tab bar,
 * side drawer, status fragment, toast banner and popup. onResume attaches a core listener that
 * keeps the side menu's account and the history badge current, and onPause detaches it. Tab taps
 * start other activities, and fragment changes go through one back stack that also decides whether
 * the bottom bar shows. After a recent call, a rating dialog saves the score locally and posts it
 * through RatingCallback. It then may launch the in-app review flow, run a queued action or offer
 * to silence later prompts.
 */
package org.linphone.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evrevia.olelo.CallRatingPrefs;
import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.OleloCallActivity;
import com.evrevia.olelo.OleloCallIncomingActivity;
import com.evrevia.olelo.OleloCallOutgoingActivity;
import com.evrevia.olelo.R;
import com.evrevia.olelo.api.model.CallRating;
import com.evrevia.olelo.callhistory.CallHistoryActivity;
import com.evrevia.olelo.customviews.ScalableBottomTabLayout;
import com.evrevia.olelo.inpersoncaptioning.presentation.list.IPCListActivity;
import com.evrevia.olelo.main.MainComposeActivity;
import com.evrevia.olelo.onboarding.OleloOnboardingActivity;
import com.evrevia.olelo.progress.OleloProgressDialogFragment;
import com.evrevia.olelo.voicemail.list.VoicemailActivity;

import java.util.ArrayList;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import app.core.AccountManager;
import app.core.AddressFormatter2;
import app.core.AnalyticsTracker;
import com.evrevia.olelo.AppBadge;
import app.core.CaptionConfig;
import app.core.CaptionDatabase;
import androidx.core.content.ContextCompat;
import app.core.ConferenceManager;
import app.core.Contact;
import app.core.ContactsManager;
import app.core.CoreListener2;
import app.core.CoreWrapper;
import app.core.DialogBuilder;
import app.core.DndUtils;
import core.ExitHelper;
import app.core.FeatureFlags;
import core.LayoutHelper;
import core.CoreState;
import app.core.Logger;
import androidx.core.app.ActivityCompat;
import core.RatingApi;
import core.RegistrationHelper;
import core.ReviewPrompt;
import core.VoicemailCounter;
import org.linphone.core.Account;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.linphone.settings.OleloPreferences;
import org.linphone.fragments.EmptyFragment;
import org.linphone.fragments.StatusBarFragment;
import org.linphone.fragments.StatusBarModel;
import org.linphone.menu.SideMenuFragment;

/**
 * Abstract Hilt entry point that subclasses extend. It is its own drawer listener and bottom-tab
 * listener. showRatingIfNeeded acts only when the running instance is a CallHistoryActivity.
 */
@AndroidEntryPoint(BaseActivity.class)
public abstract class MainActivity
        extends Hilt_MainActivity
        implements SideMenuFragment.DrawerListener, TabLayout.OnTabSelectedListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    public View loadingView;

    public ScalableBottomTabLayout footerTabs;
    public LinearLayout topBar;
    public TextView topBarTitle;
    /**
     * Set to true in onCreate. With it true and the fragment back stack empty, the back key exits
     * the app through ExitHelper instead of calling finishWithExit.
     */
    public boolean exitOnBack;
    /**
     * While true, onResume and handleBackNavigation never show the bottom bar. hideBottomBar and
     * replaceFragment do not read it.
     */
    public boolean bottomBarLocked;
    /**
     * Permissions checked on every onStart. It is null unless a subclass sets it, and null means
     * nothing is requested.
     */
    public String[] permissionsToRequest;
    public SideMenuFragment sideMenuFragment;
    public StatusBarFragment statusBarFragment;
    public CoreListener2 callStateListener;
    /**
     * Call data that isRecentCallPending reads. showRatingIfNeeded hands it to the rating dialog.
     */
    public CallRatingPrefs lastCall;
    public ReviewPrompt appReviewHelper;
    /**
     * One-shot action that runPendingAction runs and then clears. The rating flow triggers it when
     * no app review is requested.
     */
    public Runnable pendingAction;
    public OleloProgressDialogFragment progressDialog;

    public LinearLayout customToastBanner;
    public LinearLayout customPopupLayout;
    public AppCompatTextView toastMessage;
    public AppCompatTextView toastAction;
    public AppCompatTextView popupMessage;
    public View popupLeftImage;
    public View popupRightImage;
    /**
     * The last built rating dialog. onPause dismisses it and sets it to null.
     */
    public AlertDialog ratingDialog;
    @Inject public LoginManager onboardingSettings;
    @Inject public VoicemailCounter voicemailCounter;
    @Inject public AppBadge tabBadgeManager;
    @Inject public RatingApi ratingApi;
    @Inject public CaptionDatabase ratingStore;
    public Boolean ratingShown = Boolean.FALSE;
    /**
     * Source of the top bar title in updateToolbar. It stays null until setDisplayedContact is
     * called.
     */
    public Contact displayedContact;

    @Override
    public void onMenuOpened() {
        hideStatusFragment();
    }

    @Override
    public void onMenuClosed() {
        showStatusFragment();
    }

    public void showStatusFragment() {
        findViewById(R.id.status_fragment).setVisibility(View.VISIBLE);
    }

    public void hideStatusFragment() {
        // INVISIBLE keeps the status area's space in the layout, unlike GONE.
        findViewById(R.id.status_fragment).setVisibility(View.INVISIBLE);
    }

    public boolean isLargeLayout() {
        return LayoutHelper.INSTANCE.isLargeLayout(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());
        // Every findViewById below expects its id in the layout that LayoutHelper chooses.
        setContentView(LayoutHelper.INSTANCE.getLayout(this));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.sorenson_transparent));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // A logged-out user is sent to onboarding. This activity is not finished, and the rest of
        // setup still runs.
        if (!onboardingSettings.isLoggedIn()) {
            Intent intent = new Intent(this, OleloOnboardingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        progressDialog = OleloProgressDialogFragment.Companion.create(getString(R.string.loading));
        exitOnBack = true;
        bottomBarLocked = false;

        footerTabs = (ScalableBottomTabLayout) findViewById(R.id.footer);
        // setupFooterTabs reads footerTabs, so it must come after this lookup.
        setupFooterTabs();

        topBar = (LinearLayout) findViewById(R.id.top_bar);
        topBarTitle = (TextView) findViewById(R.id.top_bar_title);
        loadingView = findViewById(R.id.loading);

        ImageView cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this::onCloseClicked);

        statusBarFragment =
                (StatusBarFragment) getSupportFragmentManager().findFragmentById(R.id.status_fragment);

        DrawerLayout sideMenu = (DrawerLayout) findViewById(R.id.side_menu);
        RelativeLayout sideMenuContent = (RelativeLayout) findViewById(R.id.side_menu_content);
        SideMenuFragment fragment =
                (SideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.side_menu_fragment);
        sideMenuFragment = fragment;
        // setupDrawer runs only when the side menu fragment is found. onResume and toggleSideMenu
        // call sideMenuFragment without checking for null.
        if (fragment != null) {
            fragment.setupDrawer(sideMenu, sideMenuContent);
        }

        customToastBanner = (LinearLayout) findViewById(R.id.custom_toast_banner);
        toastMessage = (AppCompatTextView) findViewById(R.id.toast_message);
        toastAction = (AppCompatTextView) findViewById(R.id.toast_action);
        // Banner and popup start hidden and empty. showToastWithAction and showCustomPopup reveal
        // them later.
        customToastBanner.setVisibility(View.GONE);
        toastMessage.setText("");
        toastAction.setText("");

        customPopupLayout = (LinearLayout) findViewById(R.id.custom_blue_popup_layout);
        popupMessage = (AppCompatTextView) findViewById(R.id.custom_popup_message);
        popupLeftImage = findViewById(R.id.cumtom_popup_left_image);
        popupRightImage = findViewById(R.id.custom_popup_right_image);
        customPopupLayout.setVisibility(View.GONE);
        popupMessage.setText("");

        // The listener is built once here. It is registered only in onResume and removed in
        // onPause, so its callbacks arrive while the activity is in the foreground.
        callStateListener =
                new CoreListener2() {
                    @Override
                    public void onAccountRegistrationStateChanged(
                            Core core, Account account, RegistrationState state, String message) {
                        // Every registration change updates the side menu's default account. Only
                        // the Ok state runs RegistrationHelper and may ask for DND access.
                        MainActivity.getSideMenu(MainActivity.this).updateDefaultAccount(account);
                        if (state == RegistrationState.Ok) {
                            RegistrationHelper.onRegistered(MainActivity.this);
                            if (!DndUtils.hasDndAccess(MainActivity.this)) {
                                // promptDndAccess can still return without showing anything,
                                // depending on AccountManager.
                                MainActivity.promptDndAccessFor(MainActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                        // The missed-call badge is recomputed when a call ends and again when it
                        // is released.
                        if (state == Call.State.End || state == Call.State.Released) {
                            MainActivity.this.updateHistoryBadge();
                        }
                    }
                };

        lastCall = new CallRatingPrefs();
        appReviewHelper = new ReviewPrompt(this, ratingStore);

        StatusBarModel.StatusBarModelBuilder builder = new StatusBarModel.StatusBarModelBuilder();
        builder.setSideMenuAction(this::toggleSideMenu);
        // Binds the status bar with option 101 and a model whose side menu action toggles the
        // drawer.
        onStatusOptionSelected(101, new StatusBarModel(builder));
    }

    @Override
    public void onDestroy() {
        Logger.debug("%s - %s", getClass().getSimpleName(), hashCode());
        topBar = null;
        topBarTitle = null;
        // The tab listener is detached before the footer reference is dropped.
        footerTabs.removeOnTabSelectedListener(this);
        footerTabs = null;
        loadingView = null;
        sideMenuFragment = null;
        statusBarFragment = null;
        callStateListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches consume the back key, so this method never pops the fragment back
            // stack. Only handleBackNavigation pops it.
            if (exitOnBack && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                ExitHelper.exitApp(this);
                return true;
            }
            finishWithExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listener by TAG, the same key onResume used to add it.
        CoreWrapper.INSTANCE.removeCoreListener(TAG);
        // A shown rating dialog is closed and dropped on pause. onPostResume can build a fresh one
        // if the call is still pending.
        Dialog dialog = ratingDialog;
        if (dialog != null) {
            dialog.dismiss();
            ratingDialog = null;
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Checks if call rating prompt is pending to be rated on the last call
        showRatingIfNeeded();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty result arrays, which Android delivers for an interrupted request, end the method
        // with nothing logged.
        if (permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            Logger.info(
                    "[Permission] "
                            + permissions[i]
                            + " is "
                            + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
            // Contacts are refreshed and synced only when READ_CONTACTS was granted in this result
            // and the core is available. Every other result is only logged. The request code is
            // not checked.
            if (permissions[i].equals(Manifest.permission.READ_CONTACTS)
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && CoreState.isAvailable()) {
                ContactsManager.getInstance().refresh();
                ContactsManager.getInstance().syncContacts();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // An IllegalStateException from the framework restore is caught and ignored, so the
        // activity goes on without restored state instead of crashing.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        hideTopBar();
        // The bottom bar is shown when it is not locked and either the back stack is empty or the
        // resource flag allows it on second-level screens. Example: two back stack entries with
        // the flag true leave it hidden.
        if (!bottomBarLocked
                && (getSupportFragmentManager().getBackStackEntryCount() == 0
                || !getResources().getBoolean(R.bool.hide_bottom_bar_on_second_level_views))) {
            showBottomBar();
        }

        sideMenuFragment.setListener(this);
        CoreWrapper wrapper = CoreWrapper.INSTANCE;
        // The side menu shows the current default account, and an open drawer is closed on every
        // resume.
        sideMenuFragment.updateDefaultAccount(wrapper.getDefaultAccount());
        if (sideMenuFragment.isDrawerOpen()) {
            sideMenuFragment.closeMenu();
        }

        // Without a core, no listener is added and the history badge is not refreshed.
        if (wrapper.hasCore()) {
            wrapper.addCoreListener(TAG, callStateListener);
            updateHistoryBadge();
        }

        if (!statusBarFragment.isVisible()) {
            showStatusFragment();
        }

        // Removing before adding keeps exactly one registration of this listener, however many
        // times the activity resumes.
        footerTabs.removeOnTabSelectedListener(this);
        footerTabs.addOnTabSelectedListener(this);

        // Posted to the footer's message queue, so the voicemail badge updates after the rest of
        // onResume.
        footerTabs.post(
                new Runnable() {
                    @Override
                    public void run() {
                        updateVoicemailBadge();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // As in onRestoreInstanceState, an IllegalStateException during the save is swallowed.
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so permissions revoked while the activity was stopped are asked for
        // again.
        requestRequiredPermissions();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onTabSelected(TabLayout.Tab tab) {
        // A null tab does nothing: no badge change and no navigation.
        if (tab == null) {
            return;
        }

        int tabId = tab.getId();

        // Reset badge unless indicator is for voic emails
        if (tabId != R.id.voicemail) {
            selectBottomTab(tab.getId());
        }
        // Update voicemail count on each tab click.
        updateVoicemailBadge();

        Intent intent;
        // Contacts and dialer both open MainComposeActivity, telling them apart only by storing 2
        // or 3 as the selected bottom item. Voicemail is started without the reorder and
        // no-animation flags.
        switch (tabId) {
            case R.id.contacts:
                new OleloPreferences(this).setSelectedBottomItem(2);
                intent = new Intent(this, MainComposeActivity.class);
                addClearTopFlags(intent);
                break;
            case R.id.dialer:
                new OleloPreferences(this).setSelectedBottomItem(3);
                intent = new Intent(this, MainComposeActivity.class);
                addClearTopFlags(intent);
                break;
            case R.id.history:
                intent = new Intent(this, CallHistoryActivity.class);
                addClearTopFlags(intent);
                break;
            case R.id.inperson:
                intent = new Intent(this, IPCListActivity.class);
                addClearTopFlags(intent);
                break;
            case R.id.voicemail:
                intent = new Intent(this, VoicemailActivity.class);
                break;
            default:
                // An unknown tab id starts no activity, and nothing is recorded as the last
                // activity.
                intent = null;
                break;
        }

        if (intent != null) {
            // The target's class name is saved as the last activity before the activity starts.
            CaptionConfig.getInstance(this).setLastActivity(intent.getComponent().getClassName());
            startActivity(intent);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Clears the badge on the given tab when the footer still exists, then has tabBadgeManager
     * update its badge. It does not change which tab is selected.
     */
    public void selectBottomTab(int tabResId) {
        ScalableBottomTabLayout footerTabs = this.footerTabs;
        if (footerTabs != null) {
            footerTabs.removeTabBadge(tabResId);
        }

        tabBadgeManager.updateBadge();
    }

    /**
     * The listener is detached during the selection, so onTabSelected does not fire and no
     * activity is started.
     */
    public void selectTabSilently(int tabId) {
        footerTabs.removeOnTabSelectedListener(this);
        footerTabs.selectTab(tabId);
        footerTabs.addOnTabSelectedListener(this);
    }

    /**
     * Tabs are built before removal. With in-person captioning off, the inperson tab is removed,
     * so its case in onTabSelected is never reached.
     */
    public final void setupFooterTabs() {
        footerTabs.setupTabs();
        if (!FeatureFlags.INSTANCE.isInPersonCaptioningEnabled()) {
            footerTabs.removeTabById(R.id.inperson);
        }
    }

    public void onStatusOptionSelected(int optionId, StatusBarModel model) {
        Logger.debug("option = %s", optionId);
        statusBarFragment.bindState(optionId, model);
    }

    /**
     * Scans every call. Any incoming call wins over outgoing ones, whatever their order. Example:
     * one OutgoingRinging call and one IncomingReceived call open the incoming screen. With
     * neither kind present, the in-call screen opens.
     */
    public void startCallActivity() {
        boolean isIncoming = false;
        boolean isOutgoing = false;

        for (Call call : CoreWrapper.INSTANCE.getCalls()) {
            switch (call.getState()) {
                case IncomingEarlyMedia:
                case IncomingReceived:
                    isIncoming = true;
                    break;
                case OutgoingEarlyMedia:
                case OutgoingInit:
                case OutgoingProgress:
                case OutgoingRinging:
                    isOutgoing = true;
                    break;
                default:
                    break;
            }
        }

        Intent intent;
        if (isIncoming) {
            intent = new Intent(this, OleloCallIncomingActivity.class);
        } else if (isOutgoing) {
            intent = new Intent(this, OleloCallOutgoingActivity.class);
        } else {
            intent = new Intent(this, OleloCallActivity.class);
        }

        startActivity(intent);
    }

    /**
     * Only permissions not yet granted are requested, and a null array requests nothing. When the
     * keyguard is in restricted input mode, no request is made, and the next onStart tries again.
     */
    public final void requestMissingPermissions(String[] specifiedPermissions, int requestCode) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        if (specifiedPermissions != null) {
            for (String permission : specifiedPermissions) {
                if (!isPermissionGranted(permission)) {
                    permissionsToRequest.add(permission);
                }
            }
        }
        if (permissionsToRequest.size() > 0) {
            for (String permission : permissionsToRequest) {
                Logger.info("[Permission] Requesting " + permission + " permission");
            }
            String[] array = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (!km.inKeyguardRestrictedInputMode()) {
                ActivityCompat.requestPermissions(this, array, requestCode);
            }
        }
    }

    public final void requestRequiredPermissions() {
        // Request code 1. onRequestPermissionsResult handles results without looking at the code.
        requestMissingPermissions(permissionsToRequest, 1);
    }

    /**
     * Zero missed calls clears the history badge. Otherwise the badge shows the count, so 3 missed
     * calls show 3.
     */
    public void updateHistoryBadge() {
        int missedCalls = CoreWrapper.INSTANCE.getMissedCallsCount();

        if (missedCalls == 0) {
            selectBottomTab(R.id.history);
        } else {
            setTabBadge(R.id.history, missedCalls);
        }
    }

    public final void updateVoicemailBadge() {
        setVoicemailBadge(voicemailCounter.getCount());
    }

    /**
     * Any count of zero or below clears the voicemail badge.
     */
    public void setVoicemailBadge(int count) {
        if (count > 0) {
            setTabBadge(R.id.voicemail, count);
        } else {
            selectBottomTab(R.id.voicemail);
        }
    }

    /**
     * After onDestroy the footer is null, so only tabBadgeManager is updated.
     */
    public final void setTabBadge(int tabResId, int count) {
        ScalableBottomTabLayout footerTabs = this.footerTabs;
        if (footerTabs != null) {
            footerTabs.setTabBadge(tabResId, count);
        }

        tabBadgeManager.updateBadge();
    }

    /**
     * The action runs at most once for each set. It is cleared only after run() returns.
     */
    public final void runPendingAction() {
        Runnable pendingAction = this.pendingAction;
        if (pendingAction != null) {
            pendingAction.run();
            this.pendingAction = null;
        }
    }

    public void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * The status bar is bound with option 101 and a null model before the activity finishes.
     */
    public void finishWithExit() {
        statusBarFragment.bindState(101, null);
        finish();
    }

    /**
     * EmptyFragment goes on the back stack under the tag "Empty", so replaceFragment's same-tag
     * check applies to it.
     */
    public void showEmptyFragment() {
        replaceFragment(new EmptyFragment(), "Empty", true);
    }

    /**
     * Adds only REORDER_TO_FRONT and NO_ANIMATION. An existing instance of the target is brought
     * forward without animation instead of a new one being stacked.
     */
    public final void addClearTopFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * The status fragment's visibility follows the drawer, matching onMenuOpened and onMenuClosed.
     */
    public void toggleSideMenu() {
        if (sideMenuFragment.isDrawerOpen()) {
            sideMenuFragment.setDrawerOpen(false, true);
            showStatusFragment();
        } else {
            sideMenuFragment.setDrawerOpen(true, true);
            hideStatusFragment();
        }
    }

    public void openContactDetails(Contact contact) {
        // Opens the contacts screen, stored as bottom item 2, with the contact in the "Contact"
        // extra.
        new OleloPreferences(this).setSelectedBottomItem(2);
        Intent intent = new Intent(this, MainComposeActivity.class);
        addClearTopFlags(intent);
        intent.putExtra("Contact", contact);
        startActivity(intent);
    }

    /**
     * Opens the device's contact editor, as the current contacts screen does to add a contact: a
     * new contact for null, else the given one.
     */
    public void openContactEditor(Contact contact) {
        startActivity(contact == null
                ? new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                : new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getAndroidId())));
    }

    public void showContactEdit(Contact contact) {
        openContactEditor(contact);
    }

    /** The top bar tells how many contacts are selected, and goes away when none is. */
    public void updateSelectionCount(int count) {
        if (count > 0) {
            // count picks the plural form and is also the format argument. For example, 3 gives
            // the plural text formatted with 3.
            setTopBarTitle(getResources().getQuantityString(R.plurals.contacts_selected, count, count));
        } else {
            hideTopBar();
        }
    }

    /** With no contacts shown none can be selected, so the selection's top bar goes away. */
    public void updateEmptyState(boolean hasContacts) {
        if (!hasContacts) {
            hideTopBar();
        }
    }

    /** The contact whose details are shown; the top bar carries its name. */
    public void setDisplayedContact(Contact contact) {
        displayedContact = contact;
        // The title is refreshed at once. A null contact leaves the current title as it is.
        updateToolbar();
    }

    public void updateToolbar() {
        if (displayedContact != null) {
            setTopBarTitle(displayedContact.getFullName());
        }
    }

    /** Back from a contact's details to the screen under them, or out of this screen. */
    public void goBack() {
        // handleBackNavigation pops one entry when there is one. The activity finishes only when
        // the back stack is already empty.
        if (!handleBackNavigation()) {
            finish();
        }
    }

    public boolean isPermissionGranted(String permission) {
        // Checks this package's permission through PackageManager and logs the outcome of every
        // check.
        int granted = getPackageManager().checkPermission(permission, getPackageName());
        Logger.info(
                "[Permission] "
                        + permission
                        + " permission is "
                        + (granted == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    public boolean arePermissionsGranted(String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // The &= is not short-circuited, so every permission is checked and logged. An empty
            // array gives true.
            granted &= isPermissionGranted(permission);
        }
        return granted;
    }

    /**
     * Pops one entry immediately. The bottom bar comes back only when the stack becomes empty, the
     * bar is not locked and the resource flag hides it on second-level screens.
     */
    public boolean handleBackNavigation() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            if (!bottomBarLocked
                    && getSupportFragmentManager().getBackStackEntryCount() == 0
                    && getResources().getBoolean(R.bool.hide_bottom_bar_on_second_level_views)) {
                showBottomBar();
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps a tag from stacking twice in a row. When the top entry has the same tag, it is popped
     * first and the new transaction is pushed under that tag whether or not addToBackStack is set.
     * Example: stack [A, D] and a new D give [A, D] again. Without a matching top entry,
     * addToBackStack false leaves the stack unchanged.
     */
    public void replaceFragment(Fragment newFragment, String fragmentTag, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction.isAddToBackStackAllowed()) {
            int backStackEntry = fragmentManager.getBackStackEntryCount();
            if (backStackEntry > 0) {
                if (fragmentTag.equals(fragmentManager.getBackStackEntryAt(backStackEntry - 1).getName())) {
                    fragmentManager.popBackStackImmediate();
                    if (!addToBackStack) {
                        transaction.addToBackStack(fragmentTag);
                    }
                }
            }
            if (addToBackStack) {
                transaction.addToBackStack(fragmentTag);
            }
        }

        // Only with the resource flag set: back-stacked screens hide the bottom bar on small
        // layouts, and root screens show it.
        if (getResources().getBoolean(R.bool.hide_bottom_bar_on_second_level_views)) {
            if (addToBackStack) {
                if (!isLargeLayout()) {
                    hideBottomBar();
                }
            } else {
                showBottomBar();
            }
        }
        DndUtils.configureTransaction(transaction, false);
        // On a large layout, back-stacked fragments go into the second container, which is made
        // visible. Everything else replaces the main container.
        if (addToBackStack && isLargeLayout()) {
            transaction.replace(R.id.fragmentContainer2, newFragment, fragmentTag);
            findViewById(R.id.fragmentContainer2).setVisibility(View.VISIBLE);
        } else {
            transaction.replace(R.id.fragmentContainer, newFragment, fragmentTag);
        }

        transaction.commit();
        // Runs the commit right away, so the fragment is attached and the back stack updated when
        // this method returns.
        fragmentManager.executePendingTransactions();
    }

    public void showBottomBar() {
        // Nothing changes once the activity is finishing.
        if (!isFinishing()) {
            footerTabs.setVisibility(View.VISIBLE);
        }
    }

    public final void showTopBar() {
        topBar.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        // On a large layout the bottom bar is never hidden.
        if (!isLargeLayout() && !isFinishing()) {
            footerTabs.setVisibility(View.GONE);
        }
    }

    public void hideTopBar() {
        topBar.setVisibility(View.GONE);
        // Clearing the title means a later showTopBar with no new title shows an empty bar.
        topBarTitle.setText("");
    }

    public void showProgressDialog() {
        try {
            // Dismissing first keeps a single progress dialog. Any exception from showing is
            // caught and dropped, so a failed show leaves no dialog and no crash.
            dismissProgressDialog();
            progressDialog.showProgress(getSupportFragmentManager());
        } catch (Exception ex) {
        }
    }

    public void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception ex) {
        }
    }

    public void showProgressDialogWithMessage(String message) {
        try {
            dismissProgressDialog();
            // An empty message keeps the dialog's current title, which is the loading text from
            // onCreate or the last message given.
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setTitleText(message);
            }
            progressDialog.showProgress(getSupportFragmentManager());
        } catch (Exception ex) {
        }
    }

    public void hideLoadingView() {
        View loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setTopBarTitle(String title) {
        showTopBar();
        topBarTitle.setText(title);
    }

    public void showToast(String message) {
        // No action button text or listener is set.
        showToastWithAction(message, null, null);
    }

    public Dialog createInfoDialog(String message) {
        return AddressFormatter2.createMessageDialog(this, message);
    }

    public void showPopup(String message) {
        // Both icons stay as they are, with default backgrounds, and tapping the right icon closes
        // the popup.
        showCustomPopup(message, true, true, null, null, this::onPopupDismissed);
    }

    public void showRatingDialog(CallRatingPrefs ratingPrefs, boolean alertDismissible, boolean fromCall) {
        // The dialog's callbacks are the submit, dismiss and don't-show checkbox handlers below.
        // The dialog starts at the rating already stored in ratingPrefs.
        ratingDialog = DialogBuilder.createRatingDialog(
                this,
                alertDismissible,
                ratingPrefs.getRatingValue(),
                (dialog, rating) -> submitRating(ratingPrefs, fromCall, dialog, rating),
                dialog -> markRatingDismissed(ratingPrefs, fromCall, dialog),
                (compoundButton, isChecked) -> saveDontShowRating(ratingPrefs, compoundButton, isChecked));
    }

    public void sendAnalyticsEvent(String categoryResIds) {
        AnalyticsTracker.logEvent(categoryResIds);
    }

    public void showToastWithAction(String message, String btnActionName, View.OnClickListener actionListener) {
        // A null or empty message shows nothing. The action text and listener are set only when a
        // button name is given, so without one the previous action stays.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        toastMessage.setText(message);

        if (!TextUtils.isEmpty(btnActionName)) {
            toastAction.setOnClickListener(actionListener);
            toastAction.setText(btnActionName);
        }

        // Fades in from alpha 0. The hide is posted on a Handler bound to this thread's looper,
        // 3000 ms later.
        customToastBanner.setAlpha(0f);
        customToastBanner.setVisibility(View.VISIBLE);
        customToastBanner.animate().alpha(1f).setDuration(shortAnimTime);
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hideToastDelayed();
                    }
                },
                3000L);
    }

    public final void requestAppReview() {
        // The prompt is recorded before the review flow is requested.
        appReviewHelper.recordPrompt();
        ReviewManager manager = ReviewManagerFactory.create(this);

        manager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReceived(manager, task));
    }

    private void onReviewInfoReceived(ReviewManager manager, Task<ReviewInfo> task) {
        // A failed task with no exception is neither logged nor reported.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            // runs after the flow completes
            flow.addOnCompleteListener(MainActivity::logRatingFlowResult);
            Logger.debug("app rating flow launched");
        } else if (task.getException() != null) {
            Logger.error(task.getException());
            FirebaseCrashlytics.getInstance().recordException(task.getException());
        }
    }

    /**
     * Only logs whether the flow task succeeded.
     */
    public static void logRatingFlowResult(Task<Void> task) {
        Logger.debug("app rating flow isSuccessful: " + task.isSuccessful());
    }

    public final void showRatingIfNeeded() {
        // Only a CallHistoryActivity shows this prompt. It is dismissible and marked as not coming
        // from a call.
        if (this instanceof CallHistoryActivity
                && isRecentCallPending()
                && !isFinishing()) {
            showRatingDialog(lastCall, true, false);
        }
    }

    public boolean isRecentCallPending() {
        // Pending means a call id is stored, the last call time is less than 15000 ms before now,
        // and the alert is neither dismissed nor disabled. Example: a call 10 s ago is pending,
        // and one 20 s ago is not.
        return lastCall.getLastCallId() != null
                && System.currentTimeMillis() - lastCall.getLastCallMillis() < 15000L
                && !lastCall.isAlertDismissed()
                && !lastCall.isAlertDisabled();
    }

    /**
     * Saves the rating locally, then posts it asynchronously, with RatingCallback handling the
     * reply. Any exception is logged and reported, and the dialog is dismissed either way.
     */
    private void submitRating(CallRatingPrefs ratingPrefs, boolean fromCall, AlertDialog dialog, float rating) {
        try {
            String id = ratingPrefs.getLastCallId();
            long start = ratingPrefs.getLastCallStartSeconds();

            ratingStore.saveRating(id, rating);
            ratingApi
                    .postRating(new CallRating(id, rating, start))
                    .enqueue(new RatingCallback(this, ratingPrefs));
            // From a call, or with alerts not disabled, a good enough rating opens the review flow
            // and any other rating runs the pending action. From history with the checkbox ticked,
            // the don't-show dialog appears instead.
            if (fromCall || !ratingPrefs.isAlertDisabled()) {
                if (appReviewHelper.shouldRequestReview(rating)) {
                    requestAppReview();
                } else {
                    runPendingAction();
                }
            } else {
                showDontShowRatingDialog(); // prompt user about silencing future call rating alerts
            }
        } catch (Exception e) {
            Logger.error(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        dialog.dismiss();
    }

    /**
     * Marks the alert dismissed, which makes isRecentCallPending false. The branch mirrors
     * submitRating, without the review request.
     */
    private void markRatingDismissed(CallRatingPrefs ratingPrefs, boolean fromCall, AlertDialog dialog) {
        try {
            ratingPrefs.setAlertDismissed(true);
            if (!fromCall && ratingPrefs.isAlertDisabled()) {
                showDontShowRatingDialog(); // prompt user about silencing future call rating alerts
            } else {
                runPendingAction();
            }
        } catch (Exception e) {
            Logger.error(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        dialog.dismiss();
    }

    public final void showDontShowRatingDialog() {
        // The confirm dialog's one action only dismisses it, so the setting was already saved by
        // saveDontShowRating.
        DialogBuilder.showConfirmDialog(
                this,
                getString(R.string.call_rating_dont_show_again_title),
                getString(R.string.call_rating_dont_show_again_message),
                getString(R.string.call_rating_dont_show_again_button),
                null,
                true,
                false,
                d -> d.dismiss(),
                null);
    }

    public final void hideLayoutAnimated(LinearLayout layoutView) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        // The fade-out starts, but the view becomes GONE straight away.
        layoutView.animate().alpha(0f).setDuration(shortAnimTime);
        layoutView.setVisibility(View.GONE);
    }

    private void hideToastDelayed() {
        hideLayoutAnimated(customToastBanner);
    }

    private void hidePopupDelayed() {
        hideLayoutAnimated(customPopupLayout);
    }

    public void showCustomPopup(
            String message,
            boolean leftIcon,
            boolean rightIcon,
            Drawable leftImageBg,
            Drawable rightImageBg,
            View.OnClickListener rightClickListener) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        int shortAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime);
        popupMessage.setText(message);

        if (!leftIcon) {
            popupLeftImage.setVisibility(View.GONE);
        }
        if (!rightIcon) {
            popupRightImage.setVisibility(View.GONE);
        }
        if (leftImageBg != null) {
            popupLeftImage.setBackground(leftImageBg);
        }

        if (rightImageBg != null) {
            popupRightImage.setBackground(rightImageBg);
        }

        // Without a listener, tapping the right icon closes the popup.
        if (rightClickListener != null) {
            popupRightImage.setOnClickListener(rightClickListener);
        } else {
            popupRightImage.setOnClickListener(this::onPopupRightImageClicked);
        }

        customPopupLayout.setAlpha(0f);
        customPopupLayout.setVisibility(View.VISIBLE);
        customPopupLayout.animate().alpha(1f).setDuration(shortAnimTime);
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hidePopupDelayed();
                    }
                },
                3000L);
    }

    /**
     * Static entry point used by the anonymous core listener in onCreate.
     */
    public static void promptDndAccessFor(MainActivity activity) {
        activity.promptDndAccess();
    }

    public final void promptDndAccess() {
        // Shows nothing unless AccountManager.canReadDndSettings() returns true.
        if (!AccountManager.getInstance().canReadDndSettings()) {
            return;
        }

        Logger.warning("[Permission] Asking user to grant us permission to read DND settings");
        Dialog dialog = createInfoDialog(getString(R.string.pref_grant_read_dnd_settings_permission_desc));
        // Reveals the do-not-ask row, lets its label toggle the checkbox, wires OK to the system
        // DND settings and hides the delete button.
        dialog.findViewById(R.id.dialog_do_not_ask_again_layout).setVisibility(View.VISIBLE);
        CheckBox doNotAskAgain = (CheckBox) dialog.findViewById(R.id.doNotAskAgain);
        View doNotAskAgainText = dialog.findViewById(R.id.doNotAskAgainLabel);
        doNotAskAgainText.setOnClickListener(v -> toggleCheckBox(doNotAskAgain, v));

        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel_button);
        cancel.setOnClickListener(v -> onDndDialogCancel(doNotAskAgain, dialog, v));

        Button ok = (Button) dialog.findViewById(R.id.dialog_ok_button);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(v -> getOpenDndSettings(dialog, v));

        Button delete = (Button) dialog.findViewById(R.id.dialog_delete_button);
        delete.setVisibility(View.GONE);

        dialog.show();
    }

    public static void onDndDialogCancel(CheckBox savedAskDndAccess, Dialog dndDialog, View v) {
        boolean isNotAskAgainChecked = savedAskDndAccess.isChecked();
        // Asking is turned off only when the box is ticked. The dialog is dismissed either way.
        if (isNotAskAgainChecked) {
            // Save in config for next time
            AccountManager.getInstance().setAskForDndAccess(false);
        }

        dndDialog.dismiss();
    }

    private void getOpenDndSettings(Dialog dialog, View v) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Logger.error(anfe, "[Main Activity] Activity not found exception");
        }

        dialog.dismiss();
    }

    public static SideMenuFragment getSideMenu(MainActivity activity) {
        return activity.sideMenuFragment;
    }

    public static void toggleCheckBox(CheckBox checkbox, View v) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    /**
     * Saved each time the checkbox changes, before the dialog is submitted or dismissed. Both of
     * those handlers then read isAlertDisabled.
     */
    public static void saveDontShowRating(CallRatingPrefs ratingPrefs, CompoundButton buttonView, boolean isChecked) {
        try {
            ratingPrefs.setAlertDisabled(isChecked);
        } catch (Exception e) {
            Logger.error(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onCloseClicked(View view) {
        // The cancel icon finishes the activity the same way the back key does when exitOnBack
        // does not apply.
        finishWithExit();
    }

    private void onPopupDismissed(View view) {
        hideLayoutAnimated(customPopupLayout);
    }

    private void onPopupRightImageClicked(View view) {
        hideLayoutAnimated(customPopupLayout);
    }
}

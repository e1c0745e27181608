/*
 * Hosts the detail screen for one call's history. readIntentExtras loads the contact, SIP URI and
 * call id extras that Companion.start writes. onStart then either shows a CallDetailsFragment for
 * that contact or, with no contact, redirects to MainComposeActivity. Once the fragment reports
 * loaded details, onCallDetailsLoaded stores the call log and display name and builds the status
 * bar. The delete, share and rate callbacks from the bottom sheets all act on that stored callLog,
 * so they do nothing until details have loaded.
 */
package com.evrevia.olelo.callhistory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evrevia.olelo.CallRatingPrefs;
import com.evrevia.olelo.R;
import com.evrevia.olelo.callhistory.details.CallDetailsFragment;

import app.core.AddressFormatter;
import core.AddressType;
import core.CallDetails;
import core.CallDetailsListener;
import app.core.CaptionDatabase;
import core.CaptionMessageRepository;
import app.core.Contact;
import core.ContactResolver;
import app.core.CoreWrapper;
import app.core.DialogBuilder;
import com.evrevia.olelo.main.MainComposeActivity;

import javax.inject.Inject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import o.CallManager;
import o.LinphoneContext;
import app.core.Logger;
import app.core.TranscriptSharer;

import org.linphone.core.Address;
import org.linphone.core.CallLog;
import org.linphone.fragments.StatusBarModel;
import org.linphone.history.HistoryOptionsBottomSheetFragment;
import org.linphone.history.ShareOptionsBottomSheetFragment;
import org.linphone.settings.OleloPreferences;

public final class CallHistoryActivity extends Hilt_CallHistoryActivity<org.linphone.core.CallLog>
        implements CallDetailsListener, HistoryOptionsBottomSheetFragment.OnBottomSheetButtonClick,
        ShareOptionsBottomSheetFragment.OnBottomSheetButtonClick, CallDetailsFragment.ScrollListener {

    public static final Companion Companion = new Companion(null);

    /**
     * Set by onCallDetailsLoaded; it stays null until the fragment reports details, and every
     * action method checks it first.
     */
    public org.linphone.core.CallLog callLog;
    public String displayName;
    /**
     * Non-null only when the activity was launched with a "Contact" extra; this decides both
     * onStart's redirect and navigateBack's path.
     */
    public Contact contact;
    public String sipUri;
    public String callId;
    public View loadingView;

    @Inject public LinphoneContext linphoneContext;
    @Inject public CaptionDatabase oleloDatabaseHandler;
    @Inject public CaptionMessageRepository captionMessageRepository;

    /**
     * Each field keeps its previous value (null on first launch) when its key is absent, so a
     * launch without "Contact" leaves contact null and onStart will redirect.
     */
    public final void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;

        if (extras.containsKey("Contact")) {
            contact = (Contact) extras.getSerializable("Contact");
        }
        if (extras.containsKey("SipUri")) {
            sipUri = extras.getString("SipUri");
        }
        if (extras.containsKey("CallId")) {
            callId = extras.getString("CallId");
        }
    }

    public final CaptionMessageRepository getCaptionMessageRepository() {
        CaptionMessageRepository repository = this.captionMessageRepository;
        if (repository != null) {
            return repository;
        }
        // Kotlin's Intrinsics call always throws when injection has not yet filled the field, so
        // the null return below is never reached; the two getters after this one follow the same
        // pattern.
        Intrinsics.throwUninitializedPropertyAccessException("captionMessageRepository");
        return null;
    }

    public final LinphoneContext getLinphoneContext() {
        LinphoneContext context = this.linphoneContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("linphoneContext");
        return null;
    }

    public final CaptionDatabase getOleloDatabaseHandler() {
        CaptionDatabase handler = this.oleloDatabaseHandler;
        if (handler != null) {
            return handler;
        }
        Intrinsics.throwUninitializedPropertyAccessException("oleloDatabaseHandler");
        return null;
    }

    @Override
    public void onCallDetailsLoaded(CallDetails callDetails) {
        callLog = callDetails.getCallLog();
        displayName = callDetails.getDisplayName();

        StatusBarModel.StatusBarModelBuilder builder = new StatusBarModel.StatusBarModelBuilder();

        builder.setBackAction(this::navigateBack);
        // The three-dots action opens the options sheet, whose buttons call back into onDelete,
        // onShare and onRate here.
        builder.setDotsVerticalAction(() -> HistoryOptionsBottomSheetFragment.Companion.newInstance()
                .show(getSupportFragmentManager(), "HistoryOptionsBottomSheetFragment"));
        builder.setSideCallAction(this::callRemoteUser);
        // The contact's details open only when the activity was not launched for a specific
        // contact and the loaded call resolved to one.
        builder.setCallInfoAction(() -> {
            if (contact == null) {
                Contact callContact = callDetails.getContact();
                if (callContact != null) {
                    openContactDetails(callContact);
                }
            }
        });

        builder.setTitle(displayName);
        builder.setAvatar(callDetails.getContact());

        org.linphone.core.Address remoteAddress = (callLog != null) ? callLog.getRemoteAddress() : null;
        Pair<String, AddressType> addressAndType =
                (remoteAddress != null) ? ContactResolver.resolveName(remoteAddress, this) : null;

        if (addressAndType != null) {
            builder.setSubtitle(addressAndType.getFirst());
            switch (addressAndType.getSecond()) {
                // Calls resolved to a contact, a SIP username or nothing known show the formatted
                // username as extra call info. Demo calls and plain phone numbers get none, since
                // the subtitle already carries their address.
                case contact, sipUsername, completelyUnknown ->
                        builder.setCallInfo(AddressFormatter.formatUsername(remoteAddress.getUsername()));
                case oleloDemoCall, phoneNumber ->
                        builder.setCallInfo(null);
            }
        } else {
            // With no remote address to resolve, the subtitle is blanked instead of left at the
            // builder's default.
            builder.setSubtitle("");
            builder.setCallInfo(null);
        }

        // Short screens (under 600dp high) get the compact status bar layout.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Dividing pixels by density gives height in dp. For example, 1280 px at density 2.0 is
        // 640 dp, which picks 506, while 1000 px at 2.0 is 500 dp and picks 505.
        if (metrics.heightPixels / metrics.density < 600) {
            onStatusOptionSelected(505, new StatusBarModel(builder));
        } else {
            onStatusOptionSelected(506, new StatusBarModel(builder));
        }
    }

    public void navigateBack() {
        // Activities opened for a contact defer to the base class's back handling; otherwise the
        // screen just closes.
        if (contact != null) handleBackNavigation();
        else finish();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        statusBarFragment.onSizeChanged(dx, dy);
    }

    @Override
    public void onDelete() {
        // The log is copied to a local so the confirm lambda deletes captions for the call that
        // was shown when the dialog opened.
        CallLog log = callLog;
        if (log != null) {
            CallHistoryActivity activity = this;
            DialogBuilder.showConfirmDialog(
                    this,
                    getString(R.string.delete_transcript_title),
                    getResources().getString(R.string.delete_transcript_message, displayName),
                    getString(R.string.delete),
                    getString(R.string.cancel),
                    true,
                    true,
                    (AlertDialog dialog) -> {
                        activity.getOleloDatabaseHandler().deleteCaptionsForCall(log.getCallId());
                        Snackbar.make(
                                activity.findViewById(android.R.id.content),
                                R.string.transcript_deleted,
                                Snackbar.LENGTH_LONG
                        ).show();
                        // After deletion, the details fragment, if it is still in the container,
                        // is told to rebuild so the removed transcript disappears.
                        Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                        if (frag != null && frag instanceof CallDetailsFragment cdf) {
                            cdf.scheduleSetupDetails();
                        }
                        dialog.dismiss();
                    },
                    null
            );
        }
    }

    @Override
    public void onShareAsPdf() {
        Logger.INSTANCE.debug("SHARE_AS_PDF");
        shareCall(TranscriptSharer.ShareMode.SHARE_AS_PDF);
    }

    @Override
    public void onShareAsImage() {
        Logger.INSTANCE.debug("SHARE_AS_IMAGE");
        shareCall(TranscriptSharer.ShareMode.SHARE_AS_IMAGE);
    }

    @Override
    public void onShareAsText() {
        CallLog log = callLog;
        if (log != null) {
            // Text sharing reads the caption messages directly and skips the render path and
            // loading indicator used by shareCall.
            TranscriptSharer.shareTranscriptText(this, getCaptionMessageRepository().getMessages(log.getCallId()), log);
        }
    }

    @Override
    public void onShare() {
        shareCall(TranscriptSharer.ShareMode.SHARE_AS_START);
    }

    @Override
    public void onRate() {
        CallRatingPrefs prefs = new CallRatingPrefs();

        // Rating is skipped entirely when there is no call log or it has no id. Otherwise the
        // prefs are seeded with this call's stored rating so the dialog opens pre-filled.
        String callId = (callLog != null) ? callLog.getCallId() : null;
        if (callId != null) {
            prefs.setLastCallId(callId);
            prefs.setRatingValue(getOleloDatabaseHandler().getRating(callId));
            showRatingDialog(prefs, false, true);
        }
    }

    public final void shareCall(TranscriptSharer.ShareMode shareMode) {
        CallLog log = callLog;
        // shareCall bails out silently on a missing log, a missing call id, or when the details
        // fragment has no scroll view to render.
        if (log == null) return;

        String callId = log.getCallId();
        if (callId == null) return;

        ViewGroup group = CallDetailsFragment.Companion.getScrollView();
        if (group == null) return;

        TranscriptSharer.renderAndShare(
                callId,
                this,
                shareMode,
                log,
                getCaptionMessageRepository().getMessages(log.getCallId()),
                group,
                group.getChildAt(0).getWidth(),
                group.getChildAt(0).getHeight(),
                new TranscriptSharer.ShareCallback() {
                    @Override
                    public void onRenderStarted() {
                        // Render callbacks may arrive off the UI thread, so loading-view changes
                        // are posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> setLoadingVisible(true));
                    }

                    @Override
                    public void onShareComplete() {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            setLoadingVisible(false);
                            // SHARE_AS_START is the first step of sharing: after rendering it
                            // opens the format chooser, whose choices come back through
                            // onShareAsPdf, onShareAsImage or onShareAsText.
                            if (shareMode == TranscriptSharer.ShareMode.SHARE_AS_START) {
                                ShareOptionsBottomSheetFragment.Companion.newInstance(
                                        TranscriptSharer.hasFewPages(CallHistoryActivity.this),
                                        true
                                ).show(getSupportFragmentManager(), "ShareOptionsBottomSheetFragment");
                            }
                        });
                    }

                    @Override public void onBitmapReady(Bitmap bitmap) {}
                    @Override public void onPagesSaved() {}
                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is put into the intent before super.onCreate, so it is already present while
        // the base class creates itself.
        getIntent().putExtra("Activity", "History");
        super.onCreate(savedInstanceState);
        readIntentExtras();
        loadingView = findViewById(R.id.loading);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.INSTANCE.info("[CallHistory] onNewIntent");

        // Tapping a missed-call notification while this activity is already open leaves the detail
        // screen instead of stacking another one.
        if ("missed_notification_tap_action".equals(intent.getAction())) {
            navigateBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        selectTabSilently(R.id.history);

        // Opening history clears the missed-call count and then updates the badge, so the badge
        // reflects the reset.
        CoreWrapper.INSTANCE.resetMissedCallsCount();
        getLinphoneContext().refreshRegistration(null);
        updateHistoryBadge();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check skips fragment creation when the container already holds one, such as one
        // restored by the FragmentManager after recreation.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            Unit shown;
            if (contact != null) {
                replaceFragment(CallDetailsFragment.Companion.newInstanceFromContact(contact, sipUri, callId), "History Detail", true);
                shown = Unit.INSTANCE;
            } else {
                shown = null;
            }

            // Without a contact there is no detail to show, so the main screen is opened with
            // bottom item 1 selected and this activity finishes.
            if (shown == null) {
                new OleloPreferences(this).setSelectedBottomItem(1);
                startActivity(new Intent(this, MainComposeActivity.class));
                finish();
            }
        }
    }

    public final void callRemoteUser() {
        CallLog log = callLog;
        if (log != null) CallManager.getInstance().startCall(log.getRemoteAddress().getUsername(), "call history");
    }

    /**
     * This is a no-op when the layout has no R.id.loading view.
     */
    public final void setLoadingVisible(boolean isVisible) {
        View view = loadingView;
        if (view != null) {
            if (isVisible) view.setVisibility(View.VISIBLE);
            else view.setVisibility(View.GONE);
        }
    }

    public static final void launch(Context context, Contact contact, String sipUri, String callId) {
        Companion.start(context, contact, sipUri, callId);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}

        /**
         * The extra keys must match those read in readIntentExtras; the contact is stored as a
         * Serializable and cast back there.
         */
        public final void start(Context context, Contact contact, String sipUri, String callId) {
            Intent intent = new Intent(context, CallHistoryActivity.class);
            intent.putExtra("Contact", contact);
            intent.putExtra("SipUri", sipUri);
            intent.putExtra("CallId", callId);
            context.startActivity(intent);
        }
    }
}

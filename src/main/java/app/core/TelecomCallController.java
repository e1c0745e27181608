/*
 * Translates linphone call-state changes into telecom actions. New incoming and outgoing calls are
 * handed to the telecom manager, with extras built from the contact lookup and the phone account,
 * but only when the matching allowed-check passes. Later states look up the telecom connection
 * stored in the repository under the call's call-id and set it to dialing, ringing, active or on
 * hold. End and Error remove that connection from the repository, disconnect it and destroy it.
 * When no connection is found, these steps do nothing.
 */
package app.core;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import com.evrevia.olelo.telecom.connection.OleloTelecomConnection;

import common.BundleBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.tools.Log;

/**
 * Keeps the telecom framework of this device updated with the state of linphone calls.
 */
public final class TelecomCallController implements CallControl, CoreListener2 {
    public static final Companion Companion = new Companion(null);

    public final TelecomManagerWrapper telecomManager;
    public final PhoneAccountFactory phoneAccountFactory;
    public final ContactsManager contactsManager;
    /**
     * Maps call-ids to telecom connections; this class only looks entries up and removes them.
     */
    public final ConnectionRepository connectionRepository;
    public final IncomingCallAllowedCheck incomingCallAllowedCheck;
    public final OutgoingCallAllowedCheck outgoingCallAllowedCheck;


    /**
     * Each dependency is checked for null at construction, and Kotlin's Intrinsics throws if one
     * is null.
     */
    public TelecomCallController(
        TelecomManagerWrapper telecomManagerWrapper,
        PhoneAccountFactory phoneAccountFactory,
        ContactsManager contactsManager,
        ConnectionRepository connectionRepository,
        IncomingCallAllowedCheck incomingCallAllowedCheck,
        OutgoingCallAllowedCheck outgoingCallAllowedCheck) {

        Intrinsics.checkNotNullParameter(telecomManagerWrapper, "telecomManagerWrapper");
        Intrinsics.checkNotNullParameter(phoneAccountFactory, "phoneAccountFactory");
        Intrinsics.checkNotNullParameter(contactsManager, "contactsManager");
        Intrinsics.checkNotNullParameter(connectionRepository, "connectionRepository");
        Intrinsics.checkNotNullParameter(incomingCallAllowedCheck, "incomingCallAllowedCheck");
        Intrinsics.checkNotNullParameter(outgoingCallAllowedCheck, "outgoingCallAllowedCheck");

        this.telecomManager = telecomManagerWrapper;
        this.phoneAccountFactory = phoneAccountFactory;
        this.contactsManager = contactsManager;
        this.connectionRepository = connectionRepository;
        this.incomingCallAllowedCheck = incomingCallAllowedCheck;
        this.outgoingCallAllowedCheck = outgoingCallAllowedCheck;
    }

    /**
     * Returns false only when a new incoming or outgoing call is refused by its allowed-check;
     * every other state, a null one included, returns true. States not listed in the switch change
     * nothing.
     */
    @Override
    public boolean onCallStateChanged(Call call, Call.State state) {
        Intrinsics.checkNotNullParameter(call, "call");

        boolean shouldContinueListening = true;

        Logger.INSTANCE.info("[android-call-control] Preparing to handle call with state: [%s] for call-id [%s]",
            state, call.getCallLog().getCallId());

        if (state != null) {
            switch (state) {
                // Only OutgoingProgress hands the call to telecom. The other outgoing states just
                // mark an already stored connection as dialing and are skipped when none is found.
                case OutgoingProgress:
                    shouldContinueListening = handleOutgoingCall(call);
                    break;
                case OutgoingInit:
                case OutgoingRinging:
                case OutgoingEarlyMedia:
                    setCallDialing(call);
                    break;

                case IncomingReceived:
                    shouldContinueListening = handleIncomingCall(call);
                    break;
                case IncomingEarlyMedia:
                    setCallRinging(call);
                    break;

                case Error:
                    failCall(call);
                    break;
                case End:
                    endCall(call);
                    break;

                case Paused:
                case Pausing:
                case PausedByRemote:
                    setCallOnHold(call);
                    break;

                // Idle is grouped with the running states, so it also marks the connection active.
                case Idle:
                case Connected:
                case StreamsRunning:
                case Resuming:
                    setCallActive(call);
                    break;

                default:
                    break;
            }
        }

        return shouldContinueListening;
    }

    /**
     * Returns the [PhoneAccount] this device uses with telecom.
     */
    public final PhoneAccount getPhoneAccount() {
        // Asks the factory on every call and caches nothing here, so buildCallExtras and
        // handleIncomingCall each make their own request.
        return this.phoneAccountFactory.create();
    }

    /**
     * Searches for the [OleloTelecomConnection] related to the provided [Call] by its call-id.
     * Returns null if there is no such connection.
     */
    public final OleloTelecomConnection findConnection(Call call) {
        // A null call-id returns null without logging; a call-id with no stored connection is
        // logged as an error and also returns null.
        String callId = call.getCallLog().getCallId();

        if (callId != null) {
            OleloTelecomConnection connection = this.connectionRepository.findById(callId);
            if (connection == null) {
                Logger.INSTANCE.error("[android-call-control] Couldn't find connection for call-id: " + callId);
            }
            return connection;
        }

        return null;
    }

    public final void setCallActive(Call call) {
        withConnection(call, SetActiveAction.INSTANCE);
    }

    public final void endCall(Call call) {
        // Removes the connection from the repository before disconnecting it with cause code 2 and
        // destroying it, so the repository stops holding a destroyed connection.
        withConnection(call, (OleloTelecomConnection connection, String callId) -> {
            this.connectionRepository.remove(connection);
            Logger.INSTANCE.info("[android-call-control] call [" + callId + "] ended with reason [" + call.getReason() + "]");
            connection.setDisconnected(new DisconnectCause(2));
            connection.destroy();
            return Unit.INSTANCE;
        });
    }

    public final void failCall(Call call) {
        // Same teardown as endCall, but with cause code 1; it logs through the linphone Log and
        // reads the call-id from the connection.
        withConnection(call, (OleloTelecomConnection connection, String callId) -> {
            this.connectionRepository.remove(connection);
            Log.i("[android-call-control] Call [" + connection.getCallId() + "] is in error, destroying connection currently in " + Connection.stateToString(connection.getState()));
            connection.setDisconnected(new DisconnectCause(1));
            connection.destroy();
            return Unit.INSTANCE;
        });
    }

    public final void setCallOnHold(Call call) {
        withConnection(call, SetOnHoldAction.INSTANCE);
    }

    public final boolean handleIncomingCall(Call call) {
        // A refused call returns false without telling telecom; otherwise the account handle and
        // the extras go to addIncomingCall.
        if (!this.incomingCallAllowedCheck.isAllowed()) {
            return false;
        }

        Logger.INSTANCE.info("[android-call-control] handing incoming-call [" + call.getCallLog().getCallId() + "] to telecom");

        PhoneAccount phoneAccount = getPhoneAccount();
        Bundle extras = buildCallExtras(call);

        TelecomManagerWrapper telecomManager = this.telecomManager;
        PhoneAccountHandle accountHandle = phoneAccount.getAccountHandle();
        Intrinsics.checkNotNullExpressionValue(accountHandle, "account.accountHandle");

        telecomManager.addIncomingCall(accountHandle, extras);

        return true;
    }

    public final void setCallRinging(Call call) {
        Logger.INSTANCE.info("[android-call-control] setting 'ringing' on connection with call-id: [" + call.getCallLog().getCallId() + "]");
        withConnection(call, SetRingingAction.INSTANCE);
    }

    public final boolean handleOutgoingCall(Call call) {
        if (!this.outgoingCallAllowedCheck.isAllowed()) {
            return false;
        }

        Logger.INSTANCE.info("[android-call-control] handing outgoing-call [" + call.getCallLog().getCallId() + "] to telecom");

        Bundle extras = buildCallExtras(call);
        TelecomManagerWrapper telecomManager = this.telecomManager;
        // The remote address in URI form becomes the number telecom is asked to place.
        Uri parse = Uri.parse(call.getRemoteAddress().asStringUriOnly());
        Intrinsics.checkNotNullExpressionValue(parse, "parse(call.remoteAddress.asStringUriOnly())");

        telecomManager.placeOutgoingCall(parse, extras);

        return true;
    }

    public final void setCallDialing(Call call) {
        Logger.INSTANCE.info("[android-call-control] setting 'dialing' on connection with call-id: [" + call.getCallLog().getCallId() + "]");
        withConnection(call, SetDialingAction.INSTANCE);
    }

    /**
     * Looks up the connection once and passes it with the call-id to action; when no connection is
     * found, action is skipped.
     */
    public final void withConnection(Call call, Function2<? super OleloTelecomConnection, ? super String, Unit> action) {
        OleloTelecomConnection connection = findConnection(call);
        if (connection != null) {
            action.invoke(connection, call.getCallLog().getCallId());
        }
    }

    /**
     * The display name falls back from the contact's name to AddressFormatter's rendering of the
     * address. The phone number falls back from the address username to its full URI, and a null
     * call-id becomes an empty string.
     */
    public final Bundle buildCallExtras(Call call) {
        Bundle bundle;
        Address remoteAddress = call.getRemoteAddress();
        Intrinsics.checkNotNullExpressionValue(remoteAddress, "call.remoteAddress");
        Contact contact = this.contactsManager.findContact(remoteAddress);
        String displayName = contact != null ? contact.getDisplayName() : null;

        if (displayName == null) {
            displayName = AddressFormatter.format(remoteAddress);
        }

        String username = remoteAddress.getUsername();

        if (username == null) {
            username = remoteAddress.asStringUriOnly();
        }

        Intrinsics.checkNotNullExpressionValue(username, "remoteAddress.username ?…Address.asStringUriOnly()");

        String callId = call.getCallLog().getCallId();

        if (callId == null) {
            callId = "";
        }

        BundleBuilder.Builder builder = new BundleBuilder.Builder();

        // The incoming flag is true only for Call.Dir.Incoming, while the branch below treats
        // every call that is not outgoing as incoming.
        Bundle connectionBundle = builder.setCallId(callId)
            .setDisplayName(displayName)
            .setPhoneNumber(username)

            .setIncoming(call.getDir() == Call.Dir.Incoming)
            .build();

        // For outgoing calls, the connection bundle is nested under OUTGOING_CALL_EXTRAS, with the
        // account handle and the call-back number beside it at top level. For other calls, the
        // handle and the remote URI are added to the connection bundle itself, which is then
        // returned.
        if (call.getDir() == Call.Dir.Outgoing) {
            bundle = new Bundle();

            bundle.putParcelable("android.telecom.extra.OUTGOING_CALL_EXTRAS", connectionBundle);
            bundle.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", getPhoneAccount().getAccountHandle());
            bundle.putString("android.telecom.extra.CALL_BACK_NUMBER", username);
        } else {
            connectionBundle.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", getPhoneAccount().getAccountHandle());
            connectionBundle.putParcelable("android.telecom.extra.INCOMING_CALL_ADDRESS", Uri.parse(remoteAddress.asStringUriOnly()));

            bundle = connectionBundle;
        }

        return bundle;
    }

    /**
     * Holds no members; the constructor taking the marker just delegates to the plain one.
     */
    public static final class Companion {
        public Companion() {}

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}

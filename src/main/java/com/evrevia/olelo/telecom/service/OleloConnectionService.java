/*
 * Serves as the app's Android telecom ConnectionService: incoming and outgoing call requests
 * become OleloTelecomConnection objects built by the injected ConnectionFactory and registered in
 * the injected ConnectionRepository. Every other framework callback is logged with a
 * "[telecom-service]" tag and then handed to the ConnectionService default. The repository is the
 * shared state: onUnbind and onDestroy give it a disconnect callback that ends each connection it
 * tracks. Injection happens in the parent's onCreate, so the two getters work only after that
 * call.
 */
package com.evrevia.olelo.telecom.service;

import android.content.Intent;
import android.telecom.Conference;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.RemoteConnection;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.core.ConnectionFactory;
import app.core.ConnectionRepository;
import app.core.Logger;
import com.evrevia.olelo.telecom.connection.OleloTelecomConnection;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OleloConnectionService extends Hilt_OleloConnectionService {

    /**
     * Empty companion holder; it has no members, so nothing reads state through it.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * A public no-argument constructor lets the Android framework instantiate the service; the
     * injected fields stay null until onCreate runs.
     */
    public OleloConnectionService() {
    }

    /**
     * Filled by the Hilt component's ServiceInjector during onCreate; it is non-private so field
     * injection can assign it.
     */
    @Inject
    public ConnectionFactory connectionFactory;

    @Inject
    public ConnectionRepository connectionRepository;

    /**
     * Returns the injected factory, or throws an UninitializedPropertyAccessException naming the
     * field when called before injection; the trailing return null is never reached because that
     * helper always throws.
     */
    public final ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = connectionFactory;
        if (factory != null) {
            return factory;
        }
        Intrinsics.throwUninitializedPropertyAccessException("connectionFactory");
        return null;
    }

    /**
     * Follows the same rule as getConnectionFactory, for the repository used by both connection
     * callbacks and by teardown.
     */
    public final ConnectionRepository getConnectionRepository() {
        ConnectionRepository repository = connectionRepository;
        if (repository != null) {
            return repository;
        }
        Intrinsics.throwUninitializedPropertyAccessException("connectionRepository");
        return null;
    }

    @Override
    @Nullable
    public Conference onCreateIncomingConference(
            @NotNull PhoneAccountHandle connectionManagerPhoneAccount,
            @NotNull ConnectionRequest request) {
        // Parameters declared not-null are checked first, so a null from the framework fails with
        // an exception naming the parameter before reaching the logger or super.
        Intrinsics.checkNotNullParameter(connectionManagerPhoneAccount, "connectionManagerPhoneAccount");
        Intrinsics.checkNotNullParameter(request, "request");
        Logger.INSTANCE.log("[telecom-service] onCreateIncomingConference");
        // Conference requests are not customised; the ConnectionService default result is returned
        // unchanged.
        return super.onCreateIncomingConference(connectionManagerPhoneAccount, request);
    }

    @Override
    public void onCreateIncomingConferenceFailed(
            @Nullable PhoneAccountHandle connectionManagerPhoneAccount,
            @Nullable ConnectionRequest request) {
        Logger.INSTANCE.log("[telecom-service] onCreateIncomingConferenceFailed");
        super.onCreateIncomingConferenceFailed(connectionManagerPhoneAccount, request);
    }

    @Override
    @NotNull
    public Connection onCreateIncomingConnection(
            @NotNull PhoneAccountHandle connectionManagerPhoneAccount,
            @NotNull ConnectionRequest request) {
        Intrinsics.checkNotNullParameter(connectionManagerPhoneAccount, "connectionManagerPhoneAccount");
        Intrinsics.checkNotNullParameter(request, "request");
        Logger.INSTANCE.log("[telecom-service] onCreateIncomingConnection");
        // Both the request and the manager account go to the factory, which builds the call object
        // returned to telecom.
        OleloTelecomConnection connection = getConnectionFactory().create(request, connectionManagerPhoneAccount);
        // Registering before returning means the repository already tracks this connection when
        // telecom starts using it, so a later onUnbind or onDestroy can disconnect it.
        getConnectionRepository().add(connection);
        return connection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(
            @Nullable PhoneAccountHandle connectionManagerPhoneAccount,
            @Nullable ConnectionRequest request) {
        Logger.INSTANCE.log("[telecom-service] onCreateIncomingConnectionFailed");
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);
    }

    @Override
    @NotNull
    public Connection onCreateIncomingHandoverConnection(
            @Nullable PhoneAccountHandle fromPhoneAccountHandle,
            @Nullable ConnectionRequest request) {
        Logger.INSTANCE.log("[telecom-service] onCreateIncomingHandoverConnection");
        Connection connection = super.onCreateIncomingHandoverConnection(fromPhoneAccountHandle, request);
        // The super result must be non-null because this override is declared @NotNull; a null
        // would throw here with the quoted expression as its message.
        Intrinsics.checkNotNullExpressionValue(connection, "super.onCreateIncomingHa\u2026neAccountHandle, request)");
        return connection;
    }

    @Override
    @Nullable
    public Conference onCreateOutgoingConference(
            @NotNull PhoneAccountHandle connectionManagerPhoneAccount,
            @NotNull ConnectionRequest request) {
        Intrinsics.checkNotNullParameter(connectionManagerPhoneAccount, "connectionManagerPhoneAccount");
        Intrinsics.checkNotNullParameter(request, "request");
        Logger.INSTANCE.log("[telecom-service] onCreateOutgoingConference");
        return super.onCreateOutgoingConference(connectionManagerPhoneAccount, request);
    }

    @Override
    public void onCreateOutgoingConferenceFailed(
            @NotNull PhoneAccountHandle connectionManagerPhoneAccount,
            @NotNull ConnectionRequest request) {
        Intrinsics.checkNotNullParameter(connectionManagerPhoneAccount, "connectionManagerPhoneAccount");
        Intrinsics.checkNotNullParameter(request, "request");
        Logger.INSTANCE.log("[telecom-service] onCreateOutgoingConferenceFailed");
        super.onCreateOutgoingConferenceFailed(connectionManagerPhoneAccount, request);
    }

    @Override
    @NotNull
    public Connection onCreateOutgoingConnection(
            @NotNull PhoneAccountHandle connectionManagerPhoneAccount,
            @NotNull ConnectionRequest request) {
        Intrinsics.checkNotNullParameter(connectionManagerPhoneAccount, "connectionManagerPhoneAccount");
        Intrinsics.checkNotNullParameter(request, "request");
        Logger.INSTANCE.log("[telecom-service] onCreateOutgoingConnection");
        // Follows the same path as the incoming case, because both directions share one factory
        // and one repository and teardown covers both.
        OleloTelecomConnection connection = getConnectionFactory().create(request, connectionManagerPhoneAccount);
        getConnectionRepository().add(connection);
        return connection;
    }

    @Override
    public void onCreateOutgoingConnectionFailed(
            @Nullable PhoneAccountHandle connectionManagerPhoneAccount,
            @NotNull ConnectionRequest request) {
        // Only the request is checked because the account parameter is declared @Nullable here.
        Intrinsics.checkNotNullParameter(request, "request");
        Logger.INSTANCE.log("[telecom-service] onCreateOutgoingConnectionFailed");
        super.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);
    }

    @Override
    @NotNull
    public Connection onCreateOutgoingHandoverConnection(
            @Nullable PhoneAccountHandle fromPhoneAccountHandle,
            @Nullable ConnectionRequest request) {
        Logger.INSTANCE.log("[telecom-service] onCreateOutgoingHandoverConnection");
        Connection connection = super.onCreateOutgoingHandoverConnection(fromPhoneAccountHandle, request);
        Intrinsics.checkNotNullExpressionValue(connection, "super.onCreateOutgoingHa\u2026neAccountHandle, request)");
        return connection;
    }

    @Override
    public void onConference(
            @Nullable Connection connection1,
            @Nullable Connection connection2) {
        Logger.INSTANCE.log("[telecom-service] onConference");
        super.onConference(connection1, connection2);
    }

    @Override
    public void onConnectionServiceFocusGained() {
        Logger.INSTANCE.log("[telecom-service] onConnectionServiceFocusGained");
        super.onConnectionServiceFocusGained();
    }

    @Override
    public void onConnectionServiceFocusLost() {
        Logger.INSTANCE.log("[telecom-service] onConnectionServiceFocusLost");
        super.onConnectionServiceFocusLost();
    }

    @Override
    public void onHandoverFailed(
            @Nullable ConnectionRequest request,
            int error) {
        // The error code is only forwarded, not inspected or logged.
        Logger.INSTANCE.log("[telecom-service] onHandoverFailed");
        super.onHandoverFailed(request, error);
    }

    @Override
    public void onRemoteConferenceAdded(@Nullable RemoteConference conference) {
        Logger.INSTANCE.log("[telecom-service] onRemoteConferenceAdded");
        super.onRemoteConferenceAdded(conference);
    }

    @Override
    public void onRemoteExistingConnectionAdded(@Nullable RemoteConnection connection) {
        Logger.INSTANCE.log("[telecom-service] onRemoteExistingConnectionAdded");
        super.onRemoteExistingConnectionAdded(connection);
    }

    @Override
    public boolean onUnbind(@Nullable Intent intent) {
        Logger.INSTANCE.log("[telecom-service] onUnbind");
        // Connections are disconnected before super.onUnbind is called. Its return value is passed
        // back unchanged and tells Android whether to call onRebind on a later bind.
        getConnectionRepository().disconnectAll(OnUnbindDisconnect.INSTANCE);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Unlike onUnbind, super runs first here, and only then is each tracked connection ended
        // with OnDestroyDisconnect. If onUnbind already ran, disconnectAll is called a second time
        // on whatever the repository then holds.
        super.onDestroy();
        Logger.INSTANCE.log("[telecom-service] onDestroy");
        getConnectionRepository().disconnectAll(OnDestroyDisconnect.INSTANCE);
    }

    /**
     * The marker constructor only forwards to the no-argument one; neither sets any state.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}

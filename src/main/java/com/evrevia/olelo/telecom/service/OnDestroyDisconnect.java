/*
 * Provides the singleton one-argument callback that OleloConnectionService passes to
 * ConnectionRepository.disconnectAll from onDestroy. Each Connection it receives is marked
 * disconnected with cause code 9 and then destroyed; the untyped invoke casts its argument and
 * returns Unit.
 */
package com.evrevia.olelo.telecom.service;

import android.telecom.Connection;
import android.telecom.DisconnectCause;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class OnDestroyDisconnect extends Lambda implements Function1 {
    public static final OnDestroyDisconnect INSTANCE = new OnDestroyDisconnect();

    public OnDestroyDisconnect() {
        super(1);
    }

    @Override
    public Object invoke(Object p0) {
        invoke((Connection) p0);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull Connection connection) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        // 9 is DisconnectCause.OTHER
        connection.setDisconnected(new DisconnectCause(9));
        // Destroy comes after setDisconnected, so the connection's final state is set before it is
        // released.
        connection.destroy();
    }
}

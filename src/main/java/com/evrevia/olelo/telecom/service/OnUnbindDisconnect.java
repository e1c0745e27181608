/*
 * Provides the singleton one-argument callback that OleloConnectionService passes to
 * ConnectionRepository.disconnectAll from onUnbind. Each Connection it receives is marked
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

public final class OnUnbindDisconnect extends Lambda implements Function1 {
    public static final OnUnbindDisconnect INSTANCE = new OnUnbindDisconnect();

    public OnUnbindDisconnect() {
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
        // Destroy comes after setDisconnected, so the disconnected state is recorded before the
        // connection is released.
        connection.destroy();
    }
}

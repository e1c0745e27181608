/*
 * Single-method callback that receives the OleloA3LMessagingService instance.
 */
package app.core;

import com.evrevia.olelo.notifications.OleloA3LMessagingService;

public interface MessagingServiceCallback {
    void handleMessagingEvent(OleloA3LMessagingService paramOleloA3LMessagingService);
}

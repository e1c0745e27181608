/*
 * Abstract handler that passes its configuration to BaseWebSocketHandler and overrides h() with a
 * method that does nothing.
 */
package app.core;

import org.java_websocket.exceptions.InvalidDataException;

public abstract class AbstractWebSocketHandler extends BaseWebSocketHandler {
    public AbstractWebSocketHandler(HandlerConfig config) {
        super(config);
    }

    @Override
    public void h() throws InvalidDataException {
    }
}

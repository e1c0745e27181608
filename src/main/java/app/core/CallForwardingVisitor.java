package app.core;

import com.evrevia.olelo.callforwarding.OleloCallForwardingActivity;

public interface CallForwardingVisitor {
    /**
     * Single dispatch target; implementers handle only the call forwarding activity.
     */
    void visit(OleloCallForwardingActivity obj);
}

package app.core;

import com.evrevia.olelo.callhistory.CallHistoryActivity;

public interface CallHistoryVisitor {
    /**
     * Single dispatch target; implementers handle only the call history activity.
     */
    void visit(CallHistoryActivity obj);
}

/*
 * Hilt entry point in the activity component; visit lets Dagger inject the call-history activity's
 * members.
 */
package app.core;

import com.evrevia.olelo.callhistory.CallHistoryActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

@EntryPoint
@InstallIn(ActivityComponent.class)
public interface CallHistoryVisitor {
    void visit(CallHistoryActivity obj);
}

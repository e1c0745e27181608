/*
 * Hilt entry point in the activity component; its one-argument void visit method lets Dagger
 * inject the call-forwarding activity's members.
 */
package app.core;

import com.evrevia.olelo.callforwarding.OleloCallForwardingActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

@EntryPoint
@InstallIn(ActivityComponent.class)
public interface CallForwardingVisitor {
    void visit(OleloCallForwardingActivity obj);
}

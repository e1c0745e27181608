/*
 * Drawer fragment that lists call statistics in an expandable list. onResume attaches a single
 * CallStatsAdapter, expands its first group and loads the current calls if there are any. It then
 * registers a listener that reloads the calls whenever a call ends or fails; onPause removes it.
 * configureDrawer stores the drawer and locks it closed when hide_in_call_stats is set.
 */
package org.linphone.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evrevia.olelo.R;

import app.core.CallStatsAdapter;
import app.core.CoreListener2;
import app.core.CoreWrapper;

import org.linphone.core.Call;
import org.linphone.core.Core;

public class CallStatsFragment extends Fragment {
    public static final String TAG = "CallStatsFragment";

    public DrawerLayout drawerLayout;
    public RelativeLayout parentLayout;
    public ExpandableListView devicesList;
    public CallStatsAdapter statsAdapter;
    public CoreListener2 callListener;

    /**
     * Called by the host with its drawer. Locking it closed keeps the stats panel from being
     * opened while that flag is set.
     */
    public void configureDrawer(DrawerLayout rightDrawerLayout, RelativeLayout rightParentLayout) {
        drawerLayout = rightDrawerLayout;
        parentLayout = rightParentLayout;

        if (getResources().getBoolean(R.bool.hide_in_call_stats)) {
            rightDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_stats, container, false);
        devicesList = (ExpandableListView) view.findViewById(R.id.devices_list);
        callListener = new CoreListener2() {
            @Override
            public void onCallStateChanged(Core core1, Call call, Call.State state, String str) {
                Call.State state2 = Call.State.End;
                // Reloads the list on End or Error. It relies on statsAdapter, which onResume
                // always creates before registering this listener.
                if (state == state2 || state == Call.State.Error) {
                    statsAdapter.setCalls(CoreWrapper.instance.getCalls());
                }
            }
        };
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        CoreWrapper.instance.removeCoreListener(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        CoreWrapper core = CoreWrapper.instance;
        // The adapter is created only once. The first group is expanded whenever a list view
        // receives the adapter.
        if (statsAdapter == null) {
            statsAdapter = new CallStatsAdapter(getActivity());
            devicesList.setAdapter(statsAdapter);
            devicesList.expandGroup(0);
        } else if (devicesList.getExpandableListAdapter() != statsAdapter) {
            devicesList.setAdapter(statsAdapter);
            devicesList.expandGroup(0);
        }

        // With zero calls, the adapter keeps whatever calls it already held.
        if (core.getCallsCount() >= 1) {
            statsAdapter.setCalls(core.getCalls());
        }

        // Registered last so that statsAdapter is never null when the callback fires.
        core.addCoreListener(TAG, callListener);
    }
}

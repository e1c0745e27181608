/*
 * Bottom sheet that lists the calls belonging to a conference. The constructor creates the
 * adapter, whose callback dismisses the sheet. onViewCreated wires the close button, the layout
 * manager and the adapter, then passes in the core's calls filtered to conference calls. The
 * getters look their views up through requireView on every call, so they work only while the view
 * exists.
 */
package org.linphone.call;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import app.core.ConferenceParticipantsAdapter;
import app.core.CoreWrapper;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.linphone.core.Call;

public final class ConferenceParticipantsDialogFragment extends BottomSheetDialogFragment {
    /**
     * Holds newInstance, which does the same as the no-argument constructor.
     */
    public static final ConferenceParticipantsDialogFragment.Companion companion = new ConferenceParticipantsDialogFragment.Companion();
    /**
     * Created once per fragment instance, so it outlives view recreation; every onViewCreated
     * gives it a new list of calls.
     */
    public final ConferenceParticipantsAdapter participantsAdapter;

    public final MaterialButton getCloseButton() {
        // requireView throws if called before onCreateView returns or after the view is destroyed.
        View v = this.requireView().findViewById(com.evrevia.olelo.R.id.btn_close);
        return (MaterialButton)v;
    }

    public final RecyclerView getRecyclerView() {
        View v = this.requireView().findViewById(com.evrevia.olelo.R.id.recycler_view);
        return (RecyclerView)v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.evrevia.olelo.R.layout.dialog_conference_participants, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dismissing removes the sheet; the adapter's own callback does the same.
        this.getCloseButton().setOnClickListener(view1 -> dismiss());
        this.getRecyclerView().setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.getRecyclerView().setAdapter(participantsAdapter);
        List<Call> calls = CoreWrapper.instance.getCalls();
        List<Call> conferenceCalls;
        // Calls without a conference are dropped. For example, two conference calls and one plain
        // call give two rows. A null call list uses an empty list instead.
        if (calls != null) {
            // Only calls that belong to a conference
            conferenceCalls = new ArrayList<>();
            for (Call call : calls) {
                if (call.getConference() != null) {
                    conferenceCalls.add(call);
                }
            }
        } else {
            conferenceCalls = CollectionsKt.emptyList();
        }

        this.participantsAdapter.setCalls(conferenceCalls);
    }

    public ConferenceParticipantsDialogFragment() {
        super();
        // The callback returns Unit.INSTANCE because the adapter expects a Kotlin function that
        // returns Unit.
        this.participantsAdapter = new ConferenceParticipantsAdapter(() -> {
            dismiss();
            return Unit.INSTANCE;
        });
    }

    public static final class Companion {
        public final ConferenceParticipantsDialogFragment newInstance() {
            return new ConferenceParticipantsDialogFragment();
        }

        public Companion() {
        }
    }
}

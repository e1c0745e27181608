/*
 * Holds a private copy of the conference's calls that setCalls replaces wholesale. Each bound row
 * shows the far end's address, formatted by AddressFormatter, and wires its button to that row's
 * call. A hang-up ends the call and then invokes the owner's callback.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evrevia.olelo.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.linphone.core.Call;

/**
 * The members of the conference, one row per call: the caller's name and a button that hangs that
 * call up, after which the owner is told (it closes the list).
 */
public class ConferenceParticipantsAdapter extends RecyclerView.Adapter<ConferenceParticipantsAdapter.ParticipantViewHolder> {
    public static class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final View hangUpButton;

        public ParticipantViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.participant_name);
            hangUpButton = itemView.findViewById(R.id.participant_hang_up);
        }
    }

    private final Function0<Unit> onParticipantRemoved;
    private List<Call> calls = new ArrayList<>();

    public ConferenceParticipantsAdapter(Function0<Unit> onParticipantRemoved) {
        this.onParticipantRemoved = onParticipantRemoved;
    }

    public void setCalls(List<Call> calls) {
        // The list is copied, so later changes to the caller's list show only after setCalls runs
        // again; the full refresh redraws every row.
        this.calls = new ArrayList<>(calls);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParticipantViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conference_participant, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ParticipantViewHolder holder, int position) {
        Call call = calls.get(position);
        holder.nameView.setText(AddressFormatter.format(call.getRemoteAddress()));
        // The lambda captures this position's call, so a recycled holder gets a fresh listener for
        // its new call on each bind.
        holder.hangUpButton.setOnClickListener(v -> {
            // The call stays in the adapter's list; the row goes only when the owner passes new
            // calls.
            call.terminate();
            onParticipantRemoved.invoke();
        });
    }

    @Override
    public int getItemCount() {
        return calls.size();
    }
}

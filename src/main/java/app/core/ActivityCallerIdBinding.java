/*
 * Connects the layout's views to a CallerIdViewModel. setViewModel stores the model, wires both
 * click listeners, renders the current state at once and, on the root's first attach to a window,
 * starts observing the state flow as LiveData so each later state runs bind again. bind sets
 * visibility, checked and enabled flags from a single CallerIdUiState. The message view is looked
 * up but bind does not touch it.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import com.evrevia.olelo.R;
import com.evrevia.olelo.callerid.CallerIdState;
import com.evrevia.olelo.callerid.CallerIdViewModel;
import com.google.android.material.switchmaterial.SwitchMaterial;

import common.CallerIdUiState;

/**
 * The binding of layout activity_caller_id, as the data-binding compiler makes it: the views with
 * ids, and the view model's state bound to them while the screen's lifecycle is started (the
 * state is followed from the lifecycle owner of the window the root is attached to). The switch
 * and the agree button hand their clicks to the view model.
 */
public class ActivityCallerIdBinding extends ViewDataBinding {
    public final ProgressBar callerIdProgress;
    public final TextView callerIdMessage;
    public final TextView callerIdNumber;
    public final SwitchMaterial callerIdSwitch;
    public final TextView callerIdAgreement;
    public final Button callerIdEnroll;
    protected CallerIdViewModel mViewModel;

    public ActivityCallerIdBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
        callerIdProgress = root.findViewById(R.id.caller_id_progress);
        callerIdMessage = root.findViewById(R.id.caller_id_message);
        callerIdNumber = root.findViewById(R.id.caller_id_number);
        callerIdSwitch = root.findViewById(R.id.caller_id_switch);
        callerIdAgreement = root.findViewById(R.id.caller_id_agreement);
        callerIdEnroll = root.findViewById(R.id.caller_id_enroll);
        root.setTag(null);
    }

    public CallerIdViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(CallerIdViewModel viewModel) {
        mViewModel = viewModel;
        // A click toggles the switch before this listener runs, so isChecked is already the new
        // position the user chose.
        callerIdSwitch.setOnClickListener(v -> viewModel.onActivateToggled(callerIdSwitch.isChecked()));
        callerIdEnroll.setOnClickListener(v -> viewModel.onEnrollTaped());
        View root = getRoot();
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Removes itself first, so a detach and re-attach does not add a second observer.
                view.removeOnAttachStateChangeListener(this);
                LifecycleOwner owner = ViewTreeLifecycleOwner.get(view);
                // LiveData delivers states only while the owner is at least started and drops the
                // observer when the owner is destroyed.
                FlowLiveDataConversions.asLiveData(viewModel.getUiState()).observe(owner, state -> bind(state));
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        // Renders before attachment so the views match the state straight away; on attach the
        // LiveData may deliver the same state again, which only sets the same properties a second
        // time.
        bind(viewModel.getUiState().getValue());
    }

    private void bind(CallerIdUiState state) {
        // Any state other than NOT_ENROLLED counts as enrolled. ACTIVE shows the switch checked
        // and hides the agreement and enroll button; NOT_ENROLLED hides the switch and shows both.
        boolean enrolled = state.getState() != CallerIdState.NOT_ENROLLED;
        callerIdProgress.setVisibility(state.isLoading() ? View.VISIBLE : View.GONE);
        callerIdNumber.setText(state.getCallerIdNumber());
        // setChecked does not fire the OnClickListener, so showing a new state does not call
        // onActivateToggled again.
        callerIdSwitch.setChecked(state.getState() == CallerIdState.ACTIVE);
        // While loading, both the switch and the enroll button take no clicks.
        callerIdSwitch.setEnabled(!state.isLoading());
        callerIdSwitch.setVisibility(enrolled ? View.VISIBLE : View.GONE);
        callerIdAgreement.setVisibility(enrolled ? View.GONE : View.VISIBLE);
        callerIdEnroll.setVisibility(enrolled ? View.GONE : View.VISIBLE);
        callerIdEnroll.setEnabled(!state.isLoading());
    }
}

/*
 * Shows the caller id view inside the main activity's fragment container and reports load problems
 * through dialogs. onCreate inflates the layout, binds it to the view model, sets up the toolbar
 * with a back action and subscribes to the view model's failure and error events. Only then does
 * it ask the view model to load the validated number. The boolean carried by each event decides
 * whether closing the dialog also finishes the activity.
 */
package com.evrevia.olelo.callerid;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelLazy;

import app.core.ActivityCallerIdBinding;
import app.core.DialogBuilder;
import app.core.LiveEvent;

import com.evrevia.olelo.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import androidx.databinding.DataBindingUtil;
import kotlin.jvm.internal.Intrinsics;

import org.linphone.fragments.StatusBarModel;
import org.linphone.fragments.StatusBarModel.StatusBarModelBuilder;

/**
 * The caller id activity.
 *
 * Hosts the caller id screen and shows dialogs for the events of its view model.
 * */
public final class CallerIdActivity extends Hilt_CallerIdActivity {
    /**
     * Created on first getValue from this activity's view model store and default factory; the
     * extras provider gets no producer, so it falls back to the activity's default creation
     * extras.
     */
    public final Lazy<CallerIdViewModel> viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(CallerIdViewModel.class),
            new ViewModelStoreProvider(this),
            new DefaultViewModelFactoryProvider(this),
            new CreationExtrasProvider(null, this));
    public ActivityCallerIdBinding binding;


    /**
     *  Implicit getter for the viewModel property.
     * */
    public final CallerIdViewModel getViewModel() {
        return (CallerIdViewModel)this.viewModel.getValue();
    }


    /**
     * Initialize the activity view and events.
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.exitOnBack = false;
        // Inflated with no parent and not attached; attachBindingView adds its root to the
        // container afterwards.
        ActivityCallerIdBinding inflatedBinding = (ActivityCallerIdBinding) DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_caller_id, null, false);
        Intrinsics.checkNotNullExpressionValue(inflatedBinding, "inflate(LayoutInflater.f…y_caller_id, null, false)");
        this.binding = inflatedBinding;
        inflatedBinding = this.binding;
        if (inflatedBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        }

        // The view model is bound before the view is attached and before loading starts.
        inflatedBinding.setViewModel(this.getViewModel());
        setupToolbar();
        attachBindingView();



        CallerIdViewModel vm = this.getViewModel();
        LiveEvent event = vm.getFailureEvent();

        // Boolean-based failure event observer.
        FunctionObserver observer = new FunctionObserver(finish -> {
            showNoNetworkDialog((Boolean) finish);
            return Unit.INSTANCE;
        });
        // Observers are tied to this activity's lifecycle and registered before
        // loadValidatedNumber, so both are in place when the load runs.
        event.observe(this, observer);

        event = vm.getErrorEvent();
        observer = new FunctionObserver(finish -> {
            showFinishDialog((Boolean) finish);
            return Unit.INSTANCE;
        });
        event.observe(this, observer);
        vm.loadValidatedNumber();
    }

    /**
     * Does not finish when the back navigation is handled on a small layout.
     * */
    @Override
    public void finishWithExit() {
        // On small layouts the activity stays open when handleBackNavigation reports it handled
        // the back step; large layouts go straight to super.finishWithExit.
        if (!isLargeLayout() && this.handleBackNavigation()) {
            return;
        }
        super.finishWithExit();
    }

    /**
     * Adds the binding root view to the fragment container.
     * */
    public final void attachBindingView() {
        LinearLayout container = (LinearLayout)this.findViewById(R.id.fragmentContainer);
        // Add the binding view to the activity
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        View bindingView = binding.getRoot();
        container.addView(bindingView, params);
        // On large layouts the second container is hidden, leaving the caller id view as the only
        // content.
        if (this.isLargeLayout()) {
            this.findViewById(R.id.fragmentContainer2).setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the toolbar.
     * */
    public final void setupToolbar() {
        StatusBarModelBuilder builder = new StatusBarModelBuilder(this.getString(R.string.my_caller_id));

        // The back action runs finishWithExit, so it follows the layout-dependent rule above.
        builder.setBackAction(() -> navigateBack(this));
        this.onStatusOptionSelected(301,new StatusBarModel(builder));
    }

    public final void showFinishDialog(boolean finish) {
        // The callback always dismisses the dialog and finishes the activity only when finish is
        // true.
        DialogBuilder.showConfirmDialog(this, dialog -> dismissDialogAndFinish(finish, this, dialog));
    }

    public final void showNoNetworkDialog(boolean finish) {
        String title = this.getString(R.string.generic_error_title);
        String message = this.getString(R.string.error_no_network);
        DialogBuilder.showErrorDialog(this, title, message, dialog -> dismissErrorDialogAndFinish(finish, this, dialog));
    }

    public static final void navigateBack(CallerIdActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.finishWithExit();
    }

    public static final void dismissDialogAndFinish(boolean finish, CallerIdActivity activity, AlertDialog dialog) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        dialog.dismiss();
        if (finish) {
            activity.finish();
        }

    }

    /**
     * Same steps as dismissDialogAndFinish, used by the no-network dialog.
     */
    public static final void dismissErrorDialogAndFinish(boolean finish, CallerIdActivity activity, AlertDialog dialog) {
        dialog.dismiss();
        if (finish) {
            activity.finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.hideBottomBar();
    }
}

/*
 * Shows a change-password form inside the parent activity's fragment container, with current and
 * new password fields, a criteria view and an update button. Views are looked up on first use
 * through the lazy providers, and the view model comes from a ViewModelLazy built from the store,
 * factory and extras providers. Every text change in either field recomputes whether the update
 * button is enabled. A click shows a progress dialog and asks the view model to change the
 * password. Results posted to the view model's LiveData come back through FunctionObserver into
 * handleState. Any getter that reads a view must run only after onCreate has added the layout.
 */
package com.evrevia.olelo.changepassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.evrevia.olelo.R;
import com.evrevia.olelo.customviews.password.PasswordCriteriaView;
import com.evrevia.olelo.progress.OleloAutoDismissDialogFragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.LazyKt;
import kotlin.Lazy;
import app.core.OperationResult;
import app.core.PasswordValidator;
import kotlin.Unit;
import org.linphone.fragments.StatusBarModel;

public final class ChangePasswordActivity extends Hilt_ChangePasswordActivity {

    /**
     * Each view field holds a findViewById lookup that runs on the first getter call and is cached
     * after that; read before the layout is attached, the lookup yields null and the getter's null
     * check throws.
     */
    public final Lazy updateButtonLazy;

    public final Lazy currentPasswordLazy;

    public final Lazy newPasswordLazy;

    public final Lazy viewModelLazy;

    /**
     * Fed only the current-password text by updateButtonState; the new password is judged by the
     * criteria view instead.
     */
    public final PasswordValidator passwordValidator;

    public final Lazy criteriaViewLazy;

    /**
     * Null until setupListeners runs; handleState skips showing it while it is null.
     */
    public OleloAutoDismissDialogFragment saveDialog;

    public ChangePasswordActivity() {
        updateButtonLazy = LazyKt.lazy(new UpdateButtonProvider());
        currentPasswordLazy = LazyKt.lazy(new CurrentPasswordProvider());
        newPasswordLazy = LazyKt.lazy(new NewPasswordProvider());
        // Resolves the view model on first getValue from the activity's own store, using the
        // activity's default factory and default creation extras, since the extras provider is
        // given no wrapped function.
        viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(ChangePasswordViewModel.class), new ViewModelStoreProvider(this), new DefaultViewModelFactoryProvider(this), new CreationExtrasProvider(null, this));
        criteriaViewLazy = LazyKt.lazy(new CriteriaViewProvider());
        passwordValidator = new PasswordValidator();
    }

    final class UpdateButtonProvider extends Lambda<MaterialButton> implements Function0<MaterialButton> {
        public UpdateButtonProvider() {
            super(0);
        }

        @Override
        public final MaterialButton invoke() {
            return (MaterialButton) ChangePasswordActivity.this.findViewById(R.id.btn_update_password);
        }
    }

    final class CurrentPasswordProvider extends Lambda<TextInputEditText> implements Function0<TextInputEditText> {
        public CurrentPasswordProvider() {
            super(0);
        }

        @Override
        public final TextInputEditText invoke() {
            return (TextInputEditText) ChangePasswordActivity.this.findViewById(R.id.current_password);
        }
    }

    final class NewPasswordProvider extends Lambda<TextInputEditText> implements Function0<TextInputEditText> {
        public NewPasswordProvider() {
            super(0);
        }

        @Override
        public final TextInputEditText invoke() {
            return (TextInputEditText) ChangePasswordActivity.this.findViewById(R.id.new_password);
        }
    }

    final class CriteriaViewProvider extends Lambda<PasswordCriteriaView> implements Function0<PasswordCriteriaView> {
        public CriteriaViewProvider() {
            super(0);
        }

        @Override
        public final PasswordCriteriaView invoke() {
            return (PasswordCriteriaView) ChangePasswordActivity.this.findViewById(R.id.change_password_criteria);
        }
    }

    /**
     * The lazy value is checked for null once and then read again; the second read returns the
     * cached view.
     */
    public final MaterialButton getUpdateButton() {
        Intrinsics.checkNotNullExpressionValue(this.updateButtonLazy.getValue(), "<get-updateButton>(...)");
        return (MaterialButton) this.updateButtonLazy.getValue();
    }

    public final TextInputEditText getCurrentPassword() {
        Intrinsics.checkNotNullExpressionValue(this.currentPasswordLazy.getValue(), "<get-currentPassword>(...)");
        return (TextInputEditText) this.currentPasswordLazy.getValue();
    }

    public final TextInputEditText getNewPassword() {
        Intrinsics.checkNotNullExpressionValue(this.newPasswordLazy.getValue(), "<get-newPassword>(...)");
        return (TextInputEditText) this.newPasswordLazy.getValue();
    }

    /**
     * Unlike the view getters, this one applies no null check.
     */
    public final ChangePasswordViewModel getViewModel() {
        return (ChangePasswordViewModel) this.viewModelLazy.getValue();
    }

    public final PasswordCriteriaView getPasswordCriteriaView() {
        Intrinsics.checkNotNullExpressionValue(this.criteriaViewLazy.getValue(), "<get-passwordCriteriaView>(...)");
        return (PasswordCriteriaView) this.criteriaViewLazy.getValue();
    }

    /**
     * The progress dialog opened on click is dismissed for every result, success or error; an
     * error shows nothing further.
     */
    public final void handleState(OperationResult state) {
        dismissProgressDialog();
        if (state.isSuccess()) {
            OleloAutoDismissDialogFragment oleloAutoDismissDialogFragment = this.saveDialog;
            if (oleloAutoDismissDialogFragment != null) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                oleloAutoDismissDialogFragment.showDialog(supportFragmentManager);
            }
        }
    }

    /**
     * Enabled only when both checks pass. The non-short-circuit & always calls isFulfilled, even
     * when isValid is false; for example, a valid current password with unmet criteria leaves the
     * button disabled.
     */
    public final void updateButtonState() {
        this.passwordValidator.update(String.valueOf(getCurrentPassword().getText()));
        getUpdateButton().setEnabled(this.passwordValidator.isValid() & getPasswordCriteriaView().isFulfilled());
    }

    /**
     * Must run after the layout is attached, because every getter it calls looks its view up in
     * that layout.
     */
    public final void setupListeners() {
        this.saveDialog = OleloAutoDismissDialogFragment.newInstance(getString(R.string.saved));
        getCurrentPassword().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                ChangePasswordActivity.this.updateButtonState();
            }
        });
        getNewPassword().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The criteria view is updated with the new text before the button state is
                // recomputed, so isFulfilled reflects the latest input.
                ChangePasswordActivity.this.getPasswordCriteriaView().checkPassword(String.valueOf(charSequence));
                ChangePasswordActivity.this.updateButtonState();
            }
        });
        getUpdateButton().setOnClickListener((View.OnClickListener) (view) -> {
            ChangePasswordActivity.onUpdateButtonClicked(ChangePasswordActivity.this, view);
        });
        // Sets the starting enabled state from the fields as they stand before any typing.
        updateButtonState();
    }

    public static final void onBackAction(ChangePasswordActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.finishWithExit();
    }

    /**
     * The progress dialog shown here stays up until a result reaches handleState.
     */
    public static final void onUpdateButtonClicked(ChangePasswordActivity changePasswordActivity, View view) {
        Intrinsics.checkNotNullParameter(changePasswordActivity, "changePasswordActivity");
        changePasswordActivity.showProgressDialogWithMessage(changePasswordActivity.getString(R.string.updating));
        ChangePasswordViewModel viewModel = changePasswordActivity.getViewModel();
        if (viewModel != null) {
            viewModel.changePassword(String.valueOf(changePasswordActivity.getCurrentPassword().getText()), String.valueOf(changePasswordActivity.getNewPassword().getText()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.exitOnBack = false;
        this.bottomBarLocked = true;
        // Inflated without a parent, then added to the container with -1 (MATCH_PARENT) for both
        // width and height.
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_change_password, null, false);
        ((LinearLayout) findViewById(R.id.fragmentContainer)).addView(contentView, new LinearLayout.LayoutParams(-1, -1));
        // On large layouts the second container is hidden.
        if (isLargeLayout()) {
            View findViewById = findViewById(R.id.fragmentContainer2);
            Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById<View>(R.id.fragmentContainer2)");
            findViewById.setVisibility(View.GONE);
        }
        // The status bar gets the screen title and a back action that finishes the activity
        // through onBackAction.
        StatusBarModel.StatusBarModelBuilder statusBarModelBuilder = new StatusBarModel.StatusBarModelBuilder(this.getString(R.string.change_password));
        ChangePasswordActivity changePasswordActivity = this;
        statusBarModelBuilder.setBackAction(() -> onBackAction(changePasswordActivity));
        this.onStatusOptionSelected(301, new StatusBarModel(statusBarModelBuilder));
        // Results are observed with this activity as lifecycle owner; ResultHandler is the
        // Function1 that FunctionObserver adapts to an Observer, and it passes each
        // OperationResult to handleState.
        LiveData liveData = this.getViewModel().getResult();
        if (liveData != null) {
            final class ResultHandler extends Lambda implements Function1 {
                public ResultHandler() {
                    super(1);
                }

                public final void onResult(OperationResult rf) {
                    ChangePasswordActivity activity = ChangePasswordActivity.this;
                    Intrinsics.checkNotNullExpressionValue(rf, "it");
                    activity.handleState(rf);
                }

                @Override
                public Object invoke(Object object) {
                    onResult((OperationResult) object);
                    return Unit.INSTANCE;
                }
            }
            final ResultHandler resultHandler = new ResultHandler();
            liveData.observe(this, new FunctionObserver(resultHandler));
        }
        // Listeners are wired only after the content view has been added to the container.
        this.setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom bar is hidden again on every resume, not only on first creation.
        this.hideBottomBar();
    }
}

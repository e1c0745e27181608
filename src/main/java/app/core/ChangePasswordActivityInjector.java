package app.core;

import com.evrevia.olelo.changepassword.ChangePasswordActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

/**
 * Injects the older password-change screen, whose base asks the activity's component for it.
 */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface ChangePasswordActivityInjector {
    void injectChangePasswordActivity(ChangePasswordActivity activity);
}

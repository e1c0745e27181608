package app.core;

import com.evrevia.olelo.myaccount.MyAccountActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

/**
 * Injects the older account screen, whose base asks the activity's component for it.
 */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface MyAccountActivityInjector {
    void injectMyAccountActivity(MyAccountActivity activity);
}

package app.core;

import com.evrevia.olelo.callerid.CallerIdActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

/** The entry point through which Hilt_CallerIdActivity has the activity's fields injected. */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface CallerIdInjector {
    void injectActivity(CallerIdActivity activity);
}

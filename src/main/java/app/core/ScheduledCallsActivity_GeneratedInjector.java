package app.core;

import com.evrevia.olelo.scheduledcalls.ScheduledCallsActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

/** The entry point through which Hilt_ScheduledCallsActivity has the activity's fields injected. */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface ScheduledCallsActivity_GeneratedInjector {
    void inject(ScheduledCallsActivity activity);
}

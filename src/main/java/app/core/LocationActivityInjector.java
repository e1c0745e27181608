package app.core;

import com.evrevia.olelo.location.OleloLocationActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

/**
 * Injects the older E911-address screen, whose base asks the activity's component for it.
 */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface LocationActivityInjector {
    void injectOleloLocationActivity(OleloLocationActivity activity);
}

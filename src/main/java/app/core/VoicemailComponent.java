package app.core;

import com.evrevia.olelo.voicemail.list.VoicemailActivity;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;

/**
 * Injects the older voicemail screen, whose base asks the activity's component for it.
 */
@EntryPoint
@InstallIn(ActivityComponent.class)
public interface VoicemailComponent {
    void inject(VoicemailActivity activity);
}

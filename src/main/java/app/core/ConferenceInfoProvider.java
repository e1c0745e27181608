package app.core;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The scheduled call the current call was placed for, if any: set when such a call is placed,
 * cleared when it ends.
 */
@Singleton
public class ConferenceInfoProvider {
    private volatile ConferenceInfo2 current;

    @Inject
    public ConferenceInfoProvider() {
    }

    public ConferenceInfo2 getCurrent() {
        return current;
    }

    public void setCurrent(ConferenceInfo2 conferenceInfo) {
        current = conferenceInfo;
    }
}

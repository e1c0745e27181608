package core;

import java.util.List;

import javax.inject.Inject;

import app.core.ItemInfo;
import app.core.VoicemailStorage;

/**
 * How many voicemails of the last known list are new, for the voicemail tab's badge.
 */
public class VoicemailCounter {
    private final VoicemailStorage storage;

    @Inject
    public VoicemailCounter(VoicemailStorage storage) {
        this.storage = storage;
    }

    public int getCount() {
        List<ItemInfo> voicemails = storage.load();
        int count = 0;
        if (voicemails != null) {
            for (ItemInfo voicemail : voicemails) {
                if (voicemail.isNew()) {
                    count++;
                }
            }
        }
        return count;
    }
}

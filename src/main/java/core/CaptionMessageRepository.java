package core;

import java.util.List;

import javax.inject.Inject;

import app.core.CaptionDatabase;
import app.core.CaptionLine;

/**
 * The saved caption lines of a past call, oldest first.
 */
public class CaptionMessageRepository {
    private final CaptionDatabase database;

    @Inject
    public CaptionMessageRepository(CaptionDatabase database) {
        this.database = database;
    }

    public List<CaptionLine> getMessages(String callId) {
        return database.getCaptions(callId);
    }
}

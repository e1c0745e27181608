package app.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The last voicemail list of the older voicemail screen, kept in a JSON file so it shows at once
 * on the next start, before the backend answers.
 */
@Singleton
public class VoicemailStorage {
    private final File file;
    private final Gson gson = new Gson();

    @Inject
    public VoicemailStorage(@ApplicationContext Context context) {
        this.file = new File(context.getFilesDir(), "voicemails.json");
    }

    public synchronized void save(List<ItemInfo> voicemails) {
        try {
            Files.write(file.toPath(), gson.toJson(voicemails).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e, "[voicemail] could not save the list");
        }
    }

    /** Null when no list was saved or the file cannot be read. */
    public synchronized List<ItemInfo> load() {
        if (!file.exists()) {
            return null;
        }
        try {
            ItemInfo[] items = gson.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), ItemInfo[].class);
            return items == null ? null : new ArrayList<>(Arrays.asList(items));
        } catch (IOException | JsonParseException e) {
            Logger.error(e, "[voicemail] could not read the saved list");
            return null;
        }
    }
}

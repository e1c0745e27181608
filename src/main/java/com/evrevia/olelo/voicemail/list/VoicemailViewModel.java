/*
 * Holds the voicemail list for the screen. It shows items cached in VoicemailStorage first, then
 * fetches from the API once connectivity is ready, turning each Voicemail into an ItemInfo, saving
 * the result and posting it to voicemailsLiveData; any failure posts a message to errorLiveData
 * instead. Each item gets a player, created on first use and kept in itemStates by voicemail id,
 * that reads a file in the app cache directory named after that id. A download writes that file on
 * a background task, then marks the item read and reposts the list. setView must be called before
 * any action that notifies the view.
 */
package com.evrevia.olelo.voicemail.list;

import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrevia.olelo.R;
import com.evrevia.olelo.api.model.Voicemail;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import app.core.ApiProvider;
import app.core.AudioRouteHelper;
import app.core.ConnectivityChecker;
import app.core.Contact;
import app.core.ContactsManager;
import app.core.ItemChangeListener;
import app.core.ItemInfo;
import app.core.Logger;
import app.core.VoicemailApi;
import app.core.VoicemailStorage;
import app.core.VoicemailTintProvider;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;
import dagger.hilt.android.qualifiers.ApplicationContext;

import okhttp3.ResponseBody;

import org.linphone.core.AudioDevice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@HiltViewModel
public class VoicemailViewModel extends ViewModel
    implements VoicemailActionListener,
        VoicemailTintProvider {

    public final Context context;
    public final VoicemailApi api;
    public final VoicemailStorage storage;
    /**
     * Null until loadVoicemails reads storage or a fetch succeeds; each successful fetch replaces
     * the whole list, and it is null again if the response body was null.
     */
    public List<ItemInfo> voicemails;
    public final AudioRouteHelper audioPlayer;
    /**
     * One player per voicemail id, created lazily by getItemState; entries are not removed on
     * stop, release or refetch, so a player outlives list refreshes.
     */
    public final Map<String, OleloVoicemailAudioFilePlayer> itemStates;
    public final MutableLiveData<List<ItemInfo>> voicemailsLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    /**
     * A weak reference lets the listener be garbage-collected while this ViewModel lives on;
     * getView then returns empty.
     */
    public WeakReference<ItemChangeListener> view;
    public final ConnectivityChecker connectivity;
    public final int retryDelayMs = 1000;
    /**
     * With the check in refreshWhenReady using <=, counts 0 through 30 each schedule a retry, so
     * at most 31 retries one second apart; the counter is cumulative across calls.
     */
    public final int maxRetries = 30;
    public int retryCount = 0;

    // Voicemails recorded after this date count as having a transcript
    public final Date transcriptCutoff = new Date(1636156800000L);

    /**
     * Hilt supplies these dependencies; the API is taken from the provider once, and itemStates
     * starts empty.
     */
    @Inject
    public VoicemailViewModel(
            @ApplicationContext Context context,
            ApiProvider apiProvider,
            VoicemailStorage storage,
            AudioRouteHelper audioPlayer,
            ConnectivityChecker connectivity) {
        this.context = context;
        this.api = apiProvider.getVoicemailApi();
        this.storage = storage;
        this.audioPlayer = audioPlayer;
        this.itemStates = new HashMap<>();
        this.connectivity = connectivity;
    }

    /**
     * Only the presence of the cache file is tested, so a file still being written by
     * downloadVoicemail already counts as downloaded.
     */
    public final boolean isDownloaded(String id) {
        File file = new File(buildCachePath(id));
        return file.exists();
    }

    /**
     * The id is used as the file name unchanged, e.g. id "42" maps to the cache directory path
     * followed by "/42".
     */
    public final String buildCachePath(String id) {
        return context.getCacheDir().getAbsolutePath() + "/" + id;
    }

    public LiveData<String> getErrorMessage() {
        return errorLiveData;
    }

    /**
     * Throws a NullPointerException if setView was never called, because view itself is still
     * null.
     */
    public final Optional<ItemChangeListener> getView() {
        return Optional.ofNullable(view.get());
    }

    public final String getString(int resId) {
        return context.getString(resId);
    }

    public LiveData<List<ItemInfo>> getVoicemailsLiveData() {
        return voicemailsLiveData;
    }

    /**
     * A null item yields empty. The first call for an id builds a player from that item's file
     * path and stores it; later calls return the stored player even if the item's path has
     * changed.
     */
    public final Optional<OleloVoicemailAudioFilePlayer> getItemState(ItemInfo item) {
        if (item == null) {
            return Optional.empty();
        }

        String itemId = item.getId();

        if (this.itemStates.containsKey(itemId)) {
            return Optional.ofNullable(this.itemStates.get(itemId));
        } else {
            OleloVoicemailAudioFilePlayer newFilePlayer =
                    new OleloVoicemailAudioFilePlayer(item.getFilePath(), this.audioPlayer);
            this.itemStates.put(itemId, newFilePlayer);
            return Optional.of(newFilePlayer);
        }
    }

    /**
     * Runs asynchronously. On success the list is converted, persisted and posted, in that order;
     * an HTTP error posts the fetch-failed message and a transport failure posts the generic one.
     */
    public final void fetchVoicemails() {
        api.getVoicemails()
                .enqueue(
                        new Callback<List<Voicemail>>() {
                            @Override
                            public void onFailure(Call<List<Voicemail>> call, Throwable t) {
                                Logger.error(t);
                                errorLiveData.postValue(getString(R.string.generic_error));
                            }

                            @Override
                            public void onResponse(
                                    Call<List<Voicemail>> call,
                                    Response<List<Voicemail>> response) {
                                if (response.isSuccessful()) {
                                    voicemails = toVoicemailItems(response.body());
                                    persistVoicemails(voicemails);
                                    voicemailsLiveData.postValue(voicemails);
                                } else {
                                    Logger.warn("[voicemail] Voicemail request FAILED");
                                    errorLiveData.postValue(
                                            getString(R.string.get_voicemail_failed));
                                }
                            }
                        });
    }

    /**
     * Polls connectivity once per second until it is ready or the retry cap is passed. new
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    public final void refreshWhenReady() {
        boolean isConnected = connectivity.isReady();
        Logger.info(
                "[voicemail] Refreshing voicemail list when ready. Is ready now: %b", isConnected);
        if (isConnected) {
            fetchVoicemails();
        } else {
            if (retryCount <= maxRetries) {
                new Handler()
                        .postDelayed(
                                () -> {
                                    retryCount += 1;
                                    refreshWhenReady();
                                },
                                retryDelayMs);
            }
        }
    }

    public void setView(ItemChangeListener view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Builds the display item. The transcript flag is set when the text is non-empty or the start
     * is after the cutoff; e.g. empty text and a start before the cutoff give false, and the text
     * becomes the no-transcript string. Duration is read from the file only when it is already
     * downloaded, otherwise 0.
     */
    public final ItemInfo toVoicemailItem(Voicemail voicemail) {
        String id = voicemail.getId();
        String filePath = buildCachePath(id);
        Date startTime = new Date();
        startTime.setTime(voicemail.getStart());
        // The start time is kept as its millisecond value written as a decimal string.
        String startTimeValue = String.valueOf(voicemail.getStart());
        boolean fileDownloaded = isDownloaded(id);
        boolean isAfterCutoff = startTime.after(transcriptCutoff);
        boolean hastranscript = !voicemail.getText().isEmpty() || isAfterCutoff;
        long duration =
                fileDownloaded
                        ? OleloVoicemailAudioFilePlayer.Companion.getFileDurationMs(filePath)
                        : 0;
        String text = voicemail.getText();

        if (!hastranscript) {
            text = getString(R.string.no_transcript_available);
        }

        // The caller-ID name is the default; a contact matching the caller number replaces it, and
        // a missing ContactsManager skips the lookup.
        String name = voicemail.getCnam();

        Contact contact =
                ContactsManager.getInstance() != null
                        ? ContactsManager.getInstance().findContact(voicemail.getAni())
                        : null;

        if (contact != null) {
            name = contact.getDisplayName();
        }

        return new ItemInfo(
                name,
                id,
                filePath,
                voicemail.getAni(),
                startTimeValue,
                text,
                duration,
                fileDownloaded,
                voicemail.isNew(),
                hastranscript);
    }

    /**
     * Returns null for a null input. Sorts the passed list in place in descending natural order,
     * so the caller's list is reordered, then converts each entry in that order.
     */
    public final List<ItemInfo> toVoicemailItems(List<Voicemail> voicemails) {
        if (voicemails == null) {
            return null;
        }

        voicemails.sort(Collections.reverseOrder());

        ArrayList<ItemInfo> items = new ArrayList<>(voicemails.size());

        for (Voicemail voicemail : voicemails) {
            items.add(toVoicemailItem(voicemail));
        }

        return items;
    }

    /**
     * Updates only the first item whose id matches, setting it downloaded and not new and reading
     * its duration from the now complete file, then saves the whole list even when no id matched.
     * Requires voicemails to be non-null.
     */
    public final void markAsRead(String id) {
        for (ItemInfo voicemail : this.voicemails) {
            if (id.equals(voicemail.getId())) {
                voicemail.setDownloaded(true);
                voicemail.setNew(false);
                voicemail.setDuration(
                        OleloVoicemailAudioFilePlayer.Companion.getFileDurationMs(
                                voicemail.getFilePath()));
                break;
            }
        }

        persistVoicemails(this.voicemails);
    }

    public final void persistVoicemails(List<ItemInfo> voicemails) {
        this.storage.save(voicemails);
    }

    @Override
    public void onPlay(ItemInfo item) {
        getItemState(item).ifPresent(OleloVoicemailAudioFilePlayer::stop);

        getView().ifPresent(view -> view.onItemAdded(item));
    }

    @Override
    public void onSeek(int msec, ItemInfo item) {
        // Creates the item's player if it does not exist yet, then seeks it.
        getItemState(item).ifPresent(state -> state.seekTo(msec));
    }

    @Override
    public void onPause(ItemInfo item) {
        getItemState(item).ifPresent(OleloVoicemailAudioFilePlayer::onOutputChanged);
    }

    /**
     * Returns false for a null item; otherwise asks the item's player, creating it if needed.
     */
    @Override
    public boolean isSpeakerOn(ItemInfo item) {
        return getItemState(item)
                .map(OleloVoicemailAudioFilePlayer::isSpeakerOutput)
                .orElse(false);
    }

    /**
     * Tests the item's downloaded flag rather than the file, so an item whose flag is still false
     * starts another download.
     */
    @Override
    public void onDownload(ItemInfo item) {
        if (!item.isDownloaded()) {
            downloadVoicemail(item.getId());
        }
    }

    /**
     * Stops playback before telling the view to drop the item.
     */
    @Override
    public void onStop(ItemInfo item) {
        getItemState(item).ifPresent(OleloVoicemailAudioFilePlayer::stop);

        getView().ifPresent(view -> view.onItemRemoved(item));
    }

    @Override
    public void onTogglePlay(ItemInfo item) {
        getItemState(item).ifPresent(OleloVoicemailAudioFilePlayer::pause);
    }

    /**
     * For a downloaded item this toggles: a playing player is paused, otherwise playback starts on
     * the speaker when the player reports speaker output and with no device otherwise. An item not
     * yet downloaded only starts the download; playback needs another call after markAsRead sets
     * the flag.
     */
    @Override
    public void onPlayOnDevice(ItemInfo item, OleloVoicemailAudioFilePlayer.PlaybackListener callback) {
        if (item.isDownloaded()) {
            getItemState(item)
                    .ifPresent(
                            state -> {
                                if (state.isPlaying()) {
                                    state.pause();
                                } else {
                                    state.play(
                                            callback,
                                            state.isSpeakerOutput()
                                                    ? AudioDevice.Type.Speaker
                                                    : null,
                                            item.getId());
                                }
                            });
        } else {
            downloadVoicemail(item.getId());
        }
    }

    /**
     * Stops the player but keeps its entry in itemStates.
     */
    @Override
    public void onRelease(ItemInfo item) {
        getItemState(item).ifPresent(OleloVoicemailAudioFilePlayer::stop);
    }

    /**
     * The body is copied inside CompletableFuture.runAsync so file writing happens off the
     * Retrofit callback thread.
     */
    public void downloadVoicemail(String id) {
        Logger.info("[voicemail] Voicemail %s downloading...", id);

        api.downloadVoicemail(id)
                .enqueue(
                        new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Logger.error(t);
                                errorLiveData.postValue(getString(R.string.generic_error));
                            }

                            @Override
                            public void onResponse(
                                    Call<ResponseBody> call, Response<ResponseBody> response) {
                                CompletableFuture.runAsync(
                                        () -> {
                                            ResponseBody responseBody = response.body();
                                            if (response.isSuccessful() && responseBody != null) {
                                                InputStream inputStream =
                                                        responseBody.byteStream();
                                                FileOutputStream outputStream = null;

                                                try {
                                                    outputStream =
                                                            new FileOutputStream(
                                                                    buildCachePath(id));
                                                    // Reads up to 4096 bytes per pass until read returns
                                                    // -1; e.g. a 10000-byte body takes at least three
                                                    // writes, the last of at most 1808 bytes.
                                                    byte[] buffer = new byte[4096];
                                                    int read = inputStream.read(buffer);

                                                    while (read != -1) {
                                                        outputStream.write(buffer, 0, read);
                                                        read = inputStream.read(buffer);
                                                    }

                                                    // The file is flushed and closed before markAsRead
                                                    // so the duration is measured from the complete
                                                    // file.
                                                    outputStream.flush();
                                                    outputStream.close();
                                                    inputStream.close();

                                                    // The item is updated before the list is posted so
                                                    // observers see it as downloaded with its duration.
                                                    markAsRead(id);
                                                    voicemailsLiveData.postValue(voicemails);
                                                } catch (IOException e) {
                                                    Logger.error(e);
                                                    closeQuietly(outputStream);
                                                    closeQuietly(inputStream);
                                                    // Deleting the partial file keeps isDownloaded
                                                    // false, so a later action triggers a fresh
                                                    // download.
                                                    new File(buildCachePath(id)).delete();
                                                    errorLiveData.postValue(
                                                            getString(R.string.get_voicemail_failed));
                                                }
                                            } else {
                                                Logger.warn(
                                                        "[voicemail] Voicemail file download FAILED");
                                                errorLiveData.postValue(
                                                        getString(R.string.get_voicemail_failed));
                                            }
                                        });
                            }
                        });
    }

    /**
     * Accepts null, since the output stream is still null if opening the file failed, and swallows
     * a second IOException so cleanup continues.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing more to do once closing fails.
        }
    }

    /**
     * On success the whole list is refetched rather than the item removed locally; the cached
     * audio file and the item's player are left as they are.
     */
    public void deleteVoicemail(String id) {
        api.deleteVoicemail(id)
                .enqueue(
                        new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Logger.error(t, "[voicemail] Delete voicemail FAILED");
                                errorLiveData.postValue(getString(R.string.generic_error));
                            }

                            @Override
                            public void onResponse(
                                    Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    Logger.debug("[voicemail] Voicemail deleted");
                                    fetchVoicemails();
                                } else {
                                    Logger.warn(
                                            "[voicemail] Delete voicemail FAILED with code: %d",
                                            response.code());
                                    errorLiveData.postValue(
                                            getString(R.string.delete_voicemail_failed));
                                }
                            }
                        });
    }

    /**
     * Storage is read only while the list is still null. Any list held is posted at once so the
     * screen fills before the network refresh started by refreshWhenReady replaces it.
     */
    public void loadVoicemails() {
        if (this.voicemails == null) {
            this.voicemails = storage.load();
        }

        if (this.voicemails != null) {
            Logger.info("[voicemail] cached voicemails available. refreshing with cached data.");
            voicemailsLiveData.postValue(this.voicemails);
        }

        refreshWhenReady();
    }
}

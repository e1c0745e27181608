/*
 * Renders one voicemail row (caller, formatted date, new-item dot, caption text and playback
 * controls) and forwards taps and slider seeks to a VoicemailActionListener. setData binds an item
 * and must run before any click, because listenerRef, tintProviderRef and voicemail are set only
 * there. The listener and tint provider are held through weak references, so callbacks do nothing
 * once they are collected. The player calls back through PlaybackListener to move the slider and
 * swap the play/pause icon, and the playing flag decides whether the next play tap toggles or
 * starts on-device playback.
 */
package com.evrevia.olelo.voicemail.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.evrevia.olelo.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import androidx.core.content.ContextCompat;
import app.core.DateUtils2;
import app.core.DurationFormatter;
import app.core.ItemInfo;
import app.core.Logger;
import app.core.VoicemailTintProvider;

public class VoicemailView extends FrameLayout implements OleloVoicemailAudioFilePlayer.PlaybackListener {

    public MaterialButton speakerButton;
    public WeakReference<VoicemailActionListener> listenerRef;
    public WeakReference<VoicemailTintProvider> tintProviderRef;
    public ImageView dotIcon;
    public TextView captionsText;
    public Slider seekBar;
    public boolean playing;
    public ItemInfo voicemail;
    public TextView totalTimeText;
    public TextView callerText;
    public TextView timeText;
    public ProgressBar progressBar;
    public MaterialButton deleteButton;
    public MaterialButton callButton;
    public MaterialButton playButton;
    public Button dialButton;
    public TextView playTimeText;
    public View clickableArea;
    public ColorStateList defaultTint;
    public ColorStateList accentTint;

    public VoicemailView(Context context) {
        super(context);
        this.initViews();
    }

    public VoicemailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public VoicemailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    /**
     * Dial button: passes the bound item to the listener's onStop; nothing happens if the listener
     * has been collected.
     */
    private void onDialClick(View view) {
        VoicemailActionListener listener = listenerRef.get();
        if (listener != null) {
            listener.onStop(voicemail);
        }
    }

    /**
     * Updates the elapsed label on every slider change, whether programmatic or by the user. Only
     * user drags are sent as onSeek, with the value truncated to int, e.g. 12345.9 becomes 12345,
     * so a drag reaches the listener here and again from onStopTrackingTouch.
     */
    private void onSliderChanged(Slider slider, float progressValue, boolean fromUser) {
        int progress = (int) progressValue;
        this.playTimeText.setText(DurationFormatter.format(progress));
        VoicemailActionListener listener = listenerRef.get();
        if (fromUser && listener != null) {
            listener.onSeek(progress, voicemail);
        }
    }

    /**
     * Player progress sets the slider directly; Slider.setValue can throw for a value outside its
     * range, so failures are logged instead of propagating.
     */
    @Override
    public void onProgress(int progress) {
        try {
            this.seekBar.setValue(progress);
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    /**
     * The logged position is a fraction of the track, e.g. value 30 of valueTo 120 logs 0.25.
     * Errors while reading it are only logged, so the icon and flag are still reset.
     */
    @Override
    public void onPaused() {
        try {
            float currentPos = (float) this.seekBar.getValue() / this.seekBar.getValueTo();
            Logger.i("Voicemail (%s) playing paused at %f", this.voicemail.getId(), currentPos);
        } catch (Throwable t) {
            Logger.e(t);
        }

        this.playButton.setIconResource(R.drawable.ic_media_play);
        this.playing = false;
    }

    @Override
    public void onPlaybackStarted() {
        try {
            float currentPos = (float) this.seekBar.getValue() / this.seekBar.getValueTo();
            Logger.i("Voicemail (%s) playing started at progress %f", this.voicemail.getId(), currentPos);
        } catch (Throwable t) {
            Logger.e(t);
        }

        // The pause icon plus playing = true make the next play tap go to onTogglePlay.
        this.playButton.setIconResource(R.drawable.ic_media_pause);
        this.playing = true;
    }

    @Override
    public void onPlaybackStopped() {
        try {
            float maxPos = (float) this.seekBar.getValue() / this.seekBar.getValueTo();
            Logger.i("Voicemail (%s) playing ended at progress %f", this.voicemail.getId(), maxPos);
            // Rewinding to 0 also fires onSliderChanged with fromUser false, which resets the
            // elapsed label without sending a seek.
            this.seekBar.setValue(0.0F);
        } catch (Throwable t) {
            Logger.e(t);
        }

        this.playButton.setIconResource(R.drawable.ic_media_play);
        this.playing = false;
    }

    public View getClickableArea() {
        return this.clickableArea;
    }

    /**
     * Called by every constructor: inflates the row layout into this view, caches its children,
     * then wires the listeners. The first elapsed label is formatted from the slider's starting
     * value.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_voicemail, this, true);

        this.seekBar = (Slider) findViewById(R.id.seekbar);
        this.dotIcon = (ImageView) findViewById(R.id.iv_dot);
        this.callerText = (TextView) findViewById(R.id.tv_caller);
        this.timeText = (TextView) findViewById(R.id.tv_time);
        this.playTimeText = (TextView) findViewById(R.id.tv_play_time);
        this.totalTimeText = (TextView) findViewById(R.id.tv_total_time);
        this.playButton = (MaterialButton) findViewById(R.id.btn_play);
        this.callButton = (MaterialButton) findViewById(R.id.btn_call);
        this.speakerButton = (MaterialButton) findViewById(R.id.btn_speaker);
        this.deleteButton = (MaterialButton) findViewById(R.id.btn_delete);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.captionsText = (TextView) findViewById(R.id.tv_captions);
        this.clickableArea = findViewById(R.id.clickable_area);
        this.dialButton = (Button) findViewById(R.id.btn_dial_voicemail);
        this.dialButton.setOnClickListener(this::onDialClick);

        this.seekBar.addOnChangeListener(this::onSliderChanged);
        this.seekBar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
            }

            // When a drag ends, formats the final value and sends one more onSeek with it.
            @Override
            public void onStopTrackingTouch(Slider slider) {
                int progress = (int) slider.getValue();
                VoicemailView.this.playTimeText.setText(DurationFormatter.format(progress));
                VoicemailActionListener listener = (VoicemailActionListener) VoicemailView.this.listenerRef.get();
                if (listener != null) {
                    listener.onSeek(progress, VoicemailView.this.voicemail);
                }

            }
        });

        try {
            this.playTimeText.setText(DurationFormatter.format((int) this.seekBar.getValue()));
        } catch (Throwable t) {
            Logger.e(t);
        }

        this.playButton.setOnClickListener(this::onPlayClick);
        this.callButton.setOnClickListener(this::onCallClick);
        this.deleteButton.setOnClickListener(this::onDeleteClick);
        this.speakerButton.setOnClickListener(this::onSpeakerClick);
        Context context = getContext();
        // Speaker icon tints: the accent one when the provider reports the speaker on, the default
        // otherwise.
        this.defaultTint = ContextCompat.getColorStateList(context, R.color.sorenson_black_60percent);
        this.accentTint = ContextCompat.getColorStateList(context, R.color.sorenson_primary_red_default);
    }

    /**
     * Call button: passes the bound item to the listener's onStop, as the dial button does.
     */
    public final void onCallClick(View view) {
        VoicemailActionListener listener = this.listenerRef.get();
        if (null != listener) {
            listener.onStop(this.voicemail);
        }
    }

    /**
     * Delete button: passes the bound item to the listener's onPlay.
     */
    public final void onDeleteClick(View view) {
        VoicemailActionListener listener = this.listenerRef.get();
        if (null != listener) {
            listener.onPlay(this.voicemail);
        }
    }

    /**
     * While playing, a tap goes to onTogglePlay; otherwise onPlayOnDevice receives this view as
     * the PlaybackListener, so the player's callbacks update this row.
     */
    public final void onPlayClick(View view) {
        VoicemailActionListener listener = this.listenerRef.get();
        if (null != listener) {
            if (this.playing) {
                listener.onTogglePlay(this.voicemail);
            } else {
                listener.onPlayOnDevice(this.voicemail, this);
            }
        }
    }

    /**
     * Binds an item, replaces any earlier listener and provider references, and resets the row to
     * stopped at position 0. The listener is called directly below, so it must not be null.
     */
    public void setData(ItemInfo itemInfo, boolean useCaptions, int captionTextSize, VoicemailActionListener listener, VoicemailTintProvider voicemailTintProvider) {
        this.listenerRef = new WeakReference<>(listener);
        this.tintProviderRef = new WeakReference<>(voicemailTintProvider);
        this.voicemail = itemInfo;
        this.callerText.setText(this.voicemail.getCallerName());
        String dateStr;

        // The date is parsed as epoch milliseconds. Today and yesterday show the localized word
        // plus the time, older dates use the day-month-time pattern, and a value that does not
        // parse as a long is shown as its raw string.
        try {
            long date = Long.parseLong(this.voicemail.getDate());
            Calendar entryCalendar = Calendar.getInstance();
            entryCalendar.setTimeInMillis(date);
            String timeStr = (new SimpleDateFormat(this.getContext().getString(R.string.today_date_format))).format(entryCalendar.getTime());
            Resources resources = this.getContext().getResources();
            if (DateUtils2.isToday(entryCalendar)) {
                dateStr = String.format(resources.getString(R.string.call_log_detail), resources.getString(R.string.today), timeStr);
            } else if (DateUtils2.isYesterday(entryCalendar)) {
                dateStr = String.format(resources.getString(R.string.call_log_detail), resources.getString(R.string.yesterday), timeStr);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat(this.getContext().getString(R.string.day_month_time_date_format));
                dateStr = formatter.format(entryCalendar.getTime());
            }
        } catch (Exception e) {
            dateStr = this.voicemail.getDate();
        }

        this.timeText.setText(dateStr);
        this.captionsText.setText(this.voicemail.getCaption());
        this.captionsText.setTextSize(captionTextSize);
        this.dotIcon.setVisibility(this.voicemail.isNew() ? VISIBLE : GONE);
        this.playButton.setVisibility(VISIBLE);
        this.progressBar.setVisibility(INVISIBLE);
        this.updateSpeakerTint();
        long duration = this.voicemail.getDuration();
        this.totalTimeText.setText(DurationFormatter.format(duration));

        try {
            // valueFrom and value are reset before valueTo so the range runs from 0 to the
            // duration; any error is logged and binding continues.
            this.seekBar.setValueFrom(0.0F);
            this.seekBar.setValue(0.0F);
            this.seekBar.setValueTo((float) duration);
        } catch (Throwable t) {
            Logger.e(t);
        }

        this.playButton.setIconResource(R.drawable.ic_media_play);
        this.playing = false;

        // Without captions, onRelease is called before updateControls hides the controls; with
        // captions, onDownload is called after updateControls has shown either the controls or the
        // spinner.
        if (!useCaptions) {
            listener.onRelease(this.voicemail);
        }

        this.updateControls(useCaptions, this.voicemail.isDownloaded());
        if (useCaptions) {
            listener.onDownload(this.voicemail);
        }

    }

    /**
     * Speaker button: passes the item to the listener's onPause, then reads the tint provider
     * again so the icon follows the new speaker state.
     */
    public final void onSpeakerClick(View view) {
        VoicemailActionListener listener = this.listenerRef.get();
        if (null != listener) {
            listener.onPause(this.voicemail);
        }

        this.updateSpeakerTint();
    }

    /**
     * The full controls appear only when captions are on and the second flag, which setData fills
     * from isDownloaded, is true. The spinner shows only when captions are on and the item is not
     * downloaded; captions off, or a downloaded item, gives INVISIBLE.
     */
    public final void updateControls(boolean useCaptions, boolean hasId) {
        int visibility = (useCaptions && hasId) ? VISIBLE : GONE;
        this.playButton.setVisibility(visibility);
        this.callButton.setVisibility(visibility);
        this.speakerButton.setVisibility(visibility);
        this.deleteButton.setVisibility(visibility);
        this.seekBar.setVisibility(visibility);
        this.playTimeText.setVisibility(visibility);
        this.totalTimeText.setVisibility(visibility);
        this.captionsText.setVisibility(visibility);
        visibility = (!useCaptions || hasId) ? INVISIBLE : VISIBLE;
        this.progressBar.setVisibility(visibility);
        this.updateSpeakerTint();
    }

    public final void updateSpeakerTint() {
        // If the provider has been collected, the current tint is left as it is.
        VoicemailTintProvider provider = this.tintProviderRef.get();
        if (null != provider) {
            boolean playedOnDevice = provider.isSpeakerOn(this.voicemail);
            ColorStateList tint = playedOnDevice ? this.accentTint : this.defaultTint;
            this.speakerButton.setIconTint(tint);
        }
    }
}

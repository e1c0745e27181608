/*
 * Carries every argument of one render-and-share request and reacts to the captured transcript
 * bitmap. It writes the header image and rebuilds the transcript text. It then hands the bitmap to
 * page splitting, wrapped in a ShareCompletionCallback, so the saved pages lead on to image, PDF
 * and mode sharing.
 */
package app.core;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrevia.olelo.captions.CaptionHandler;

import java.util.List;

import org.linphone.core.CallLog;

public class TranscriptRenderCallback implements TranscriptSharer.ShareCallback {
    public final TranscriptSharer.ShareCallback callback;
    public final Activity activity;
    public final CallLog log;
    public final CaptionHandler captionHandler;
    public final List lines;
    public final String historyId;
    public final TranscriptSharer.ShareMode mode;

    public TranscriptRenderCallback(TranscriptSharer.ShareCallback callback, Activity activity, CallLog log, CaptionHandler captionHandler, List lines, String historyId, TranscriptSharer.ShareMode mode) {
        this.callback = callback;
        this.activity = activity;
        this.log = log;
        this.captionHandler = captionHandler;
        this.lines = lines;
        this.historyId = historyId;
        this.mode = mode;
    }

    @Override
    public void onRenderStarted() {

    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Runs on the capture worker thread, and the outer callback hears that rendering started
        // before any file is written.
        if (callback != null) {
            callback.onRenderStarted();
        }

        TranscriptSharer.createHeaderImage(activity, log);
        List priorText = captionHandler.applyAndGetCaptions(lines);
        // Building the text also fills TranscriptSharer's static from, to and subject fields,
        // which the PDF metadata reads later.
        String transcriptText = TranscriptSharer.buildShareText(activity.getResources(), priorText, log);
        String[] lines = transcriptText.split("\n");

        Logger.d("transcript lines = %s", lines.length);

        // With a null bitmap from a failed capture, nothing is split and the outer callback gets
        // no completion call.
        if (bitmap != null) {
            try {
                Logger.d("bitmap transcript rendered");
                TranscriptSharer.splitTranscriptBitmap(activity, bitmap, new ShareCompletionCallback(this));

            } catch (Exception e) {
                // A failure while splitting ends the run through the outer callback's
                // onShareComplete.
                TranscriptSharer.completeShare(callback);
            }
        }
    }

    @Override
    public void onPagesSaved() {

    }

    @Override
    public void onShareComplete() {

    }
}

/*
 * Finishes a render-and-share run once the transcript pages are on disk. It marks the call id as
 * rendered, builds the share image and the PDF from the saved pages, then shares in the mode held
 * by the wrapped render callback. Its other stages do nothing.
 */
package app.core;

import android.graphics.Bitmap;

public class ShareCompletionCallback implements TranscriptSharer.ShareCallback {

    public final TranscriptRenderCallback renderCallback;

    public ShareCompletionCallback(TranscriptRenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    @Override
    public void onRenderStarted() {

    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {

    }

    @Override
    public void onPagesSaved() {
        TranscriptSharer.saveHistoryId(renderCallback.historyId);

        TranscriptSharer.createShareImage(renderCallback.activity, renderCallback.log);
        TranscriptSharer.getPdfFile(renderCallback.activity, renderCallback.log);

        TranscriptSharer.shareByModeAgain(renderCallback.activity, renderCallback.mode, renderCallback.log, renderCallback.callback);
    }

    @Override
    public void onShareComplete() {

    }
}

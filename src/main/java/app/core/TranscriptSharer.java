/*
 * Turns a call's captions into shareable plain text, JPEG images and a PDF, and launches the
 * Android share sheet for them. The rendered path starts at renderAndShare, where needsRender
 * decides from the images folder and a stored call id whether to redraw. If so, the view is drawn
 * into a bitmap on a worker thread and split into 2000-pixel pages; those pages feed the combined
 * share image and the PDF before shareByMode sends the chosen format. Files live under
 * filesDir/images, and three SharedPreferences keys record which call id the pages, share image
 * and PDF were last built for, so repeat shares reuse them. initPrefs must run before any of those
 * keys is read or written.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.evrevia.olelo.R;
import com.evrevia.olelo.captions.CaptionAdapter;
import com.evrevia.olelo.captions.CaptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Jpeg;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import org.linphone.core.CallLog;

public class TranscriptSharer {
    /**
     * Set by initPrefs, and every save and get of the history ids dereferences it directly, so it
     * must be initialised first.
     */
    public static SharedPreferences prefs;
    /**
     * These three fields are filled as a side effect of buildTranscriptText and buildHeaderText
     * and emptied by clearShareText. createPdf reads them for the document's author, subject and
     * title.
     */
    public static String fromName = "";
    public static String toName = "";
    public static String subjectTitle = "";

    /**
     * Stages of one render-and-share run, in order: render started, bitmap captured (null on
     * failure), pages written to disk, share finished.
     */
    public interface ShareCallback {
        void onRenderStarted();
        void onBitmapReady(Bitmap bitmap);
        void onPagesSaved();
        void onShareComplete();
    }

    public enum ShareMode {
        SHARE_AS_START,
        SHARE_AS_TEXT,
        SHARE_AS_IMAGE,
        SHARE_AS_PDF;

        /**
         * Returns a fresh array in declaration order on each call.
         */
        public static ShareMode[] allModes() {
            return new ShareMode[]{
                    SHARE_AS_START, SHARE_AS_TEXT, SHARE_AS_IMAGE, SHARE_AS_PDF
            };
        }
    }

    /**
     * Text sharing skips rendering and the cached files: captions go through a new CaptionHandler
     * and straight to the share sheet.
     */
    public static void shareTranscriptText(Activity activity,
                                           List<CaptionLine> captions,
                                           CallLog log) {
        CaptionHandler captionHandler = new CaptionHandler();
        List<CaptionAdapter.CaptionItem> items = captionHandler.applyAndGetCaptions(captions);
        shareAsText(activity, items, log);
    }

    public static void shareByModeAgain(Activity activity, ShareMode shareMode, CallLog log, ShareCallback callback) {
        shareByMode(activity, shareMode, log, callback);
    }

    /**
     * SHARE_AS_TEXT matches no branch here, so for that mode this method neither shares nor
     * finishes the callback. SHARE_AS_START only finishes the callback, while image and PDF modes
     * start the share activity first and then report completion.
     */
    public static void shareByMode(Activity activity, ShareMode shareMode, CallLog log, ShareCallback callback) {
        if (shareMode == ShareMode.SHARE_AS_START) {
            Logger.d(ShareMode.SHARE_AS_START.name());
            finishCallback(callback);

        } else if (shareMode == ShareMode.SHARE_AS_IMAGE) {
            Logger.d(ShareMode.SHARE_AS_IMAGE.name());
            shareAsImage(activity, log);
            finishCallback(callback);

        } else if (shareMode == ShareMode.SHARE_AS_PDF) {
            Logger.d(ShareMode.SHARE_AS_PDF.name());
            shareAsPdf(activity, log);
            finishCallback(callback);
        }
    }

    /**
     * Entry point for image and PDF sharing of a rendered transcript. When needsRender reports
     * that the stored pages belong to another call or none exist, the view is captured
     * asynchronously and TranscriptRenderCallback continues the chain. Otherwise the files on disk
     * are shared at once on the caller's thread.
     */
    public static void renderAndShare(String callId,
                                      Activity activity,
                                      ShareMode shareMode,
                                      CallLog log,
                                      List<CaptionLine> captions,
                                      View transcriptView,
                                      int width,
                                      int height,
                                      ShareCallback callback) {

        CaptionHandler captionHandler = new CaptionHandler();

        // Makes sure filesDir/images exists before needsRender lists it and before any page is
        // written.
        getImagesDir(activity);
        if (needsRender(callId, activity)) {
            captureViewAsync(transcriptView, width, height,
                    new TranscriptRenderCallback(callback, activity, log, captionHandler, captions, callId, shareMode));
        } else {
            Logger.d("call history already rendered, sharing image");
            shareByMode(activity, shareMode, log, callback);
        }
    }

    /**
     * Probes transcript_000, transcript_001 and so on, up to one less than the number of entries
     * in the folder, so non-page files only widen the probe range. Example: a folder holding
     * transcript.jpg, imageHeader.jpg, transcript_000.jpg and transcript_001.jpg has four entries,
     * so _000 to _003 are checked and 2 is returned.
     */
    public static int countSavedPages(Activity activity) {
        int count = 0;
        File[] files = getImagesDir(activity).listFiles();
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                String idx = String.format("_%03d", i);
                String filepath = activity.getFilesDir().getAbsolutePath() + "/images/transcript" + idx + ".jpg";
                File f = new File(filepath);
                if (f.exists()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean hasFewPages(Activity activity) {
        // True for 0 to 10 saved pages.
        return countSavedPages(activity) < 11;
    }

    /**
     * Sends the whole transcript as plain text through a chooser: the header lines, then one
     * labelled paragraph per caption.
     */
    public static void shareAsText(Activity activity, List<CaptionAdapter.CaptionItem> captions, CallLog callLog) {
        String fullText = buildTranscriptText(activity.getResources(), captions, callLog);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.call_transcript));
        sendIntent.putExtra(Intent.EXTRA_TEXT, fullText);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_with)));
    }

    public static void shareAsPdf(Activity activity, CallLog callLog) {
        clearShareText();
        // Rebuilding the header fills fromName, toName and subjectTitle from this call log, so a
        // PDF created now carries this call's metadata. A cached PDF is returned by createPdf
        // unchanged.
        buildHeaderText(activity.getResources(), callLog);

        File pdfFile = createPdf(activity, callLog);
        Logger.d("toggle intent broad casted");
        String fileProvider = activity.getString(R.string.file_provider);
        // The FileProvider authority comes from a string resource and has to match the app's
        // declared provider. The read-permission flag lets the receiving app open the content URI.
        Uri uriFile = FileProvider.getUriForFile(activity, fileProvider, pdfFile);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("application/pdf");
        activity.startActivity(sendIntent);
    }

    /**
     * Deletes each entry in the images folder. A failed delete is ignored, and an exception stops
     * the loop and is only logged.
     */
    public static void clearSavedImages(Context context) {
        File directory = getImagesDir(context);
        File[] files = directory.listFiles();
        if(files!=null) {
            try {
                for (File photo : files) {
                    photo.delete();
                }
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    /**
     * Shares one combined image when getShareImage returns a file. Otherwise it sends every saved
     * transcript_NNN page in one ACTION_SEND_MULTIPLE intent.
     */
    public static void shareAsImage(Activity activity, CallLog log) {
        File shareImageFile = getShareImage(activity, log);
        if(shareImageFile == null) {
            String dirPath = activity.getFilesDir().getAbsolutePath() + "/images/";
            File directory = new File(dirPath);
            File[] files = directory.listFiles();

            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            if(files != null) {
                // Walks indexes from the folder's entry count down to 0, so page URIs are added
                // highest index first. A page whose URI cannot be made is logged and skipped.
                for (int i = files.length; i > -1; i--) {
                    try {
                        String idx = String.format("_%03d", i);
                        String filepath = activity.getFilesDir().getAbsolutePath() + "/images/transcript" + idx + ".jpg";
                        File f = new File(filepath);
                        if (f.exists()) {
                            Logger.d("adding = %s", f);
                            Uri uriFile = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider), f);
                            imageUris.add(uriFile);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("image/*");
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            activity.startActivity(sendIntent);
        } else {
            Logger.d("toggle intent broad casted");
            String fileProvider = activity.getString(R.string.file_provider);
            Uri uriFile = FileProvider.getUriForFile(activity, fileProvider, shareImageFile);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("image/*");
            activity.startActivity(sendIntent);
        }
    }

    /**
     * Builds or reuses filesDir/images/shareImage.jpg for the call. When the stored image history
     * id already equals the call id (ignoring case), nothing is redrawn, and the existing file or
     * null is returned. Otherwise the header, the full transcript and the first page must all be
     * on disk; if any is missing, the method falls back to takeScreenshot.
     */
    public static File getShareImage(Activity activity, CallLog log) {
        String filepath = activity.getFilesDir().getAbsolutePath() + "/images/shareImage.jpg";
        File shareImage = new File(filepath);

        String firstPagePath = activity.getFilesDir().getAbsolutePath() + "/images/transcript_000.jpg";
        File firstPage = new File(firstPagePath);

        if(getLastImageHistoryId().equalsIgnoreCase(log.getCallId())) {
            if(shareImage.exists()) {
                return shareImage;
            }
            return null;
        }

        String headerPath = activity.getFilesDir().getAbsolutePath() + "/images/imageHeader.jpg";
        File header = new File(headerPath);

        String transcriptPath = activity.getFilesDir().getAbsolutePath() + "/images/transcript.jpg";
        File transcript = new File(transcriptPath);

        if(header.exists() && transcript.exists() && firstPage.exists()) {
            // Deleting first means that if the write below fails, no earlier call's combined image
            // is left at this path.
            if(shareImage.exists() && shareImage.delete()) {
                Logger.d("old share image file deleted");
            }

            Bitmap headerImage = BitmapFactory.decodeFile(header.getAbsolutePath());
            Bitmap transcriptImage = BitmapFactory.decodeFile(transcript.getAbsolutePath());
            Bitmap firstPageImage = BitmapFactory.decodeFile(firstPage.getAbsolutePath());

            int width;
            int imageHeight;
            int newImageHeightNoBreak;

            // Without a decodable full transcript, the combined canvas is only 1 pixel high and is
            // not kept; only the first page with its header is produced.
            if(transcriptImage == null) {
                imageHeight = 1;
                width = Math.min(headerImage.getWidth(), firstPageImage.getWidth());
                newImageHeightNoBreak = headerImage.getHeight() + firstPageImage.getHeight() ;
            } else {
                // Both canvases take the narrower width, so a wider source is cut off on the
                // right. Example: a 1080x300 header over a 1000x4500 transcript gives a 1000x4800
                // share image. With a 1000x2000 first page, the new first page is 1000x2300.
                width = Math.min(headerImage.getWidth(), transcriptImage.getWidth());
                imageHeight = headerImage.getHeight() + transcriptImage.getHeight() ;
                newImageHeightNoBreak = headerImage.getHeight() + firstPageImage.getHeight() ;
            }

            Bitmap newShareImage = Bitmap.createBitmap(width, imageHeight, Bitmap.Config.ARGB_8888);
            Bitmap resizedFirstPage = Bitmap.createBitmap(width, newImageHeightNoBreak, Bitmap.Config.ARGB_8888);

            Canvas canvasShare = new Canvas(newShareImage);
            Canvas canvasFirstPage = new Canvas(resizedFirstPage);

            // Draw the images onto the new bitmap
            canvasShare.drawBitmap(headerImage, 0f, 0f, null);
            if(transcriptImage != null) {
                float transcriptTopRelativeToHeader = (float) headerImage.getHeight();
                canvasShare.drawBitmap(transcriptImage, 0f, transcriptTopRelativeToHeader, null);
            }

            float firstPageTopRelativeToHeader = (float) headerImage.getHeight();
            canvasFirstPage.drawBitmap(headerImage, 0f, 0f, null);
            // The first page is redrawn with the header above it and written back over
            // transcript_000.jpg, so later PDFs and multi-image shares start with the header.
            canvasFirstPage.drawBitmap(firstPageImage, 0f, firstPageTopRelativeToHeader, null);

            saveBitmapAsJpeg(shareImage, newShareImage);
            saveBitmapAsJpeg(firstPage, resizedFirstPage);

            // Recorded before the null check below, so a call whose transcript failed to decode is
            // still marked, and later calls return null without redrawing. The mark also keeps a
            // second call from drawing the header onto the first page again.
            saveLastImageHistoryId(log.getCallId());

            // Returning null sends shareAsImage to the multi-page path.
            if(transcriptImage == null) {
                if(shareImage.exists() && shareImage.delete()) {
                    Logger.d("old share image file deleted");
                }
                return null;
            }
            return shareImage;
        } else {
            return takeScreenshot(activity);
        }
    }

    /**
     * Empties the metadata fields read by createPdf.
     */
    public static void clearShareText() {
        fromName = "";
        toName = "";
        subjectTitle = "";
    }

    /**
     * Builds the header, then the date, To and From lines, then one "label: text" paragraph per
     * caption. The call log's start date is in seconds and is multiplied by 1000 for Date. As a
     * side effect it sets fromName, toName and subjectTitle, the last formatted as "from - to,
     * date". A null call log leaves out the date and address lines and leaves the fields
     * untouched.
     */
    public static String buildTranscriptText(Resources res, List<CaptionAdapter.CaptionItem> captions, CallLog callLog) {
        StringBuilder builder = new StringBuilder();

        String header = res.getString(R.string.share_as_header_title) + "\n\n";
        builder.append(header);

        if (callLog != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(res.getString(R.string.day_month_time_date_format));

            builder.append(res.getString(R.string.share_as_date));
            String date = simpleDateFormat.format(new Date(callLog.getStartDate() * 1000L));
            builder.append(date);
            builder.append("\n");

            // Display name is preferred, with the username as fallback. toName and fromName
            // receive that fallback.
            String toAddress = callLog.getToAddress().getDisplayName();
            builder.append(res.getString(R.string.share_as_to));
            if(toAddress != null) {
                builder.append(toAddress);
            } else {
                toAddress = callLog.getToAddress().getUsername();
                builder.append(toAddress);
            }
            builder.append("\n");

            String fromAddress = callLog.getFromAddress().getDisplayName();
            builder.append(res.getString(R.string.share_as_from));
            if(fromAddress != null) {
                builder.append(fromAddress);
            } else {
                fromAddress = callLog.getFromAddress().getUsername();
                builder.append(fromAddress);
            }
            builder.append("\n\n");

            try {
                fromName = fromAddress;
                toName = toAddress;
                subjectTitle = String.format("%s - %s, %s", fromAddress, toAddress, date);
            } catch (Exception e) {
                clearShareText();
            }
        }

        for (CaptionAdapter.CaptionItem entry : captions) {
            builder.append(getAuthorLabel(res, entry))
                    .append(": ")
                    .append(entry.getText())
                    .append("\n\n");
        }
        return builder.toString();
    }

    /**
     * Produces the same header, date and address lines as buildTranscriptText, with the same
     * static-field side effect, but without caption paragraphs. It is used for the header image
     * and before PDF creation.
     */
    public static String buildHeaderText(Resources res, CallLog callLog) {
        StringBuilder builder = new StringBuilder();

        String header = res.getString(R.string.share_as_header_title) + "\n\n";
        builder.append(header);

        if (callLog != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(res.getString(R.string.day_month_time_date_format));

            builder.append(res.getString(R.string.share_as_date));
            String date = simpleDateFormat.format(new Date(callLog.getStartDate() * 1000L));
            builder.append(date);
            builder.append("\n");

            String toAddress = callLog.getToAddress().getDisplayName();
            builder.append(res.getString(R.string.share_as_to));
            if(toAddress != null) {
                builder.append(toAddress);
            } else {
                toAddress = callLog.getToAddress().getUsername();
                builder.append(toAddress);
            }
            builder.append("\n");

            String fromAddress = callLog.getFromAddress().getDisplayName();
            builder.append(res.getString(R.string.share_as_from));
            if(fromAddress != null) {
                builder.append(fromAddress);
            } else {
                fromAddress = callLog.getFromAddress().getUsername();
                builder.append(fromAddress);
            }
            builder.append("\n\n");

            try {
                fromName = fromAddress;
                toName = toAddress;
                subjectTitle = String.format("%s - %s, %s", fromAddress, toAddress, date);
            } catch (Exception e) {
                clearShareText();
            }
        }
        return builder.toString();
    }

    /**
     * Draws the view's background, or white when it has none, and then the view itself into a new
     * bitmap of the given size. Any exception inside the try, including one thrown by
     * onBitmapReady itself, leads to a call to onBitmapReady(null).
     */
    public static void captureView(int width, int height, View transcriptView, ShareCallback callback) {
        try {
            Logger.d("creating bitmap transcript");
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable bg = transcriptView.getBackground();
            if (bg != null) {
                bg.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            transcriptView.draw(canvas);
            callback.onBitmapReady(bitmap);
        } catch (Exception e) {
            callback.onBitmapReady(null);
        }
    }

    /**
     * Runs the capture on a new single-thread executor. shutdown lets the queued task finish and
     * then ends the thread, so the callback chain continues on that worker thread, not on the
     * caller's.
     */
    public static void captureViewAsync(View transcriptView, int width, int height, ShareCallback callback) {
        ExecutorService service = Executors.newFixedThreadPool(1);
        service.execute(() -> captureView(width, height, transcriptView, callback));
        service.shutdown();
    }

    /**
     * Draws the header text onto a white bitmap and saves it as filesDir/images/imageHeader.jpg,
     * which getShareImage stacks above the transcript.
     */
    public static void createHeaderImageFile(Activity activity, CallLog callLog) {

        float resScaler = activity.getResources().getDisplayMetrics().density;

        String headerText = buildHeaderText(activity.getResources(), callLog);

        Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setTextSize((int) (16 * resScaler));
        headerPaint.setColor(Color.BLACK);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = -headerPaint.ascent();
        // Width and single-line height are measured on the whole header string at the 16-unit
        // scaled size, treating the multi-line text as one run.
        int width = (int) (headerPaint.measureText(headerText) + 0f);
        int height = (int) (baseline + headerPaint.descent() + 0f);

        // When the bitmap is wider than tall, its height becomes a quarter of the width. Example:
        // a 1200-pixel measure gives a 1200x300 bitmap.
        if(width > height) {
            height = width / 4;
        }

        Bitmap headerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas headerCanvas = new Canvas(headerBitmap);
        headerCanvas.drawColor(Color.WHITE);

        // Lines start 100 pixels down and 40 in, and the first line is drawn larger and bold. Each
        // line advances y by the current font's descent minus ascent, and anything past the
        // bitmap's edge is clipped by the canvas.
        float y = 100f;
        String[] lines = headerText.split("\n");
        int i = 0;
        for(String line : lines) {
            if(i == 0) {
                headerPaint.setTextSize((int) (18 * resScaler));
                headerPaint.setFakeBoldText(true);
            } else {
                headerPaint.setTextSize((int) (16 * resScaler));
                headerPaint.setFakeBoldText(false);
            }
            headerCanvas.drawText(line, 40f, y, headerPaint);
            y += headerPaint.descent() - headerPaint.ascent();
            i++;
        }

        String filepath = activity.getFilesDir().getAbsolutePath() + "/images/imageHeader.jpg";
        File file = new File(filepath);
        saveBitmapAsJpeg(file, headerBitmap);
    }

    public static void createHeaderImage(Activity activity, CallLog callLog) {
        createHeaderImageFile(activity, callLog);
    }

    /**
     * Cuts the bitmap into horizontal slices of pageHeight rows and saves them as
     * transcript_000.jpg, transcript_001.jpg and so on, then calls onPagesSaved on this worker
     * thread. Because pages is height / pageHeight, the loop runs once more to cover the
     * remainder. Example with pageHeight 2000: height 4500 gives slices of 2000, 2000 and 500
     * rows, while height 4000 stops at i = 2.
     */
    public static void saveTranscriptPages(int pages, int height, int pageHeight, Bitmap bitmap, int width, Context context, ShareCallback callback) {
        for (int i = 0; i < pages+1; i++) {
            int yOffset = i * pageHeight;
            // an exact multiple of the page height leaves no rows for a last page
            if (height - yOffset <= 0) {
                break;
            }
            Bitmap pageBitmap = Bitmap.createBitmap(bitmap, 0, yOffset, width,
                    Math.min(height - yOffset, pageHeight));
            String idx = String.format("_%03d", i);
            String filepath = context.getFilesDir().getAbsolutePath() + "/images/transcript" + idx + ".jpg";
            File file = new File(filepath);
            saveBitmapAsJpeg(file, pageBitmap);
        }
        callback.onPagesSaved();
    }

    /**
     * A null callback is allowed and simply gets no notification.
     */
    public static void finishCallback(ShareCallback callback) {
        if (callback != null) {
            callback.onShareComplete();
        }
    }

    /**
     * Writes at JPEG quality 100 and overwrites any existing file. Failures are logged and
     * swallowed, so callers cannot tell that a file was not written.
     */
    public static void saveBitmapAsJpeg(File file, Bitmap bitmap) {
        Logger.d("%s bytes, %s", bitmap.getAllocationByteCount(), file.getAbsoluteFile());
        try {
            FileOutputStream outputStream =
                    new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * Saves a full-size copy as transcript.jpg on the current thread, which getShareImage and
     * takeScreenshot read later. It then writes the 2000-row pages on another single-thread
     * executor.
     */
    public static void splitBitmap(Context context, Bitmap bitmap, ShareCallback callback) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int PAGE_HEIGHT = 2000;
        int pages = height / PAGE_HEIGHT;
        Bitmap firstPage = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        String firstPath = context.getFilesDir().getAbsolutePath() + "/images/transcript.jpg";
        File firstFile = new File(firstPath);
        saveBitmapAsJpeg(firstFile, firstPage);
        ExecutorService service = Executors.newFixedThreadPool(1);
        service.execute(() -> saveTranscriptPages(pages, height, PAGE_HEIGHT, bitmap, width, context, callback));
        service.shutdown();
    }

    public static File getPdfFile(Context context, CallLog callLog) {
        return createPdf(context, callLog);
    }

    /**
     * The raw list goes straight to buildTranscriptText, which iterates it as CaptionItem entries.
     */
    public static String buildShareText(Resources resources, List captionItems, CallLog callLog) {
        return buildTranscriptText(resources, captionItems, callLog);
    }

    public static void completeShare(ShareCallback callback) {
        finishCallback(callback);
    }

    public static void splitTranscriptBitmap(Context context, Bitmap bitmap, ShareCallback callback) {
        splitBitmap(context, bitmap, callback);
    }

    /**
     * Marks the pages on disk as belonging to this call id, so needsRender reuses them next time.
     */
    public static void saveHistoryId(String id) {
        saveLastHistoryId(id);
    }

    /**
     * Deletes all images and empties the three history ids, so the next share of any call renders
     * again and rebuilds the share image and the PDF.
     */
    public static void resetShareState(Context context) {
        initPrefs(context);
        clearSavedImages(context);
        saveLastHistoryId("");
        saveLastImageHistoryId("");
        saveLastPdfHistoryId("");
    }

    public static File createShareImage(Activity activity, CallLog log) {
        return getShareImage(activity, log);
    }

    /**
     * Decides whether the view must be captured again. An empty images folder, a stored page id
     * that differs from callId (ignoring case), or an exception all mean yes, and the folder is
     * cleared in the first two cases. A matching id means the existing files are reused. A null
     * listing is not treated as empty and goes on to the id comparison.
     */
    public static boolean needsRender(String callId, Activity activity) {
        initPrefs(activity);
        File directory = getImagesDir(activity);
        Logger.d("directory = %s", directory);

        try {
            File[] files = directory.listFiles();
            if (files != null && files.length < 1) {
                clearSavedImages(activity);
                saveLastHistoryId("");
                return true;
            } else {
                String id = getLastHistoryId();
                if(!id.equalsIgnoreCase(callId)) {
                    clearSavedImages(activity);
                    // The stored id is left as it is here and is replaced only once the new pages
                    // are saved.
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.w(e);
            saveLastHistoryId("");
            return true;
        }
    }

    /**
     * States 5 and 8 take a fixed author label whatever the source. Otherwise source 0 maps to the
     * "you" label, 1 to "them", and any other value to the third-party label.
     */
    public static String getAuthorLabel(Resources resources, CaptionAdapter.CaptionItem entry) {
        String sourceStr;

        if (entry.getState() == 5
                || entry.getState() == 8) {
            sourceStr = resources.getString(R.string.transcript_author_olelo);
        } else {
            int source = entry.getSource();
            if (source == 0) {
                sourceStr = resources.getString(R.string.transcript_author_you);
            } else if (source == 1) {
                sourceStr = resources.getString(R.string.transcript_author_them);
            } else {
                sourceStr = resources.getString(R.string.transcript_author_third_party);
            }
        }
        return sourceStr;
    }

    /**
     * Creates the folder and its parents if it does not exist; a failed mkdirs is not reported.
     */
    public static File getImagesDir(Context context) {
        String dir = context.getFilesDir().getAbsolutePath() + "/images/";
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    public static void initPrefs(Context context) {
        // Only the first context passed is used, and later calls keep the existing instance.
        if(prefs == null) prefs = context.getSharedPreferences("share_feature", Context.MODE_PRIVATE);
    }

    public static void saveLastHistoryId(String id) {
        // apply writes to disk asynchronously, but the new value is visible to the getters right
        // away.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_history_id", id);
        editor.apply();
    }

    public static void saveLastImageHistoryId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_image_history_id", id);
        editor.apply();
    }

    public static void saveLastPdfHistoryId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_pdf_history_id", id);
        editor.apply();
    }

    public static String getLastHistoryId() {
        return prefs.getString("last_history_id", "");
    }

    public static String getLastImageHistoryId() {
        return prefs.getString("last_image_history_id", "");
    }

    public static String getLastPdfHistoryId() {
        return prefs.getString("last_pdf_history_id", "");
    }

    /**
     * Returns transcript.jpg if it exists. Otherwise it captures the activity's current root view
     * through its drawing cache and saves it under that same name. The file is returned even when
     * the capture fails, so it may not exist.
     */
    public static File takeScreenshot(Activity activity) {
        String filepath = activity.getFilesDir().getAbsolutePath() + "/images/transcript.jpg";
        File transcriptFile = new File(filepath);
        if(transcriptFile.exists()) return transcriptFile;

        Logger.d("Get app screenshot if scrolled screenshot is not available");
        String dirPath = activity.getFilesDir().getAbsolutePath() + "/images/transcript.jpg";
        File photo = new File(dirPath);
        Bitmap soFarBitmap;
        try {
            if(photo.exists() && photo.delete()) {
                Logger.d("old screenshot deleted");
            }
            if(!photo.exists()) {
                File parent = photo.getParentFile();
                if(parent != null && parent.mkdirs()) {
                    if(photo.createNewFile()) {
                        Logger.d("screenshot created");
                    }
                }
            }
            View v = activity.getWindow().getDecorView().getRootView();
            v.setDrawingCacheEnabled(true);
            soFarBitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            saveBitmapAsJpeg(photo, soFarBitmap);
            return photo;
        } catch (Exception e) {
            Logger.e(e);
        }
        return photo;
    }

    /**
     * Builds the transcript PDF in filesDir, or returns the existing file when the stored PDF id
     * matches the call id. Each transcript_NNN page, probed from _000 up to one less than the
     * folder's entry count, is decoded and re-encoded as JPEG bytes, then added in index order.
     * Author, subject and title come from the static fields when they are non-empty.
     */
    public static File createPdf(Context context, CallLog callLog) {
        String filepath2 = context.getFilesDir().getAbsolutePath() + "/OleloCallTranscript.pdf";
        File file = new File(filepath2);
        if(getLastPdfHistoryId().equalsIgnoreCase(callLog.getCallId())) {
            if (file.exists()) {
                return file;
            }
        }

        try {
            if (file.exists() && file.delete()) {
                Logger.d("old pdf file deleted");
            }
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) {
                    if (parent.mkdirs()) {
                        if(file.createNewFile()) {
                            Logger.d("pdf file created");
                        }
                    }
                }
            }

            Document document = new Document();

            PdfWriter.getInstance(document, Files.newOutputStream(Paths.get(filepath2)));

            document.open();
            document.addCreationDate();

            if(!TextUtils.isEmpty(fromName)) document.addAuthor(fromName);
            if(!TextUtils.isEmpty(subjectTitle)) {
                document.addSubject(subjectTitle);
                document.addTitle(subjectTitle);
            }

            String dirPath2 = context.getFilesDir().getAbsolutePath() + "/images/";
            File directory2 = new File(dirPath2);
            File[] files2 = directory2.listFiles();

            if(files2 != null) {
                // A page that fails to decode or add is logged and skipped, and the rest of the
                // document is still written.
                for (int i = 0; i < files2.length; i++) {
                    try {
                        String idx = String.format("_%03d", i);
                        String filepath = context.getFilesDir().getAbsolutePath() + "/images/transcript" + idx + ".jpg";
                        File f = new File(filepath);
                        if (f.exists()) {
                            Logger.d("adding to pdf = %s", f);
                            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                            byte[] byteArray = stream.toByteArray();
                            Image image = new Jpeg(byteArray);

                            // Scaling keeps the aspect ratio within 90% of an A4 page. Example: a
                            // 1000x2000 page must fit about 536x758 points; height limits it,
                            // giving roughly 379x758.
                            image.scaleToFit(PageSize.A4.getWidth() * 0.9f, PageSize.A4.getHeight() * 0.9f);
                            image.setAlignment(1);
                            document.add(image);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            document.close();
            // The PDF id is saved only after close succeeds. On any earlier failure the id stays
            // unchanged, but the file is still returned.
            saveLastPdfHistoryId(callLog.getCallId());
            Logger.d("pdf file for sharing created");
        } catch (Exception e) {
            Logger.e(e);
        }
        return file;
    }
}

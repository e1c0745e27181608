/*
 * Draws each bitmap at the top-left of its own PDF page sized to it, numbered from 1, writes the
 * PDF to transcript.pdf in ShareUtils.sharedDir and returns the content URI from
 * ShareUtils.uriFor. Each call overwrites that same file.
 */
package app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.net.Uri
import java.io.File

/** Writes transcript images into a PDF, one page per image at the image's size. */
object PdfGenerator {
    fun createPdf(context: Context, bitmaps: List<Bitmap>): Uri? {
        // An empty list writes no file.
        if (bitmaps.isEmpty()) return null
        val document = PdfDocument()
        try {
            bitmaps.forEachIndexed { index, bitmap ->
                val page = document.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, index + 1).create())
                page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                document.finishPage(page)
            }
            val file = File(ShareUtils.sharedDir(context), "transcript.pdf")
            file.outputStream().use { document.writeTo(it) }
            return ShareUtils.uriFor(context, file)
        } finally {
            document.close()
        }
    }
}

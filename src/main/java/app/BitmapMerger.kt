package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

/** Stacks images top to bottom into one, as wide as the widest, on a white background. */
object BitmapMerger {
    fun merge(bitmaps: List<Bitmap>): Bitmap {
        val width = bitmaps.maxOfOrNull { it.width }?.coerceAtLeast(1) ?: 1
        val height = bitmaps.sumOf { it.height }.coerceAtLeast(1)
        val merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(merged)
        canvas.drawColor(Color.WHITE)
        var top = 0f
        bitmaps.forEach {
            canvas.drawBitmap(it, 0f, top, null)
            top += it.height
        }
        return merged
    }
}

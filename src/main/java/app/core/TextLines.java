/*
 * Finds the bounds of the line around an offset in a character sequence, splitting only on '\n',
 * and packs the start and end into a text range.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class TextLines {
   /**
    * Returns the index of the first newline at or after offset, or the length if there is none.
    */
   public static final int lineEnd(CharSequence text, int offset) {
      Intrinsics.checkNotNullParameter(text, "<this>");
      int length = text.length();

      // An offset that sits on a newline returns that same offset.
      for(int index = offset; index < length; ++index) {
         if (text.charAt(index) == '\n') {
            return index;
         }
      }

      return text.length();
   }

   public static final int lineStart(CharSequence text, int offset) {
      Intrinsics.checkNotNullParameter(text, "<this>");
      int lowerBound = 0;

      // Scans backward, checking the character before index, so a newline just before offset makes
      // offset itself the start. For example, "ab\ncd" with offset 4 returns 3.
      for(int index = offset; lowerBound < index; --index) {
         if (text.charAt(index - 1) == '\n') {
            return index;
         }
      }

      return 0;
   }

   public static final long lineRange(CharSequence text, int offset) {
      Intrinsics.checkNotNullParameter(text, "<this>");
      // For example, "ab\ncd" with offset 4 gives start 3 and end 5: the whole second line,
      // without its newline.
      return androidx.compose.ui.text.TextRangeKt.TextRange(lineStart(text, offset), lineEnd(text, offset));
   }
}

/*
 * Callbacks for a view being attached, detached or laid out, for a window token becoming
 * available, and for extracted text changes.
 */
package app.core;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.ExtractedText;

public interface InputViewCallbacks {
  void onViewAttached(View view);

  void onViewDetached(View view);

  void onViewLayoutChanged(
      View view, int left, int top, int right, int bottom);

  void onWindowTokenAvailable(IBinder windowToken);

  void onExtractedTextChanged(
      View view, int token, ExtractedText text);
}

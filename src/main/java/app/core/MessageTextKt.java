/*
 * Turns an ErrorMessage into display strings, choosing by which of three message kinds it is:
 * resolveText gives the main line and resolveSubtitle the optional second line, either reading
 * string resources through the given Context or returning literal text.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import kotlin.NoWhenBranchMatchedException;

public final class MessageTextKt {


    public static final String resolveText(ErrorMessage resourceMessage, Context context) {
        Intrinsics.checkNotNullParameter(resourceMessage, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        if (resourceMessage instanceof ErrorMessage.ResourceMessage) {
            return context.getString(((ErrorMessage.ResourceMessage) resourceMessage).getResId());
        }
        if (resourceMessage instanceof ErrorMessage.TextMessage) {
            return ((ErrorMessage.TextMessage) resourceMessage).getText();
        }
        // A message with a subtitle still supplies its title resource as the main text; the
        // subtitle comes only from resolveSubtitle.
        if (resourceMessage instanceof ErrorMessage.ResourceSubtitleMessage) {
            return context.getString(((ErrorMessage.ResourceSubtitleMessage) resourceMessage).getTitleResId());
        }
        // Reached for any ErrorMessage kind other than the three tested above.
        throw new NoWhenBranchMatchedException();
    }

    public static final String resolveSubtitle(ErrorMessage subtitleMessage, Context context) {
        Intrinsics.checkNotNullParameter(subtitleMessage, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        // Only ResourceSubtitleMessage carries a second line, so the other two kinds yield null
        // and callers must handle a missing subtitle.
        if (subtitleMessage instanceof ErrorMessage.ResourceMessage)
            return null;
        if (subtitleMessage instanceof ErrorMessage.TextMessage)
            return null;
        if (subtitleMessage instanceof ErrorMessage.ResourceSubtitleMessage)
            return context.getString(((ErrorMessage.ResourceSubtitleMessage) subtitleMessage).getSubtitleResId());
        throw new NoWhenBranchMatchedException();
    }
}

/*
 * Stores a ViewModelStoreOwner in a view tag under the AndroidX view-tree key, and finds the
 * nearest one above a view.
 */
package app.core;

import android.view.View;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;

public final class ViewModelStoreBridge {

    public static final void setViewModelStoreOwner(View view, ViewModelStoreOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(R.id.view_tree_view_model_store_owner, owner);
    }

    public static final ViewModelStoreOwner findViewModelStoreOwner(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // The view itself is checked first, then each View parent in turn. The walk stops when
        // ParentViewFinder returns null, and the first owner found in a tag is returned, or null
        // if none is found.
        return SequencesKt.firstOrNull(SequencesKt.mapNotNull(SequencesKt.generateSequence(view, ParentViewFinder.INSTANCE), ViewModelStoreOwnerFinder.INSTANCE));
    }
}

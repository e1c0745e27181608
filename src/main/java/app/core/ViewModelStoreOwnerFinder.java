/*
 * Reads a view's tag under the AndroidX view-tree owner key and returns it only when it is a
 * ViewModelStoreOwner. Any other value, or no tag at all, gives null, which mapNotNull in
 * ViewModelStoreBridge drops so the search moves on to the parent.
 */
package app.core;

import android.view.View;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreOwnerFinder extends Lambda<ViewModelStoreOwner> implements Function1<View, ViewModelStoreOwner> {

    public static final ViewModelStoreOwnerFinder INSTANCE = new ViewModelStoreOwnerFinder();

    public ViewModelStoreOwnerFinder() {
        super(1);
    }

    @Override
    public final ViewModelStoreOwner invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        Object tag = view.getTag(R.id.view_tree_view_model_store_owner);
        return tag instanceof ViewModelStoreOwner ? (ViewModelStoreOwner) tag : null;
    }
}

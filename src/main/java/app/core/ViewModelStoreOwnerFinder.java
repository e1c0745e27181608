package app.core;

import android.view.View;

public final class ViewModelStoreOwnerFinder extends LambdaBase<ViewModelStoreOwner> implements Function1<View, ViewModelStoreOwner> {

    public static final ViewModelStoreOwnerFinder INSTANCE = new ViewModelStoreOwnerFinder();

    public ViewModelStoreOwnerFinder() {
        super(1);
    }

    @Override
    public final ViewModelStoreOwner invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // A missing tag, or one of another type, gives null, so the search moves on to the next
        // ancestor.
        Object tag = view.getTag(R.id.view_tree_view_model_store_owner);
        return tag instanceof ViewModelStoreOwner ? (ViewModelStoreOwner) tag : null;
    }
}

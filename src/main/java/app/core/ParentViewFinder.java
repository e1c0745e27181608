package app.core;

import android.view.View;
import android.view.ViewParent;

public final class ParentViewFinder extends LambdaBase<View> implements Function1<View, View> {

    public static final ParentViewFinder INSTANCE = new ParentViewFinder();

    public ParentViewFinder() {
        super(1);
    }

    @Override
    public final View invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // At the root the parent is a ViewParent that is not a View, so null ends the walk.
        ViewParent parent = view.getParent();
        return parent instanceof View ? (View) parent : null;
    }
}

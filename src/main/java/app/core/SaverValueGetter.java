/*
 * Stateless singleton function used as the save half of DrawerState's saver. Given a DrawerState,
 * it returns only its current DrawerValue and ignores the SaverScope. super(2) records its
 * two-argument arity.
 */
package app.core;

public final class SaverValueGetter extends LambdaBase<DrawerValue> implements SuspendPredicate<SaverScope, DrawerState, DrawerValue> {
    public static final SaverValueGetter INSTANCE = new SaverValueGetter();

    public SaverValueGetter() {
        super(2);
    }

    @Override
    public final DrawerValue invoke(SaverScope Saver, DrawerState it) {
        Intrinsics.checkNotNullParameter(Saver, "$this$Saver");
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getCurrentValue();
    }
}

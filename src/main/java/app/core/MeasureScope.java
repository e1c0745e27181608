package app.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import app.core.fo0;
import app.core.wz3;

/**
 * Layout callbacks. getItemSize returns a boxed Integer, so a caller may receive null.
 */
public interface MeasureScope {
    fo0 getDensity();

    Integer getItemSize(int i);

    int getMaxHeight();

    int getRowCount();

    int getScrollOffset();

    float getItemSpacing(int i, int i2);

    int getVisibleCount();

    void placeItem(wz3 scope, int i, int i2);

    int getColumnCount();

    Object suspendLayout(Function2<? super wz3, ? super Continuation<? super Unit>, ? extends Object> block, Continuation<? super Unit> continuation);
}

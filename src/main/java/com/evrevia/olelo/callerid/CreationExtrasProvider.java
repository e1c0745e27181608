/*
 * Supplies creation extras for a lazily created view model: a non-null producer's non-null result
 * is used as is, otherwise the activity's default creation extras. CallerIdActivity passes a null
 * producer, so there the default is always returned.
 */
package com.evrevia.olelo.callerid;

import androidx.activity.ComponentActivity;

import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Supplies the creation extras of the given producer, falling back to the activity's default
 * view model creation extras.
 * */
public final class CreationExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {
    public final Function0 extrasProducer;
    public final ComponentActivity activity;


    public CreationExtrasProvider(Function0 $extrasProducer, ComponentActivity $activity) {
        super(0);
        extrasProducer = $extrasProducer;
        activity = $activity;
    }


    @Override
    public final CreationExtras invoke() {
        Function0 producer = this.extrasProducer;
        CreationExtras extras;
        if (producer != null) {
            extras = (CreationExtras) producer.invoke();
            // A producer that returns null also falls through to the default.
            if (extras != null) {
                return extras;
            }
        }
        extras = activity.getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullExpressionValue(extras, "this.defaultViewModelCreationExtras");
        return extras;
    }
}

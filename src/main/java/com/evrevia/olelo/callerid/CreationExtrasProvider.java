package com.evrevia.olelo.callerid;

import androidx.activity.ComponentActivity;

import app.core.ce0;
import app.core.rz1;
import app.core.zc1;
import app.core.zt1;

/**
 * Supplies the creation extras of the given producer, falling back to the activity's default
 * view model creation extras.
 * */
public final class CreationExtrasProvider extends rz1<ce0> implements zc1<ce0> {
    public final zc1 extrasProducer;
    public final ComponentActivity activity;


    public CreationExtrasProvider(zc1 $extrasProducer, ComponentActivity $activity) {
        super(0);
        extrasProducer = $extrasProducer;
        activity = $activity;
    }


    /**
     * The producer's extras win only when a producer exists and returns non-null. Otherwise the
     * activity defaults are used, which is always the case in CallerIdActivity, since it passes
     * null.
     */
    @Override
    public final ce0 invoke() {
        zc1 producer = this.extrasProducer;
        ce0 extras;
        if (producer != null) {
            extras = (ce0) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }
        extras = activity.getDefaultViewModelCreationExtras();
        zt1.f(extras, "this.defaultViewModelCreationExtras");
        return extras;
    }
}

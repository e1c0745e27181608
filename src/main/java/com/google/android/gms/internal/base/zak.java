/*
 * LruCache of Drawables keyed by any object, created with a maximum size of 10.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import app.core.LruCache;

public final class zak extends LruCache<Object, Drawable> {
    public zak() {
        super(10);
    }
}

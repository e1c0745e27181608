/*
 * Builds an OleloLocationViewModel by passing the given context, API provider and login manager
 * straight to its constructor.
 */
package com.evrevia.olelo.location;

import android.content.Context;

import com.evrevia.olelo.LoginManager;

import app.core.ApiServiceProvider;
import app.core.InstanceFactory;

public final class OleloLocationViewModelFactory implements InstanceFactory {
    public static OleloLocationViewModel create(Context context, ApiServiceProvider coreComponent, LoginManager sipAccount) {
        return new OleloLocationViewModel(context, coreComponent, sipAccount);
    }
}

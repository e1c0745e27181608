/*
 * Builds push registration payloads from a registration id, an optional instance id and details
 * read from the device. The provider type comes from PushProvider.getProvider using the
 * application context, falling back to the Firebase type when that lookup returns null.
 */
package com.evrevia.olelo.api.model;

import android.content.Context;

import java.util.Locale;

import javax.inject.Inject;

import dagger.hilt.android.qualifiers.ApplicationContext;

import app.core.PushProvider;

public final class OleloPushRegistrationFactory {

    /**
     * The injected application context, used only to look up the push provider.
     */
    private final Context context;

    @Inject
    public OleloPushRegistrationFactory(@ApplicationContext Context context) {
        this.context = context;
    }

    public final OleloPushRegistration create(String registrationId, String instanceId) {
        int registrationType = PushProvider.FIREBASE.getRegistrationType(); // default to firebase
        PushProvider provider = PushProvider.getProvider(context);

        if (provider != null) {
            registrationType = provider.getRegistrationType();
        }

        OleloPushRegistration oprDto = new OleloPushRegistration();
        oprDto.RegistrationId = registrationId;
        oprDto.InstanceId = instanceId;
        oprDto.RegistrationType = registrationType;
        oprDto.Hardware = android.os.Build.HARDWARE;
        oprDto.Board = android.os.Build.BOARD;
        oprDto.Model = android.os.Build.MODEL;
        oprDto.Manufacturer = android.os.Build.MANUFACTURER;
        oprDto.BuildVersion = android.os.Build.VERSION.RELEASE;
        oprDto.BuildSDK = android.os.Build.VERSION.SDK_INT;
        // Memory and display size are sent as zero instead of being measured.
        oprDto.TotalMemory = 0;
        oprDto.DisplayHeight = 0;
        oprDto.DisplayWidth = 0;
        // Sends the country code of the default locale, such as "US", not its language.
        oprDto.Locale = Locale.getDefault().getCountry();
        // The app version is a fixed string, not read from package info.
        oprDto.AppVersion = "5.8.2311";

        return oprDto;
    }

    public final OleloPushRegistration create(String registrationId) {

        // Leaves the instance id null.
        return create(registrationId, null);
    }
}

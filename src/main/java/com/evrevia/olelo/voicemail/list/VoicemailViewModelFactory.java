/*
 * Builds a new VoicemailViewModel on each call by passing the five dependencies straight to its
 * constructor, the same ones Hilt supplies through the injected constructor.
 */
package com.evrevia.olelo.voicemail.list;

import android.content.Context;

import app.core.ApiProvider;
import app.core.AudioRouteHelper;
import app.core.ConnectivityChecker;
import app.core.ModelFactory;
import app.core.VoicemailStorage;

public final class VoicemailViewModelFactory implements ModelFactory {
  public static VoicemailViewModel create(Context context, ApiProvider apiProvider, VoicemailStorage storage, AudioRouteHelper audioPlayer, ConnectivityChecker connectivity) {
    return new VoicemailViewModel(context, apiProvider, storage, audioPlayer, connectivity);
  }
}

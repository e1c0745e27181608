/*
 * Hilt bindings of the system services the in-call classes use.
 */
package com.evrevia.olelo.incall

import android.content.Context
import android.media.AudioManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Installed in the singleton component, so any injected class in the app can ask for an
 * AudioManager.
 */
@Module
@InstallIn(SingletonComponent::class)
object InCallModule {
    /**
     * No scope annotation, so each injection calls getSystemService again.
     */
    @Provides
    fun audioManager(@ApplicationContext context: Context): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}

package app.core;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

/**
 * What the older screens take from the graph that no constructor of theirs declares: the older
 * caption and call-rating database.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class OlderUiModule {
    private OlderUiModule() {
    }

    @Provides
    @Singleton
    public static CaptionDatabase captionDatabase(@ApplicationContext Context context) {
        return new CaptionDatabase(context);
    }
}

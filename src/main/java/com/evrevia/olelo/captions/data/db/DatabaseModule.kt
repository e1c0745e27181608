/*
 * Hilt bindings of the app's Room database: one CaptionCallDatabase for the process and its DAOs.
 */
package com.evrevia.olelo.captions.data.db

import android.content.Context
import com.evrevia.olelo.block.BlockedNumberDao
import com.evrevia.olelo.callhistory.data.db.CallLogDao
import com.evrevia.olelo.contacts.data.db.ContactDao
import com.evrevia.olelo.spam.SpamIndicatorOverrideDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Installed in SingletonComponent, so these bindings are available across the whole app.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Scoped as a singleton, so every DAO below comes from the same database instance.
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): CaptionCallDatabase =
        CaptionCallDatabase.buildDatabase(context)

    /**
     * The DAO providers are unscoped: each injection asks the shared database for its DAO again.
     */
    @Provides
    fun provideCallLogDao(database: CaptionCallDatabase): CallLogDao = database.getCallLogDao()

    @Provides
    fun provideCallCaptionDao(database: CaptionCallDatabase): CallCaptionDao = database.getCallCaptionDao()

    @Provides
    fun provideBlockedNumberDao(database: CaptionCallDatabase): BlockedNumberDao = database.getBlockedNumberDao()

    @Provides
    fun provideSpamIndicatorOverrideDao(database: CaptionCallDatabase): SpamIndicatorOverrideDao =
        database.getSpamIndicatorOverrideDao()

    /**
     * Like the other DAO providers, this only forwards to the database's getter.
     */
    @Provides
    fun provideContactDao(database: CaptionCallDatabase): ContactDao = database.getContactDao()
}

/*
 * The status checks the AppStatusCenter watches.
 */
package com.evrevia.olelo.appstatus.checks

import common.StatusCheck
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

/**
 * Contributes to the Set<StatusCheck> injected from the singleton component.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppStatusModule {
    @Binds
    @IntoSet
    abstract fun connectionInProgress(check: ConnectionInProgressStatusCheck): StatusCheck
}

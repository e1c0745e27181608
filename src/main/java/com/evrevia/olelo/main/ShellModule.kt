/*
 * Bindings of the signed-in shell: the in-memory stores the logout wipe clears. Each store that
 * holds session state adds itself to the set.
 */
package com.evrevia.olelo.main

import common.Clearable
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.Multibinds

@Module
@InstallIn(SingletonComponent::class)
abstract class ShellModule {
    @Multibinds
    abstract fun clearables(): Set<Clearable>
}

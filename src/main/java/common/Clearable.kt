package common

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.Multibinds

/**
 * A holder of in-memory state that the logout wipe resets (LogoutManager calls clear on every
 * registered one). Holders with nothing to reset keep the empty default.
 */
interface Clearable {
    fun clear() {}
}

/** Declares the set of registered holders; each holder adds itself with an @IntoSet binding. */
@Module
@InstallIn(SingletonComponent::class)
abstract class ClearableModule {
    @Multibinds
    abstract fun clearables(): Set<@JvmSuppressWildcards Clearable>
}

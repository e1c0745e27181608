/*
 * Hilt's entry point through which the checked-in Hilt_OleloConnectionService has the telecom
 * connection service's fields injected.
 */
package app.core

import com.evrevia.olelo.telecom.service.OleloConnectionService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ServiceComponent

@EntryPoint
@InstallIn(ServiceComponent::class)
interface ServiceInjector {
    fun inject(service: OleloConnectionService)
}

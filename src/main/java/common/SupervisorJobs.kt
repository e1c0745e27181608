package common

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

/**
 * Supervisor jobs for the services' coroutine scopes, so one failed child does not cancel the
 * others. SupervisorJobs(), create() and createScope() each give a new job.
 */
object SupervisorJobs {
    operator fun invoke(): CompletableJob = SupervisorJob()

    fun create(): CompletableJob = SupervisorJob()

    fun createScope(): CompletableJob = SupervisorJob()
}

package com.evrevia.olelo.lifecycle

import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.evrevia.olelo.OleloApplication
import com.google.common.util.concurrent.Futures
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers

/**
 * Does WorkManager's part for one worker: the application's worker factory creates the worker by
 * its class name, and the worker runs to its result.
 */
fun OleloApplication.runWorker(workerClassName: String, input: Data = Data.EMPTY): ListenableWorker.Result {
    val configuration: Configuration = workManagerConfiguration
    val executor = Executors.newSingleThreadExecutor()
    val parameters = WorkerParameters(
        UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
        Dispatchers.Default, WorkManagerTaskExecutor(executor), configuration.workerFactory,
        { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
    )
    val worker = checkNotNull(configuration.workerFactory.createWorker(this, workerClassName, parameters)) { "no worker for $workerClassName" }
    return worker.startWork().get()
}

/** Does the scheduler's part for the work the app enqueued under [uniqueName]: its worker runs with its input, and its state is stored. */
fun OleloApplication.runEnqueued(uniqueName: String): ListenableWorker.Result {
    val workManager = WorkManagerImpl.getInstance(this)
    val id = workManager.getWorkInfosForUniqueWork(uniqueName).get().single().id
    val spec = CompletableFuture.supplyAsync { workManager.workDatabase.workSpecDao().getWorkSpec(id.toString())!! }.get()
    val result = runWorker(spec.workerClassName, spec.input)
    val state = if (result is ListenableWorker.Result.Success) WorkInfo.State.SUCCEEDED else WorkInfo.State.FAILED
    CompletableFuture.runAsync { workManager.workDatabase.workSpecDao().setState(state, id.toString()) }.get()
    return result
}

/*
 * Background job that first runs the account-contacts job and then loads contacts into
 * ContactsStore, reporting success or failure to WorkManager.
 */
package com.evrevia.olelo.contacts.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.evrevia.olelo.contacts.data.db.ContactsStore
import o.AccountContactsJob
import app.core.Logger

/**
 * Because of its extra constructor parameters, only a WorkerFactory that supplies them can create
 * it.
 */
class ContactsLoadWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val contactsStore: ContactsStore,
    private val createAppAndroidAccountContactsJob: AccountContactsJob
) : CoroutineWorker(context, workerParams) {
    /**
     * Any exception from either step ends in Result.failure(), so WorkManager does not retry, and
     * the store load is skipped if the account job throws.
     */
    override suspend fun doWork(): Result {
        return try {
            Logger.i("[worker] preparing to run contacts-load-worker")
            createAppAndroidAccountContactsJob.run()
            contactsStore.loadContacts()
            Result.success()
        } catch (e: Exception) {
            Logger.i(e, "[worker] something went wrong while trying to load contacts")
            Result.failure()
        }
    }

    companion object {
        fun buildRequest(): OneTimeWorkRequest = OneTimeWorkRequest.Builder(ContactsLoadWorker::class.java).build()
    }
}

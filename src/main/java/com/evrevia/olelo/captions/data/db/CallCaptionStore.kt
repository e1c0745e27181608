/*
 * Runs caption reads, deletes, replacements and the legacy import for a call on a private
 * background scope. Reads and deletes suspend the caller until they finish. Updates and the import
 * are launched and not awaited, so their failures go to the shared exception handler. Domain
 * captions become entities through CallCaptionMapper, and old-database rows through
 * LegacyCaptionMapper.
 */
package com.evrevia.olelo.captions.data.db

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evrevia.olelo.captions.domain.CaptionType
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import common.Caption
import common.CallCaptionMapper
import common.Clearable
import o.DispatcherProvider
import common.LegacyCaptionMapper
import app.core.Logger
import common.OleloDatabaseHandler
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Stores call captions in the database.
 */
@Singleton
class CallCaptionStore @Inject constructor(
    private val callCaptionsDatabase: CaptionCallDatabase,
    private val oleloDatabaseHandler: OleloDatabaseHandler
) : Clearable {
    companion object

    /**
     * The DAO is not requested from the database until the first read or write.
     */
    private val daoLazy = lazy { callCaptionsDatabase.getCallCaptionDao() }
    private val dao: CallCaptionDao get() = daoLazy.value

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later updates and
     * imports still run.
     */
    private val scope = CoroutineScope(DispatcherProvider.default() + SupervisorJob())
    private val exceptionHandler: CoroutineExceptionHandler = CallCaptionExceptionHandler()

    suspend fun deleteCaptionsForCallId(callId: String) = withContext(scope.coroutineContext) {
        Logger.info("[captions] deleteCaptionsForCallId($callId)")
        dao.deleteByCallId(callId)
    }

    /**
     * The SELECT has no ORDER BY, so captions come back in whatever order SQLite returns the rows.
     */
    suspend fun getForCallId(callId: String): List<Caption> = withContext(scope.coroutineContext) {
        Logger.info("[captions] getForCallId($callId)")
        dao.getByCallId(callId).map(CallCaptionMapper::toDomain)
    }

    /**
     * Copies hypothesis, final-received and system-info captions from the old database in the
     * background and returns before the copy ends.
     */
    fun importLegacyCaptions() {
        Logger.info("[captions] preparing to import captions from the old database")
        scope.launch(exceptionHandler) {
            val legacyCaptions = oleloDatabaseHandler.queryCaptionsByTypes(
                listOf(
                    CaptionType.HYPOTHESIS.code,
                    CaptionType.FINAL_RECEIVED.code,
                    CaptionType.SYSTEM_INFO.code
                )
            )
            // An empty result ends the launch without marking anything as imported.
            if (legacyCaptions.isEmpty()) {
                Logger.info("[captions] no captions available to import from the old database")
                return@launch
            }
            val entities = legacyCaptions.map(LegacyCaptionMapper::toEntity)
            dao.insertItems(entities)
            Logger.info("[captions] imported ${entities.size} captions from the old database")
            // This runs only after insertItems succeeds, so a failed insert leaves the old
            // captions unmarked.
            oleloDatabaseHandler.markCaptionsImported()
        }
    }

    /**
     * Replaces the old entities for [callId] with the list of [captions] provided.
     */
    fun updateCallCaptions(callId: String, captions: List<Caption>) {
        // Each call starts its own coroutine, so two updates for one call id are not ordered
        // against each other.
        scope.launch(exceptionHandler) {
            Logger.debug("[captions] updateCallCaptions($callId, ${captions.size})")
            // Passing callId to the mapper stores every new entity under that call.
            val entities = captions.map { CallCaptionMapper.toEntity(it, callId) }
            dao.replaceItemsWithCallId(
                callId = callId,
                newItems = entities
            )
        }
    }

    /**
     * Handles uncaught failures from the launched work by recording them in Crashlytics and in the
     * log. Exceptions from the withContext calls still reach their callers.
     */
    private class CallCaptionExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            Logger.error(exception, "[captions] Something went wrong while handling call captions entities")
        }
    }
}

/*
 * Keeps the in-app and launcher badges in line with call and voicemail state. Construction
 * subscribes to call log changes, and each change triggers updateBadge. updateBadge rereads both
 * counts from the services on an IO coroutine instead of using the changed list. The call count
 * goes to the call history tab, the unread voicemails to the voicemail tab, and their sum to the
 * launcher badge.
 */
package com.evrevia.olelo

import android.content.Context
import com.evrevia.olelo.callhistory.CallLogsService
import com.evrevia.olelo.main.AppScreenType
import com.evrevia.olelo.voicemail.list.VoicemailFile
import common.BadgeUpdater
import app.UserCallLog
import common.CallLogsListener
import common.InAppBadgeHolder
import app.core.Logger
import o.VoicemailCache
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
public class AppBadge @Inject constructor(@ApplicationContext private final val context: Context, private final val voicemailCache: VoicemailCache, private final val inAppBadgeHolder: InAppBadgeHolder, private final val callLogsService: CallLogsService) : CallLogsListener {
    private final val scope: CoroutineScope;

    private final val exceptionHandler: CoroutineExceptionHandler;

    init {
        // SupervisorJob keeps one failed update from cancelling the scope, so later updates still
        // run.
        this.scope = CoroutineScope(Dispatchers.IO.plus(SupervisorJob()));
        this.exceptionHandler = ExceptionHandler(CoroutineExceptionHandler.Key);
        callLogsService.registerListener("badge", this);
    }

    public fun updateBadge() {
        this.scope.launch(this.exceptionHandler) {
            try {
                val totalCallCount: Int = callLogsService.getMissedCallsCount();
                inAppBadgeHolder.setBadgeCount(AppScreenType.CALLS_HISTORY, totalCallCount);
                Logger.i("[appBadge] updating missed count badge to: " + totalCallCount);

                val currentVoicemails: List<VoicemailFile>? = voicemailCache.getCachedVoicemails();
                // A null voicemail list counts as zero; for example, 3 calls and 2 new voicemails
                // give a launcher count of 5.
                val totalUnreadVoicemailCount: Int = currentVoicemails?.count { it.isNew } ?: 0;
                inAppBadgeHolder.setBadgeCount(AppScreenType.VOICEMAIL, totalUnreadVoicemailCount);
                Logger.i("[appBadge] unread voicemail badge to: " + totalUnreadVoicemailCount);

                // The launcher badge shows missed calls plus unread voicemails
                BadgeUpdater.applyCount(context, totalCallCount + totalUnreadVoicemailCount);
            } catch (exception: Throwable) {
                Logger.e(exception, "[appBadge] Something went wrong while updating app badge");
            }
        }
    }

    public override fun onCallLogsUpdated(logs: List<UserCallLog>) {
        // The passed logs are not used; updateBadge reads the counts again.
        this.updateBadge();
    }

    private companion object
}

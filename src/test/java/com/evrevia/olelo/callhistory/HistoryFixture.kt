package com.evrevia.olelo.callhistory

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.evrevia.olelo.block.BlockedCallersRegistry
import com.evrevia.olelo.callhistory.domain.CallLogsStore
import com.evrevia.olelo.captions.data.db.CallCaptionStore
import com.evrevia.olelo.captions.data.db.CaptionCallDatabase
import com.evrevia.olelo.contacts.DisplayNameResolver
import com.evrevia.olelo.contacts.data.ContactsService
import com.evrevia.olelo.contacts.data.db.ContactsStore
import com.evrevia.olelo.linphone.LinphoneApi
import com.evrevia.olelo.linphone.LinphoneModule
import com.evrevia.olelo.spam.SpamIndicatorService
import common.AppPreferences
import common.FeatureFlagManager
import common.OleloDatabaseHandler
import common.SipAccountManager
import java.time.Duration
import java.util.concurrent.Executors
import o.LinphoneContext
import o.PhoneNumberFormatter
import org.linphone.core.Core
import org.linphone.core.TransportType
import org.robolectric.Shadows.shadowOf
import shared.DefaultContactsProvider
import shared.DeleteContactsJob
import shared.LoadContactsJob
import shared.UpdateFavoriteContactJob

/** The history area's objects, built with their @Inject constructors over an in-memory database. */
class HistoryFixture {
    val context: Context = ApplicationProvider.getApplicationContext()
    val db: CaptionCallDatabase = Room.inMemoryDatabaseBuilder(context, CaptionCallDatabase::class.java).build()
    val formatter = PhoneNumberFormatter()
    val flags = FeatureFlagManager(context)
    val registry = BlockedCallersRegistry(db, formatter, flags)
    val contactsStore = ContactsStore(
        context, db, UpdateFavoriteContactJob(context), LoadContactsJob(context), DeleteContactsJob(context), DefaultContactsProvider(context),
    )
    val contactsService = ContactsService(formatter, registry, contactsStore)
    val names = DisplayNameResolver(context, contactsService, formatter)
    val workManager: WorkManager by lazy {
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
        WorkManager.getInstance(context)
    }
    val spam by lazy { SpamIndicatorService(db, formatter, contactsService, flags, workManager) }
    val captions = CallCaptionStore(db, OleloDatabaseHandler(context))
    val callLogsStore by lazy { CallLogsStore(db, OleloDatabaseHandler(context), LinphoneApi, AppPreferences(context), registry) }
    val callLogsService by lazy {
        CallLogsService(context, contactsService, names, formatter, captions, callLogsStore, workManager, flags, spam, LinphoneApi)
    }

    /** Starts the engine stand-in with a registered account, as the app does after login. */
    fun startEngine(): Core {
        val core = LinphoneModule.provideCore(context)
        LinphoneContext(core).start(false)
        SipAccountManager.createAccount("5550100001", "", "sip-secret", null, null, "sip.example.test", null, TransportType.Tls)
        idle(Duration.ofSeconds(1))
        return core
    }

    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Runs the main looper until condition holds; the work it waits for runs on other threads. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            idle()
            Thread.sleep(20)
        }
    }
}

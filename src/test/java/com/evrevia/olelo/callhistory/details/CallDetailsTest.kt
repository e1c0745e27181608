package com.evrevia.olelo.callhistory.details

import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.content.FileProvider
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.callhistory.details.CallLogScreenUiState.Companion.ShareType
import com.evrevia.olelo.captions.domain.CaptionType
import com.evrevia.olelo.linphone.LinphoneApi
import common.Analytics
import common.Caption
import common.ScreenSharedState
import java.io.File
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import o.CallManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.settings.OleloPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class CallDetailsTest {
    private val f = HistoryFixture()

    @Test
    fun transcriptPagesAreSharedAsAnImage() {
        f.startEngine()
        val service = f.callLogsService
        val callManager = CallManager(LinphoneApi)
        val call = callManager.placeCall("5550100123", "dialer-call")!!
        f.idle(Duration.ofSeconds(3))
        callManager.terminateCall(call)
        f.idle(Duration.ofSeconds(1))
        val callId = call.callLog.callId
        f.waitUntil { runBlocking { service.get(preferCache = false) }.isNotEmpty() }
        fun line(channel: String, turn: Int, text: String) =
            Caption(Caption.Author(channel), turn, 1, text, CaptionType.FINAL_RECEIVED, Instant.now())
        f.captions.updateCallCaptions(callId, listOf(line("0", 1, "hello there"), line("1", 2, "hi, who is this?")))
        f.waitUntil { runBlocking { f.captions.getForCallId(callId) }.size == 2 }

        val vm = CallLogScreenViewModel(callId, service, OleloPreferences(f.context), Analytics, f.flags, ScreenSharedState())
        CoroutineScope(Dispatchers.Default).launch { vm.uiState.collect {} }
        vm.onStart()
        f.waitUntil { vm.uiState.value.captions.size == 2 }
        assertEquals("5550100123", vm.uiState.value.phoneNumber)

        val app = shadowOf(f.context as android.app.Application)
        shadowOf(f.context.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            authority = f.context.getString(R.string.file_provider)
            packageName = f.context.packageName
            name = FileProvider::class.java.name
            applicationInfo = f.context.applicationInfo
            metaData = Bundle().apply { putInt("android.support.FILE_PROVIDER_PATHS", R.xml.history_file_paths) }
        })
        val pages = listOf(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888))
        // The PDF path (PdfDocument) needs the native graphics runtime, which these tests do not use.
        vm.onShareTranscript(pages, ShareType.IMAGE)
        f.waitUntil { app.peekNextStartedActivity() != null }
        val shared = app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", shared.type)
        assertTrue(File(f.context.cacheDir, "shared/transcript.png").length() > 0)
    }
}

/*
 * Walks in-person captioning through its list, record and details screens, with the microphone
 * replaced by a Robolectric audio source. Robolectric records started activities without launching
 * them, so each screen is opened by hand from the intent the previous one started. The list
 * activity stays alive throughout, so its recycler can show the saved session and later its
 * removal.
 */
package com.evrevia.olelo.inpersoncaptioning

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.evrevia.olelo.R
import com.evrevia.olelo.inpersoncaptioning.presentation.details.IPCDetailsActivity
import com.evrevia.olelo.inpersoncaptioning.presentation.list.IPCListActivity
import com.evrevia.olelo.inpersoncaptioning.presentation.record.IPCRecordActivity
import com.evrevia.olelo.testing.waitFor
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord

/**
 * In-person captioning from its list: a session is recorded from the microphone and recognised,
 * stopped, saved and listed, its details open, and it is deleted.
 */
@RunWith(RobolectricTestRunner::class)
class InPersonCaptioningTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** The microphone: a second of loud tone, then silence. */
    private class Speech : ShadowAudioRecord.AudioRecordSource {
        private var sent = 0
        // Writes 16-bit little-endian samples: a square wave of 8 samples at 4000 and then 8 at
        // -4000 for the first 32_000 bytes of the stream, then zeros.
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            for (i in 0 until sizeInBytes step 2) {
                // sent + i is the byte's position in the whole stream, so the wave continues
                // across reads: byte 16 is sample 8 and falls in the -4000 half, and from byte
                // 32_000 on every sample is 0.
                val sample = if (sent + i < 32_000 && (sent + i) / 2 % 16 < 8) 4000 else if (sent + i < 32_000) -4000 else 0
                // The low byte comes first, then the high byte of the shifted sample.
                audioData[offsetInBytes + i] = sample.toByte()
                audioData[offsetInBytes + i + 1] = (sample shr 8).toByte()
            }
            sent += sizeInBytes
            // Every read fills the whole request, so the recorder never runs dry.
            return sizeInBytes
        }
    }

    /**
     * The source is held by the shadow across tests, so it is cleared after each one.
     */
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /**
     * Collects the text of every TextView depth-first; a RecyclerView contributes only the rows it
     * has laid out.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get()

    @Test
    fun aConversationIsCaptionedSavedOpenedAndDeleted() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("azureSpeechAPIKey" to "test-key"))
        // The record permission is granted up front, so recording can start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(Speech())

        val list = open(IPCListActivity::class.java, Intent(app, IPCListActivity::class.java))
        shadowOf(list).clearNextStartedActivities() // a signed-out user is also sent to sign in
        val saved = list.findViewById<RecyclerView>(R.id.recycler_view)!!
        list.findViewById<View>(R.id.btn_main)!!.performClick()
        // Taking the started intent also removes it from the list's queue of started activities.
        val recordIntent = shadowOf(list).nextStartedActivity
        assertEquals(IPCRecordActivity::class.java.name, recordIntent.component?.className)

        val record = open(IPCRecordActivity::class.java, recordIntent)
        shadowOf(record).nextStartedActivity // the screen asks for the microphone on every start
        record.findViewById<View>(R.id.btn_record)!!.performClick()
        val captions = record.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor("the recognised text") { texts(captions).any { it.startsWith("Utterance 1") } }

        // A second tap on the record button stops the session and saves it.
        record.findViewById<View>(R.id.btn_record)!!.performClick()
        waitFor("the saved transcription's details") { shadowOf(record).peekNextStartedActivity() != null }
        val detailsIntent = shadowOf(record).nextStartedActivity
        assertEquals(IPCDetailsActivity::class.java.name, detailsIntent.component?.className)
        // After starting the details screen, the record screen finishes itself.
        assertTrue(record.isFinishing)

        waitFor("the saved transcript in the list") { texts(saved).isNotEmpty() }
        saved.getChildAt(0).performClick()
        // The defaults -1 and -2 differ, so the check fails if either intent lacks the id instead
        // of matching two absent values.
        assertEquals(detailsIntent.getLongExtra("transcription_id", -1), shadowOf(list).nextStartedActivity.getLongExtra("transcription_id", -2))

        val details = open(IPCDetailsActivity::class.java, detailsIntent)
        val transcript = details.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor("the saved transcript") { texts(transcript).any { it.startsWith("Utterance 1") } }

        details.findViewById<View>(R.id.btn_delete)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog's buttons are bound once it shows
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming with the positive button deletes the session and closes the details screen.
        assertTrue(details.isFinishing)
        // The list, still alive, shows its empty-state view once the deletion reaches it.
        waitFor("the emptied list") { list.findViewById<View>(R.id.tv_no_captions)!!.visibility == View.VISIBLE }
    }
}

@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)

package com.evrevia.olelo.voicemail

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.voicemail.list.VoicemailFile

/**
 * The voicemail list: each message with its caller, time and transcript. A tap opens a message
 * (downloading it when needed); the open one can be played or paused, sought, moved to the speaker,
 * called back, marked not spam or deleted. A long press selects messages to delete together.
 */
@Composable
fun VoicemailList(
    modifier: Modifier,
    voicemails: List<VoicemailFile>,
    isloading: Boolean,
    count: Int,
    isrefreshing: Boolean,
    onrefresh: () -> Unit,
    onDeleteMessages: (List<String>) -> Unit,
    onSelected: (String) -> Unit,
    onCheckedChange: (String, Boolean) -> Unit,
    onplayorPausePlayback: (String, Boolean) -> Unit,
    onToggleSpeaker: (String, Boolean) -> Unit,
    onDelete: (String) -> Unit,
    onSeek: (String, Float) -> Unit,
    onFilterapply: (String) -> Unit,
) {
    var openId by remember { mutableStateOf<String?>(null) }
    var playing by remember { mutableStateOf(false) }
    var speaker by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf(setOf<String>()) }
    Column(modifier.fillMaxSize()) {
        if (count > 0) Text(pluralCountText(count), modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleSmall)
        if (selected.isNotEmpty()) {
            TextButton(onClick = { onDeleteMessages(selected.toList()); selected = emptySet() }) { Text(stringResource(R.string.delete)) }
        }
        PullToRefreshBox(isRefreshing = isrefreshing || isloading, onRefresh = onrefresh, modifier = Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                items(voicemails, key = { it.id }) { voicemail ->
                    Column(
                        Modifier.fillMaxWidth().combinedClickable(onLongClick = {
                            selected = selected + voicemail.id
                            onCheckedChange(voicemail.id, true)
                        }) {
                            if (selected.isNotEmpty()) {
                                val now = voicemail.id !in selected
                                selected = if (now) selected + voicemail.id else selected - voicemail.id
                                onCheckedChange(voicemail.id, now)
                            } else {
                                openId = if (openId == voicemail.id) null else voicemail.id
                                playing = false
                                onSelected(voicemail.id)
                            }
                        }.padding(16.dp),
                    ) {
                        Row {
                            if (selected.isNotEmpty()) Checkbox(checked = voicemail.id in selected, onCheckedChange = null)
                            Text(
                                if (voicemail.isMarkedAsSpam) stringResource(R.string.spam_likely_source, voicemail.title) else voicemail.title,
                                fontWeight = if (voicemail.isNew) FontWeight.Bold else FontWeight.Normal,
                                modifier = Modifier.weight(1f),
                            )
                        }
                        Text(voicemail.captions.orEmpty(), style = MaterialTheme.typography.bodySmall, maxLines = if (openId == voicemail.id) 20 else 2)
                        if (openId == voicemail.id) {
                            var position by remember { mutableFloatStateOf(0f) }
                            Slider(value = position, onValueChange = { position = it }, onValueChangeFinished = { onSeek(voicemail.id, position) })
                            Row {
                                TextButton(onClick = { playing = !playing; onplayorPausePlayback(voicemail.id, playing) }) {
                                    Text(stringResource(if (playing) R.string.pause else R.string.play))
                                }
                                TextButton(onClick = { speaker = !speaker; onToggleSpeaker(voicemail.id, speaker) }) {
                                    Text(stringResource(if (speaker) R.string.earpiece else R.string.speaker))
                                }
                                TextButton(onClick = { onDelete(voicemail.id) }) { Text(stringResource(R.string.call)) }
                                if (voicemail.isMarkedAsSpam) TextButton(onClick = { onFilterapply(voicemail.id) }) { Text(stringResource(R.string.mark_not_spam)) }
                                TextButton(onClick = { onDeleteMessages(listOf(voicemail.id)) }) { Text(stringResource(R.string.delete)) }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun pluralCountText(count: Int): String = androidx.compose.ui.res.pluralStringResource(R.plurals.new_voicemails, count, count)

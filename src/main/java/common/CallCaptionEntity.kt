package common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One row of call_captions: a caption of a call; id 0 lets SQLite assign the row id. */
@Entity(tableName = "call_captions")
data class CallCaptionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "call_id") val callId: String,
    @ColumnInfo(name = "timestamp_millis") val timestampMillis: Long,
    @ColumnInfo(name = "duration_seconds") val durationSeconds: Long,
    val type: Long,
    val value: String,
    val channel: Long,
    @ColumnInfo(name = "turn_id") val turnId: Long,
    val tseq: Long,
)

package common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of call_metadata: a call the engine logged, keyed by its SIP call id. direction, status
 * and reason hold the codes of AppCallDirection, AppCallStatus and AppCallReason.
 */
@Entity(tableName = "call_metadata")
data class CallLog(
    @PrimaryKey @ColumnInfo(name = "call_id") val callId: String,
    @ColumnInfo(name = "from_sip_uri") val fromSipUri: String,
    @ColumnInfo(name = "to_sip_uri") val toSipUri: String,
    val direction: Int,
    @ColumnInfo(name = "start_ts_millis") val startTsMillis: Long,
    @ColumnInfo(name = "end_ts_millis") val endTsMillis: Long? = null,
    @ColumnInfo(name = "connect_ts_millis") val connectTsMillis: Long? = null,
    val status: Int? = null,
    @ColumnInfo(name = "audio_quality_score") val audioQualityScore: Double = 0.0,
    @ColumnInfo(name = "user_rating") val userRating: Byte? = null,
    @ColumnInfo(name = "sent_dtmfs") val sentDtmfs: String? = null,
    @ColumnInfo(name = "last_sip_code") val lastSipCode: Short? = null,
    @ColumnInfo(name = "is_possible_spam") val isPossibleSpam: Boolean? = null,
    val reason: Int? = null,
)

package common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** One row of local_conferences: a conference joining two logged calls, keyed by its address. */
@Entity(tableName = "local_conferences")
data class ConferenceEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "first_call_id") val firstCallId: String?,
    @ColumnInfo(name = "second_call_id") val secondCallId: String?,
    @ColumnInfo(name = "start_ts_millis") val startTsMillis: Long,
    @ColumnInfo(name = "end_ts_millis") val endTsMillis: Long?,
)

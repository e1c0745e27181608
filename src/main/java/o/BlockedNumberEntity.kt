package o

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant

/** One row of blocked_number: a block of a number that lasts while end_ts_millis is null. */
@Entity(tableName = "blocked_number")
data class BlockedNumberEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "start_ts_millis") val startTsMillis: Long = Instant.now().toEpochMilli(),
    @ColumnInfo(name = "end_ts_millis") val endTsMillis: Long? = null,
    val number: String,
)

package o

import androidx.room.ColumnInfo
import androidx.room.Entity

/** One row of user_numbers: a phone number of a contact, with its normalized form. */
@Entity(tableName = "user_numbers", primaryKeys = ["value", "contact_id"])
data class UserNumberEntity(
    val value: String,
    @ColumnInfo(name = "contact_id") val contactId: Long,
    val type: String?,
    @ColumnInfo(name = "normalized_number") val normalizedNumber: String,
)

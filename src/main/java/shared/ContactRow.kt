package shared

import androidx.room.ColumnInfo
import androidx.room.DatabaseView
import com.evrevia.olelo.contacts.data.UserContactSource

/**
 * One row of contact_with_number_view: a contact with one of its numbers, so a contact with two
 * numbers gives two rows. Each *Flag (and isPrimary, for the favorite) is the column's *_editable
 * flag. The avatar is the thumbnail.
 */
@DatabaseView(viewName = "contact_with_number_view")
data class ContactRow(
    @ColumnInfo(name = "contact_id") val contactId: Long,
    @ColumnInfo(name = "display_name") val displayName: String,
    @ColumnInfo(name = "org_name") val organization: String?,
    @ColumnInfo(name = "favorite_flag") val isFavorite: Boolean,
    @ColumnInfo(name = "favorite_flag_editable") val isPrimary: Boolean,
    @ColumnInfo(name = "lookup_uri") val lookupKey: String?,
    @ColumnInfo(name = "thumbnail_uri") val thumbnailUri: String?,
    @ColumnInfo(name = "thumbnail_uri_editable") val thumbnailFlag: Boolean,
    @ColumnInfo(name = "picture_uri") val photoUri: String?,
    @ColumnInfo(name = "picture_uri_editable") val photoFlag: Boolean,
    val source: UserContactSource,
    @ColumnInfo(name = "number_value") val phoneNumber: String,
    @ColumnInfo(name = "number_type") val phoneType: String?,
    @ColumnInfo(name = "is_blocked") val isBlocked: Boolean,
) {
    val avatarUri: String? get() = thumbnailUri
    val avatarFlag: Boolean get() = thumbnailFlag
}

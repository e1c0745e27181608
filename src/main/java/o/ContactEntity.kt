package o

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evrevia.olelo.contacts.data.UserContactSource

/**
 * One row of user_contacts. Each *_editable flag tells whether the value beside it may be changed
 * on the device's contact.
 */
@Entity(tableName = "user_contacts")
data class ContactEntity(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "display_name") val displayName: String,
    @ColumnInfo(name = "given_name") val givenName: String? = null,
    @ColumnInfo(name = "family_name") val familyName: String? = null,
    @ColumnInfo(name = "org_name") val orgName: String? = null,
    @ColumnInfo(name = "favorite_flag") val favoriteFlag: Boolean,
    @ColumnInfo(name = "favorite_flag_editable") val favoriteFlagEditable: Boolean,
    @ColumnInfo(name = "lookup_uri") val lookupUri: String? = null,
    @ColumnInfo(name = "lookup_uri_editable") val lookupUriEditable: Boolean = false,
    @ColumnInfo(name = "thumbnail_uri") val thumbnailUri: String? = null,
    @ColumnInfo(name = "thumbnail_uri_editable") val thumbnailUriEditable: Boolean = false,
    @ColumnInfo(name = "picture_uri") val pictureUri: String? = null,
    @ColumnInfo(name = "picture_uri_editable") val pictureUriEditable: Boolean = false,
    val source: UserContactSource,
)

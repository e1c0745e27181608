/*
 * Binds a UserNumberEntity's fields to the placeholders of the user_numbers insert, which skips
 * rows that already exist.
 */
package com.evrevia.olelo.contacts.data.db

import o.UserNumberEntity
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class UserNumberInsertionAdapter : EntityInsertAdapter<UserNumberEntity>() {
    override fun createQuery(): String =
        "INSERT OR IGNORE INTO `user_numbers` (`value`,`contact_id`,`type`,`normalized_number`) VALUES (?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: UserNumberEntity) {
        statement.bindText(1, entity.value)
        statement.bindLong(2, entity.contactId)
        // A null type takes a separate branch; the other fields are bound unconditionally, at
        // indices that follow the column order in createQuery().
        val type = entity.type
        if (type == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, type)
        }

        statement.bindText(4, entity.normalizedNumber)
    }
}

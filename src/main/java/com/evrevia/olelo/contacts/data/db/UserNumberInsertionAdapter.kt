/*
 * Binds a UserNumberEntity's fields to the placeholders of the user_numbers insert, which skips
 * rows that already exist.
 */
package com.evrevia.olelo.contacts.data.db

import o.UserNumberEntity
import o.em8
import o.nh3

class UserNumberInsertionAdapter : nh3<UserNumberEntity>() {
    override fun b(): String =
        "INSERT OR IGNORE INTO `user_numbers` (`value`,`contact_id`,`type`,`normalized_number`) VALUES (?,?,?,?)"

    override fun a(statement: em8, entity: UserNumberEntity) {
        statement.o(1, entity.value)
        statement.f(2, entity.contactId)
        // A null type takes a separate branch; the other fields are bound unconditionally, at
        // indices that follow the column order in b().
        val type = entity.type
        if (type == null) {
            statement.g(3)
        } else {
            statement.o(3, type)
        }

        statement.o(4, entity.normalizedNumber)
    }
}

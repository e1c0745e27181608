/*
 * Binds a ConferenceEntity to an INSERT OR REPLACE into local_conferences for Room. Either call id
 * and the end time may be null, and each is written as SQL NULL.
 */
package com.evrevia.olelo.callhistory.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import common.ConferenceEntity

internal class ConferenceInsertAdapter : EntityInsertAdapter<ConferenceEntity>() {
    /**
     * A conflicting row, such as one with the same id, is replaced as a whole, including its start
     * time.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `local_conferences` (`id`,`first_call_id`,`second_call_id`,`start_ts_millis`,`end_ts_millis`) VALUES (?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ConferenceEntity) {
        statement.bindText(1, entity.id)
        if (entity.firstCallId == null) {
            statement.bindNull(2)
        } else {
            statement.bindText(2, entity.firstCallId)
        }
        if (entity.secondCallId == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, entity.secondCallId)
        }
        // The start time is always present, while the end time may still be null.
        statement.bindLong(4, entity.startTsMillis)
        if (entity.endTsMillis == null) {
            statement.bindNull(5)
        } else {
            statement.bindLong(5, entity.endTsMillis)
        }
    }
}

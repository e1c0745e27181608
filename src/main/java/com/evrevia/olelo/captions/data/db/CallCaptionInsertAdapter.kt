/*
 * Supplies the SQL and the value binding for inserting one CallCaptionEntity row into
 * call_captions.
 */
package com.evrevia.olelo.captions.data.db

import common.CallCaptionEntity
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * INSERT OR ABORT makes a duplicate non-zero id fail the whole statement instead of replacing the
 * existing row.
 */
class CallCaptionInsertAdapter : EntityInsertAdapter<CallCaptionEntity>() {
    // An id of 0 is bound as NULL so that SQLite assigns a new row id.
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `call_captions` (`id`,`call_id`,`timestamp_millis`,`duration_seconds`,`type`,`value`,`channel`,`turn_id`,`tseq`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    /**
     * Binds the entity's nine fields to placeholders 1 to 9, in the order the column list of the
     * SQL names them. Any column that is added or moved must change both the SQL and these
     * positions.
     */
    override fun bind(
        statement: SQLiteStatement,
        entity: CallCaptionEntity
    ) {
        with(entity) {
            statement.bindLong(1, id)
            statement.bindText(2, callId)
            statement.bindLong(3, timestampMillis)
            statement.bindLong(4, durationSeconds)
            statement.bindLong(5, type)
            statement.bindText(6, value)
            statement.bindLong(7, channel)
            statement.bindLong(8, turnId)
            statement.bindLong(9, tseq)
        }
    }
}

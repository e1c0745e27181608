/*
 * Supplies the SQL and the value binding for inserting one CallCaptionEntity row into
 * call_captions.
 */
package com.evrevia.olelo.captions.data.db

import common.CallCaptionEntity
import o.em8
import o.nh3

/**
 * INSERT OR ABORT makes a duplicate non-zero id fail the whole statement instead of replacing the
 * existing row.
 */
class CallCaptionInsertAdapter : nh3<CallCaptionEntity>() {
    // An id of 0 is bound as NULL so that SQLite assigns a new row id.
    override fun b(): String =
        "INSERT OR ABORT INTO `call_captions` (`id`,`call_id`,`timestamp_millis`,`duration_seconds`,`type`,`value`,`channel`,`turn_id`,`tseq`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    /**
     * Binds the entity's nine fields to placeholders 1 to 9, in the order the column list of the
     * SQL names them. Any column that is added or moved must change both the SQL and these
     * positions.
     */
    override fun a(
        statement: em8,
        entity: CallCaptionEntity
    ) {
        with(entity) {
            statement.f(1, id)
            statement.o(2, callId)
            statement.f(3, timestampMillis)
            statement.f(4, durationSeconds)
            statement.f(5, type)
            statement.o(6, value)
            statement.f(7, channel)
            statement.f(8, turnId)
            statement.f(9, tseq)
        }
    }
}

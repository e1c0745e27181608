/*
 * Binds one CallLog to a positional INSERT OR REPLACE into call_metadata for Room. Each bind index
 * must match the column order in createQuery. Nullable fields are written as SQL NULL rather than
 * as a default value.
 */
package com.evrevia.olelo.callhistory.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import common.CallLog

internal class CallLogInsertAdapter : EntityInsertAdapter<CallLog>() {
    /**
     * INSERT OR REPLACE removes any existing row that conflicts on a unique key and writes this
     * one, so a full insert overwrites values that upsert's coalescing update would have kept.
     */
    override fun createQuery(): String = "INSERT OR REPLACE INTO `call_metadata` (`call_id`,`from_sip_uri`,`to_sip_uri`,`direction`,`start_ts_millis`,`end_ts_millis`,`connect_ts_millis`,`status`,`audio_quality_score`,`user_rating`,`sent_dtmfs`,`last_sip_code`,`is_possible_spam`,`reason`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: CallLog) {
        statement.bindText(1, entity.callId)
        statement.bindText(2, entity.fromSipUri)
        statement.bindText(3, entity.toSipUri)
        // direction is stored as an integer in column 4.
        statement.bindLong(4, entity.direction.toLong())
        statement.bindLong(5, entity.startTsMillis)
        if (entity.endTsMillis == null) {
            statement.bindNull(6)
        } else {
            statement.bindLong(6, entity.endTsMillis)
        }
        if (entity.connectTsMillis == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, entity.connectTsMillis)
        }
        if (entity.status == null) {
            statement.bindNull(8)
        } else {
            statement.bindLong(8, entity.status.toLong())
        }
        // audioQualityScore is bound directly with no null branch, unlike the fields around it.
        statement.bindDouble(9, entity.audioQualityScore)
        if (entity.userRating == null) {
            statement.bindNull(10)
        } else {
            statement.bindLong(10, entity.userRating.toLong())
        }
        if (entity.sentDtmfs == null) {
            statement.bindNull(11)
        } else {
            statement.bindText(11, entity.sentDtmfs)
        }
        if (entity.lastSipCode == null) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, entity.lastSipCode.toLong())
        }
        // A Boolean is stored as an integer: true becomes 1, false becomes 0, and null stays NULL.
        val _tmp: Int? = entity.isPossibleSpam?.let { if (it) 1 else 0 }
        if (_tmp == null) {
            statement.bindNull(13)
        } else {
            statement.bindLong(13, _tmp.toLong())
        }
        if (entity.reason == null) {
            statement.bindNull(14)
        } else {
            // reason is bound last to match the column order in createQuery, which differs from
            // the update query's argument order.
            statement.bindLong(14, entity.reason.toLong())
        }
    }
}

package com.evrevia.olelo.captions.data.db

import androidx.room.DatabaseView

/** The conference view of the schema; no query reads it, it is listed for Room's schema. */
@DatabaseView(viewName = "local_conference_with_logs_view")
class LocalConferenceWithLogsView

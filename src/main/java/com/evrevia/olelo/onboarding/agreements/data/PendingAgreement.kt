/*
 * An agreement the user has to accept again: the reason remote configuration gives, the
 * agreement's title and subtitle, its type, and what declining does (remind later after some
 * hours, or nothing but dismissing).
 */
package com.evrevia.olelo.onboarding.agreements.data

data class PendingAgreement(
    val titleMarkdown: String,
    val title: String,
    val subtitle: String?,
    val type: AgreementType,
    val reminderAction: ReminderAction,
) {
    sealed class ReminderAction {
        data class RemindLater(val hours: Int) : ReminderAction()

        object Dismiss : ReminderAction()
    }
}

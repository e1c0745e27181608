package common

import com.evrevia.olelo.contacts.ui.details.ContactDetailsScreenViewModel
import dagger.assisted.AssistedFactory

/** Builds the contact details view model for one contact id. */
@AssistedFactory
interface ContactDetailsScreenViewModelFactory {
    fun create(contactId: Long): ContactDetailsScreenViewModel
}

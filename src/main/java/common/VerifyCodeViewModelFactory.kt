/*
 * Creates the code screen's view model for one entry of the onboarding graph, with the number the
 * code went to and whether it went by text message.
 */
package common

import com.evrevia.olelo.onboarding.verifynumber.VerifyCodeScreenViewModel
import dagger.assisted.AssistedFactory

@AssistedFactory
interface VerifyCodeViewModelFactory {
    fun create(phoneNumber: String, isTextValidation: Boolean): VerifyCodeScreenViewModel
}

/*
 * Creates the reset-password screen's view model for one entry of the onboarding graph, with the
 * code of a reset e-mail link when the screen was opened from one.
 */
package common

import com.evrevia.olelo.onboarding.reset.ResetPasswordScreenViewModel
import dagger.assisted.AssistedFactory

@AssistedFactory
interface ResetPasswordViewModelFactory {
    fun create(code: String?): ResetPasswordScreenViewModel
}

/*
 * The last sign-up step, which only tells that the account exists; toUiState gives what its
 * screen shows.
 */
package common

class AccountCreatedScreenState {
    fun toUiState() = AccountCreatedUiState()
}

class AccountCreatedUiState

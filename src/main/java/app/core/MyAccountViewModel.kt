/*
 * The older account screen's data: loads the account (e-mail, legal name, home address) and
 * updates the home address. An update is checked by the address service first; an address it
 * corrects comes back as a suggestion, one it accepts as it is becomes the home address.
 */
package app.core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.R
import com.evrevia.olelo.api.ApiResult
import com.evrevia.olelo.api.model.account.AccountAddress
import com.evrevia.olelo.api.model.account.AccountAddressToVerify
import com.evrevia.olelo.api.model.account.AccountDataService
import kotlinx.coroutines.launch

class MyAccountViewModel(
    application: Application,
    private val accountDataService: AccountDataService,
) : AndroidViewModel(application) {
    /**
     * LiveData keeps the latest value, so an observer that attaches later still receives the last
     * account or update result.
     */
    private val accountState = MutableLiveData<AccountState>()
    private val updateResult = MutableLiveData<UpdateResult>()

    fun getAccountState(): LiveData<AccountState> = accountState

    fun getUpdateResult(): LiveData<UpdateResult> = updateResult

    fun loadAccount() {
        viewModelScope.launch {
            // A failure is only logged. accountState keeps its previous value, if any, and no
            // error reaches the screen.
            when (val result = accountDataService.getAccountDetails(true)) {
                is ApiResult.Success -> {
                    val details = result.value
                    // Missing name parts are dropped. For example, a first name "Ann" with no last
                    // name gives "Ann" with no trailing space, and with both missing the name is
                    // empty.
                    val name = listOfNotNull(details.firstName, details.lastName).joinToString(" ")
                    accountState.value = AccountState(AccountInfo(details.userName, name, AddressInfo(details.homeAddress.toAddressData(), true)))
                }
                is ApiResult.Failure -> Logger.w("[myAccount] account not loaded: $result")
            }
        }
    }

    fun updateAccount(addressInfo: AddressInfo) = update(addressInfo, acceptCorrection = false)

    /** The user took the corrected address: it is saved once the service has checked it again. */
    fun updateWithSuggestedAddress(addressInfo: AddressInfo) = update(addressInfo, acceptCorrection = true)

    private fun update(addressInfo: AddressInfo, acceptCorrection: Boolean) {
        val address = addressInfo.address
        viewModelScope.launch {
            val verify = accountDataService.verifyAddress(
                AccountAddressToVerify(address.streetAddress, address.optionalAddressType, address.city, address.state, address.zip, true, false)
            )
            // A failed verification puts the failure's message in updateResult and ends the
            // coroutine, so confirmation is never attempted.
            val verified = when (verify) {
                is ApiResult.Success -> verify.value
                is ApiResult.Failure -> return@launch failed(verify)
            }
            val asEntered = AccountAddress(address.streetAddress, address.optionalAddressType, address.city, address.state, address.zip)
            // AccountAddress's equals decides whether verification changed anything. A differing
            // result, such as a corrected zip, becomes the suggestion and nothing is saved. With
            // acceptCorrection the comparison is skipped, and confirmation follows whatever
            // verification returned.
            if (!acceptCorrection && verified != asEntered) {
                updateResult.value = UpdateResult(false, suggestedAddress = AddressInfo(verified.toAddressData(), true))
                return@launch
            }
            // This passes no address itself and runs only after a successful verify in this same
            // coroutine.
            when (val confirm = accountDataService.confirmAddress(true)) {
                is ApiResult.Success -> updateResult.value = UpdateResult(true, getApplication<Application>().getString(R.string.saved))
                is ApiResult.Failure -> failed(confirm)
            }
        }
    }

    /**
     * Reports a failed verify or confirm alike: success false, with the failure's own message.
     */
    private fun failed(failure: ApiResult.Failure<*>) {
        updateResult.value = UpdateResult(false, failure.message)
    }

    /**
     * The receiver may be null. A missing home address yields AddressData with every field null
     * instead of throwing.
     */
    private fun AccountAddress?.toAddressData() =
        AddressData(this?.streetAddress, this?.optionalStreetAddress, this?.city, this?.state, this?.zipCode)
}

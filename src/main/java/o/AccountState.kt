/*
 * The account screen's state as its view model keeps it (the request state, connectivity, the
 * name, the numbers and the addresses) and as the screen draws it.
 */
package o

import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.utils.AsyncDataState
import common.ErrorInfoMapper

data class AccountState(
    val state: AsyncDataState,
    val isConnected: Boolean,
    val name: String? = null,
    val userName: String? = null,
    val phoneNumber: String? = null,
    val oleloNumber: String? = null,
    val homeAddress: UserAddress? = null,
    val emergencyAddress: UserAddress? = null,
    val errorInfo: ErrorInfoMapper? = null,
    val isPending: Boolean = false,
) {
    fun toUiState() = AccountUiState(
        isLoading = state == AsyncDataState.IN_TRANSIT,
        isConnected = isConnected,
        name = name,
        userName = userName,
        phoneNumber = phoneNumber,
        oleloNumber = oleloNumber,
        homeAddress = homeAddress,
        emergencyAddress = emergencyAddress,
        errorInfo = errorInfo,
    )
}

data class AccountUiState(
    val isLoading: Boolean,
    val isConnected: Boolean,
    val name: String?,
    val userName: String?,
    val phoneNumber: String?,
    val oleloNumber: String?,
    val homeAddress: UserAddress?,
    val emergencyAddress: UserAddress?,
    val errorInfo: ErrorInfoMapper?,
)

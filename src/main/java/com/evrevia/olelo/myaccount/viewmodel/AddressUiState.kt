/*
 * What an address screen draws: the address, whether work is under way or the device is offline,
 * an error, the backend's suggested form of the entered address, and whether the save went through.
 */
package com.evrevia.olelo.myaccount.viewmodel

import com.evrevia.olelo.myaccount.UserAddress
import common.ErrorInfoMapper

data class AddressUiState(
    val address: UserAddress?,
    val isLoading: Boolean,
    val hasConnectivity: Boolean,
    val errorMessage: ErrorInfoMapper?,
    val suggestedAddress: String?,
    val isSaved: Boolean,
)

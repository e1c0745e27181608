/*
 * Renders an editable address form: street lines, city, a state dropdown, a digits-only zip code,
 * a current-location shortcut and a save button, plus a loading overlay and a timed saved
 * confirmation. Field values are kept in saveable state seeded from the incoming address and reset
 * whenever that address changes. On each recomposition, addressChanged and canSaveAddress compare
 * and validate the fields to decide whether saving is allowed. Location results and an externally
 * supplied suggestion can overwrite or replace the fields, and saving hands an AddressForm back
 * through onSave. Loading, saving and suggestion decisions are left to the caller.
 */
package com.evrevia.olelo.myaccount.screens

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics as LocalExtraTokens
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.myaccount.LocationPermissionRequest as RequestLocationPermission
import com.evrevia.olelo.myaccount.UserAddress
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import kotlin.text.equals
import common.AddressDetails as AddressForm
import common.metaSemantics

/**
 * The caller owns loading, saving and suggestion state; this composable only reports user intent
 * through the callbacks. It also keeps local state for the form fields, the dropdown and the
 * location request.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModifyAddressScreen(
    modifier: Modifier = Modifier,
    address: UserAddress?,
    isLoading: Boolean,
    suggestedAddress: String?,
    onSave: (AddressForm) -> Unit,
    onAcceptAddressSuggestion: () -> Unit,
    onDeclineAddressSuggestion: () -> Unit,
    isSaved: Boolean? = null,
    canEditAddress: Boolean = true,
    isEnabled: Boolean = true,
    forceSaveEnabled: Boolean = false,
    showLoadingOverlay: Boolean = true,
    onLoadingChanged: (Boolean) -> Unit = {},
    onSavedPresented: () -> Unit = {}
) {
    // Button taps are reported through this object's track method with an event name and a name
    // attribute.
    val analytics = LocalExtraTokens.current
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    // fields can only be edited while nothing is loading
    val fieldsEnabled = canEditAddress && !isLoading && isEnabled
    // The short-name and full-name arrays are read from resources once and are assumed to be
    // index-aligned: entry i of one names the same state as entry i of the other. The location
    // mapping below depends on that.
    val states by rememberSaveable { mutableStateOf(context.resources.getStringArray(R.array.spinner_states)) }
    val stateValues by rememberSaveable { mutableStateOf(context.resources.getStringArray(R.array.spinner_states_full)) }
    // Keying on address discards any unsaved edits and reseeds every field whenever the caller
    // passes a different address.
    var street by rememberSaveable(address) { mutableStateOf(address?.street) }
    var street2 by rememberSaveable(address) { mutableStateOf(address?.extraDetails) }
    var city by rememberSaveable(address) { mutableStateOf(address?.city) }
    var zipCode by rememberSaveable(address) { mutableStateOf(address?.zipCode) }
    // With no saved state, the default is index 49 of the short-name array, so that array needs at
    // least 50 entries.
    var selectedState by rememberSaveable(address) { mutableStateOf(address?.state ?: states[49]) }

    var stateExpanded by rememberSaveable { mutableStateOf(false) }
    // Closing the menu during composition means a menu that was open when loading began does not
    // stay open over disabled fields.
    if (!fieldsEnabled) stateExpanded = false
    var fetchingLocation by rememberSaveable { mutableStateOf(false) }

    // hasChanged is false right after load, so an unedited address cannot be resaved unless
    // forceSaveEnabled is set.
    val hasChanged = addressChanged(address, street, street2, city, zipCode, selectedState)
    val canSave = canSaveAddress(street, street2, city, zipCode, selectedState)
    // Because && binds tighter than ||, this reads as (canSave && hasChanged) || forceSaveEnabled.
    // forceSaveEnabled therefore skips validation and change detection, but isLoading and
    // isEnabled still block saving.
    val saveEnabled = !isLoading && isEnabled && (canSave && hasChanged || forceSaveEnabled)

    // While a location request is pending, the suggestion dialog is not shown, even if a
    // suggestion arrives at the same time.
    if (fetchingLocation) {
        RequestLocationPermission {
            // The flag is cleared before the result is inspected, so a null result (nothing found)
            // simply ends the request and leaves all fields untouched.
            fetchingLocation = false
            if (it != null) {
                street = if (it.thoroughfare != null) "${it.featureName} ${it.thoroughfare}" else it.featureName
                // The second street line is cleared so details from the previous address are not
                // mixed into the located one.
                street2 = ""
                city = it.locality
                zipCode = it.postalCode
                // the location reports the full state name, the dropdown shows the short one
                if (stateValues.contains(it.adminArea)) {
                    // For example, if adminArea equals stateValues[5], the dropdown shows
                    // states[5]. If adminArea is not in the list, the previous selection is kept.
                    selectedState = states[stateValues.indexOf(it.adminArea)]
                }
            }
        }
    } else if (!suggestedAddress.isNullOrEmpty()) {
        // The dialog's cancel button declines. The caller is expected to clear
        // suggestedAddress in either callback, otherwise the dialog is shown again.
        AppDialog(
            titleRes = R.string.edit_address,
            onDismiss = { onDeclineAddressSuggestion() },
            dismissButtonTextRes = R.string.cancel,
            textRes = R.string.suggested_address,
            content = { Text(text = suggestedAddress, modifier = Modifier
                .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.34f), MaterialTheme.shapes.medium)
                .padding(12.dp)) },
            onConfirm = { onAcceptAddressSuggestion() },
            confirmButtonTextRes = R.string.use_suggested_address
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Null fields are shown as empty text, but any edit stores a non-null string, even an
        // empty one.
        OutlinedTextField(
            value = street ?: "",
            onValueChange = { 
                street = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .metaSemantics { contentDescription = "street address" },
            enabled = fieldsEnabled,
            label = { Text(text = "street address") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        Spacer(modifier = Modifier.height(16.dp))
        OutlinedTextField(
            value = street2 ?: "",
            onValueChange = {
                street2 = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .metaSemantics { contentDescription = "street address 2" },
            enabled = fieldsEnabled,
            label = { Text(text = "street address 2") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.Start, modifier = Modifier.fillMaxWidth()) {
            // The city field and the state box each take up to half the row; fill = false lets
            // them be narrower than their share.
            OutlinedTextField(
                value = city ?: "",
                onValueChange = { city = it },
                modifier = Modifier
                    .weight(0.5f, false)
                    .metaSemantics { contentDescription = "city" },
                enabled = fieldsEnabled,
                label = { Text(text = "city") },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
            )
            Spacer(modifier = Modifier.width(20.dp))
            // Taps on the anchor toggle the menu, and picking an item or dismissing closes it.
            ExposedDropdownMenuBox(
                expanded = stateExpanded,
                onExpandedChange = { stateExpanded = !stateExpanded },
                modifier = Modifier.weight(0.5f, false)
            ) {
                // Read-only with a no-op change handler, so the state can change only through the
                // menu or a location result.
                OutlinedTextField(
                    value = selectedState,
                    onValueChange = { },
                    modifier = Modifier
                        .menuAnchor()
                        .metaSemantics { contentDescription = "state" },
                    enabled = fieldsEnabled,
                    readOnly = true,
                    label = { Text(text = "state") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = stateExpanded) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )
                ExposedDropdownMenu(
                    expanded = stateExpanded,
                    onDismissRequest = { stateExpanded = false },
                    modifier = Modifier.metaSemantics { contentDescription = "state dropdown menu" }
                ) {
                    for ((index, value) in states.withIndex()) {
                        // the first entry is not a selectable state
                        if (index != 0) {
                            // Items are also disabled when the fields are, so a menu that is still
                            // open cannot change the selection during loading.
                            DropdownMenuItem(
                                text = { Text(text = value) },
                                onClick = {
                                    stateExpanded = false
                                    selectedState = value
                                },
                                modifier = Modifier.metaSemantics { contentDescription = value },
                                enabled = fieldsEnabled
                            )
                        }
                    }
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Input that is not all digits is rejected as a whole and the previous value is kept. For
        // example, pasting "9681a" leaves the old zip code. An empty string passes the digits
        // check, so the field can be cleared.
        OutlinedTextField(
            value = zipCode ?: "",
            onValueChange = {
                if (TextUtils.isDigitsOnly(it)) zipCode = it
            },
            modifier = Modifier
                .fillMaxWidth()
                .metaSemantics { contentDescription = "zip code" },
            enabled = fieldsEnabled,
            label = { Text(text = "zip code") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done)
        )
        Spacer(modifier = Modifier.height(32.dp))
        // Clearing focus first dismisses the keyboard before the permission flow begins. Setting
        // fetchingLocation causes the next composition to emit RequestLocationPermission.
        OutlinedButton(
            onClick = {
                focusManager.clearFocus()
                analytics.track("ui_button_tapped", mapOf("name" to "use current location"))
                fetchingLocation = true
            },
            modifier = Modifier
                .fillMaxWidth()
                .metaSemantics { contentDescription = "use current location" },
            enabled = !isLoading && canEditAddress && isEnabled
        ) {
            Text(text = "use current location")
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The form is built from the current values as they stand, nulls included. Validation
        // happens only through saveEnabled.
        Button(
            onClick = {
                focusManager.clearFocus()
                analytics.track("ui_button_tapped", mapOf("name" to "save"))
                onSave(AddressForm(street, street2, city, zipCode, selectedState))
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = saveEnabled
        ) {
            Text(text = "save")
        }
    }

    // With the overlay turned off, the combined loading flag is reported to the caller on every
    // recomposition, and the saved popup is never shown here.
    if (!showLoadingOverlay) {
        onLoadingChanged(fetchingLocation || isLoading)
    } else if (!fetchingLocation && !isLoading) {
        if (isSaved == true) SavedConfirmationPopup(onSavedPresented)
    } else {
        // The empty clickable handler consumes taps, so controls underneath the full-size overlay
        // cannot be used while work is in progress.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(MaterialTheme.colorScheme.background)
                .clickable { },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(modifier = Modifier.width(64.dp))
        }
    }
}

/**
 * Shows a full-size panel with a check icon and the saved text. After three seconds it hides
 * itself and calls the callback once. Because visible is saveable, a popup that has already been
 * dismissed stays hidden after recreation while the composable is still present. If the composable
 * leaves composition before the delay ends, the effect is cancelled and the callback is never
 * called.
 */
@Composable
fun SavedConfirmationPopup(onAddressConfirmedPresented: () -> Unit) {
    var visible by rememberSaveable { mutableStateOf(true) }
    if (visible) {
        Row(modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.background),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            Row(modifier = Modifier
                .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.medium)
                .border(1.dp, MaterialTheme.colorScheme.outline, MaterialTheme.shapes.medium)
                .padding(20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "saved",
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = stringResource(id = R.string.saved),
                    modifier = Modifier,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
        // hide the confirmation after a short while
        LaunchedEffect(Unit) {
            // Keyed on Unit, so the timer starts once, when the popup first becomes visible, and
            // does not restart on recomposition.
            delay(3.seconds)
            visible = false
            onAddressConfirmedPresented()
        }
    }
}

/**
 * Returns true as soon as any field differs from the stored address. Comparisons ignore case, and
 * null is treated as empty text on both sides. For example, "Main St" against "main st" is
 * unchanged, and a null street against a missing address is unchanged too. A null userAddress with
 * any non-empty field counts as changed.
 */
fun addressChanged(userAddress: UserAddress?, streetAddress: String?, streetAddress2: String?, city: String?, zipCode: String?, selectedState: String?): Boolean {
    if (!(streetAddress ?: "").equals(userAddress?.street ?: "", true)) {
        return true
    }
    if (!(streetAddress2 ?: "").equals(userAddress?.extraDetails ?: "", true)) {
        return true
    }
    if (!(city ?: "").equals(userAddress?.city ?: "", true)) {
        return true
    }
    if (!(zipCode ?: "").equals(userAddress?.zipCode ?: "", true)) {
        return true
    }
    if (!(selectedState ?: "").equals(userAddress?.state ?: "", true)) {
        return true
    }
    return false
}

/**
 * The second street line is optional. Every other field must be non-null and non-empty, but
 * content is not checked any further: the zip code's length is not validated here, and a state
 * value is accepted as long as it is not empty.
 */
fun canSaveAddress(streetAddress: String?, streetAddress2: String?, city: String?, zipCode: String?, selectedState: String?): Boolean {
    if (streetAddress.isNullOrEmpty() || city.isNullOrEmpty() || zipCode.isNullOrEmpty()
        || selectedState.isNullOrEmpty()) {
        return false
    }
    return true
}

/*
 * Drives the onboarding address step. InputAddressScreen reads AddressUiState and shows either the
 * home or the emergency form, with error, validating, suggestion and area code dialogs layered on
 * top, and it logs analytics along the way. Both forms share AddressForm. It keeps saveable text
 * for each field, mirrors every edit into a MutableState<UserAddress> that the caller owns, and
 * offers Save only while isAddressValid passes. Every user choice goes back up through callbacks,
 * and each dialog stays composed while the uiState flag that shows it stays set. The area code the
 * wheel has centered flows from WheelPicker into a MutableState<String> held by
 * InputAddressScreen, and the popup's confirm button reads it.
 */
package com.evrevia.olelo.onboarding.address

import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType
import com.evrevia.olelo.myaccount.screens.isAddressValid
import com.evrevia.olelo.onboarding.NavState as NavigationAction
import com.evrevia.olelo.onboarding.NavIcon as NavigationIcon
import com.evrevia.olelo.onboarding.message
import com.evrevia.olelo.onboarding.OnboardingTopAppBar
import com.evrevia.olelo.utils.AnalyticsFunnelStep
import com.evrevia.olelo.utils.SignupView
import common.AddressDetails
import common.AddressUiState
import common.formatAddressParts
import common.Analytics
import common.AppText
import com.evrevia.olelo.compose.views.LoadingDialog
import com.evrevia.olelo.onboarding.SignupAnalytics as ScreenViewEvent
import com.evrevia.olelo.onboarding.OnboardingUiState as TopAppBarConfig
import kotlin.math.abs
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull

/**
 * Entry composable for the address step. It picks the form from uiState.isEmergency and shows the
 * error and validating dialogs alongside it. Callbacks are only forwarded, so apart from the local
 * address drafts every change comes back in through uiState.
 */
@Composable
fun InputAddressScreen(
        modifier: Modifier = Modifier,
        uiState: AddressUiState,
        onHomeAddressChanged: (AddressDetails) -> Unit = {},
        onEmergencyAddressChanged: (AddressDetails) -> Unit = {},
        onEditAddress: (UserAddressType) -> Unit = {},
        onEmergencyBack: () -> Unit = {},
        onEmergencyCheckboxChanged: (Boolean) -> Unit = {},
        onAreaCodeSelected: (String) -> Unit = {},
        onHomeBack: () -> Unit = {},
        onPopupOk: () -> Unit = {},
) {
    // Needed so the error can resolve its localized text through getMessage.
    val context = LocalContext.current
    val analytics: Analytics = LocalAnalytics.current
    // Holds the code currently centered in the area code wheel. It lives here rather than in the
    // popup, so it survives the popup leaving composition. It stays "" until the wheel reports its
    // first centered row.
    val selectedAreaCode = remember { mutableStateOf("") }
    // Keyed on uiState.emergencyAddress, so whenever the state holder sends a different emergency
    // address the draft is replaced and edits typed into the emergency form are discarded.
    val emergencyAddress =
            remember(uiState.emergencyAddress) { mutableStateOf(uiState.emergencyAddress) }
    // Unkeyed, so the home draft is seeded from uiState.homeAddress only on first composition.
    // Later changes to uiState.homeAddress do not reach the form while this screen stays composed.
    val homeAddress = remember { mutableStateOf(uiState.homeAddress) }

    // The error dialog is added on top of whichever form is active and stays composed while
    // uiState.error is non-null.
    if (uiState.error != null) {
        // Keyed on Unit inside the branch, so the error screen view is logged once each time error
        // turns non-null from null. A change from one error straight to another is not logged
        // again.
        LaunchedEffect(Unit) {
            analytics.trackScreenView(
                    SignupView.POPUP_ERROR.value,
                    AnalyticsFunnelStep.SIGNUP.value,
                    5,
                    parentScreen = SignupView.ENTER_ADDRESS.value,
                    parentCategory = if (uiState.isEmergency) "emergency" else "home",
                    detail = uiState.error.code
            )
        }

        // Tapping outside does not close it. On OK, onPopupOk runs first and the click is tracked
        // after it, with the same error code as detail.
        AppDialog(
                text = uiState.error.message(context),
                onConfirm = {
                    onPopupOk()
                    analytics.trackClick(
                            SignupView.POPUP_ERROR.value,
                            "ok",
                            AnalyticsFunnelStep.SIGNUP.value,
                            5,
                            parentScreen = SignupView.ENTER_ADDRESS.value,
                            parentCategory = if (uiState.isEmergency) "emergency" else "home",
                            detail = uiState.error.code
                    )
                },
                confirmButtonTextRes = R.string.ok,
        )
    }

    // Drawn in addition to the form, not instead of it, for as long as a validation is in
    // progress.
    if (uiState.isValidating) {
        LoadingDialog(
                stringResource(id = R.string.validating),
                color = MaterialTheme.colorScheme.onBackground
        )
    }

    // Each branch has its own effect keyed on Unit, so every switch between home and emergency
    // logs a fresh screen view for the form being entered.
    if (uiState.isEmergency) {
        LaunchedEffect(Unit) {
            analytics.trackScreenView(
                    SignupView.ENTER_ADDRESS.value,
                    AnalyticsFunnelStep.SIGNUP.value,
                    5,
                    category = "emergency"
            )
        }

        // The emergency form takes no area code or checkbox inputs. Its Save and its suggestion
        // answers go straight to the emergency callbacks.
        EmergencyAddressForm(
                modifier = modifier,
                street = uiState.street,
                onBack = onEmergencyBack,
                suggestedAddress = uiState.suggestedAddress,
                onAdd = onEmergencyAddressChanged,
                onEditTypeChanged = onEditAddress,
                addressState = emergencyAddress
        )
    } else {
        LaunchedEffect(Unit) {
            analytics.trackScreenView(
                    SignupView.ENTER_ADDRESS.value,
                    AnalyticsFunnelStep.SIGNUP.value,
                    5,
                    category = "home"
            )
        }

        // showEmergencyAddress comes from whether the uiState emergency address is complete. It
        // does not come from the local emergency draft, so unsaved edits never change the home
        // form's layout.
        HomeAddressForm(
                modifier = modifier,
                street = uiState.street,
                description = uiState.description,
                showAreaCodePopup = uiState.showAreaCodePopup,
                areaCodes = uiState.areaCodes,
                areaCode = uiState.areaCode,
                addressState = homeAddress,
                isEmergencyChecked = uiState.isEmergencyChecked,
                showEmergencyAddress = with(uiState.emergencyAddress) { isAddressValid(street, extraDetails, city, zipCode, state) },
                onBack = onHomeBack,
                selectedAreaCode = selectedAreaCode,
                onAreaCodeSelected = onAreaCodeSelected,
                onEditAddress = onEditAddress,
                suggestedAddress = uiState.suggestedAddress,
                onSave = onHomeAddressChanged,
                onEmergencyAddressCheckboxChanged = onEmergencyCheckboxChanged
        )
    }
}

/**
 * Emergency address form: an app bar with a back icon, an optional suggestion dialog and the
 * shared AddressForm, whose Save forwards to onAdd.
 */
@Composable
private fun EmergencyAddressForm(
        modifier: Modifier,
        street: String?,
        onBack: () -> Unit,
        suggestedAddress: Pair<UserAddressType, AddressDetails>?,
        onAdd: (AddressDetails) -> Unit,
        onEditTypeChanged: (UserAddressType) -> Unit,
        addressState: MutableState<UserAddress>
) {
    val analytics: Analytics = LocalAnalytics.current
    OnboardingTopAppBar(
            modifier,
            TopAppBarConfig(
                    false,
                    ScreenViewEvent(
                            5,
                            screenName = SignupView.ENTER_ADDRESS.value,
                            category = "emergency"
                    ),
                    NavigationAction(NavigationIcon.Back(), onClick = onBack),
                    null
            )
    ) {
        // Only suggestions tagged EMERGENCY appear here. A HOME suggestion is ignored by this
        // form.
        if (suggestedAddress != null && suggestedAddress.first == UserAddressType.EMERGENCY) {
            // Accepting calls onAdd with the suggested details, the same path Save takes. Asking
            // to edit reports the suggestion's own type.
            SuggestedAddressDialog(
                    suggestedAddress = suggestedAddress,
                    onSuggestedAddressChanged = { onAdd(it) },
                    onSuggestedAddressTypeChanged = { onEditTypeChanged(it) }
            )
        }

        Column(
                modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top
        ) {
            // Here onAdd runs before the save click is tracked, the reverse of the home form's
            // order.
            AddressForm(
                    modifier = Modifier.fillMaxSize(),
                    street = street,
                    addressState = addressState,
                    onChange = { newAddress ->
                        onAdd(newAddress)
                        analytics.trackClick(
                                SignupView.ENTER_ADDRESS.value,
                                "save",
                                AnalyticsFunnelStep.SIGNUP.value,
                                5,
                                category = "emergency"
                        )
                    }
            )
        }
    }
}

/**
 * Home address form: a heading and advisory text, then the shared AddressForm, with controls below
 * it for linking an emergency address. The area code popup and the suggestion dialog sit above the
 * form.
 */
@Composable
private fun HomeAddressForm(
        modifier: Modifier,
        street: String?,
        description: String?,
        showAreaCodePopup: Boolean,
        areaCodes: List<String>,
        areaCode: String?,
        addressState: MutableState<UserAddress>,
        isEmergencyChecked: Boolean,
        showEmergencyAddress: Boolean,
        onBack: () -> Unit,
        selectedAreaCode: MutableState<String>,
        onAreaCodeSelected: (String) -> Unit,
        onEditAddress: (UserAddressType) -> Unit,
        suggestedAddress: Pair<UserAddressType, AddressDetails>?,
        onSave: (AddressDetails) -> Unit,
        onEmergencyAddressCheckboxChanged: (Boolean) -> Unit
) {
    val analytics: Analytics = LocalAnalytics.current
    // NavigationAction gets only onClick here, so it relies on that type's default icon argument,
    // unlike the explicit Back icon in the emergency form.
    OnboardingTopAppBar(
            modifier,
            TopAppBarConfig(
                    false,
                    ScreenViewEvent(
                            5,
                            screenName = SignupView.ENTER_ADDRESS.value,
                            category = "home"
                    ),
                    NavigationAction(onClick = onBack),
                    null
            )
    ) {
        // The area code popup takes precedence. While it shows, no suggestion dialog is composed,
        // even if a HOME suggestion is pending.
        if (showAreaCodePopup) {
            // The detail records the area code that arrived with uiState, not the one the wheel
            // later centers.
            LaunchedEffect(Unit) {
                analytics.trackScreenView(
                        SignupView.POPUP_AREA_CODE.value,
                        AnalyticsFunnelStep.SIGNUP.value,
                        5,
                        parentScreen = SignupView.ENTER_ADDRESS.value,
                        parentCategory = "home",
                        detail = areaCode
                )
            }

            // selectedArea only seeds the wheel's starting row. selectedAreaCode receives every
            // centered code, and the confirm click logs it as detail before passing it up.
            // Choosing to edit instead sends the user to edit the HOME address.
            AreaCodeSelectionPopup(
                    areaCodes = areaCodes,
                    selectedArea = areaCode,
                    selectedAreaCode = selectedAreaCode,
                    onAreaCodeSelected = { code ->
                        analytics.trackClick(
                                SignupView.POPUP_AREA_CODE.value,
                                "use selected area code",
                                AnalyticsFunnelStep.SIGNUP.value,
                                5,
                                parentScreen = SignupView.ENTER_ADDRESS.value,
                                parentCategory = "home",
                                detail = selectedAreaCode.value
                        )
                        onAreaCodeSelected(code)
                    },
                    onDismiss = {
                        analytics.trackClick(
                                SignupView.POPUP_AREA_CODE.value,
                                "edit address",
                                AnalyticsFunnelStep.SIGNUP.value,
                                5,
                                parentScreen = SignupView.ENTER_ADDRESS.value,
                                parentCategory = "home"
                        )
                        onEditAddress(UserAddressType.HOME)
                    }
            )
        } else if (suggestedAddress != null && suggestedAddress.first == UserAddressType.HOME) {
            // Accepting a HOME suggestion goes through onSave, the same callback as the Save
            // button.
            SuggestedAddressDialog(
                    suggestedAddress = suggestedAddress,
                    onSuggestedAddressChanged = { onSave(it) },
                    onSuggestedAddressTypeChanged = { onEditAddress(it) }
            )
        }

        Column(
                modifier = Modifier.padding(20.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top
        ) {
            // Heading, limited to two lines.
            AppText(
                    text = stringResource(id = R.string.lets_get_your_address),
                    maxLines = 2,
                    style =
                            MaterialTheme.typography
                                    .headlineMedium
                                    .copy(
                                            color = MaterialTheme.colorScheme.onSurface,
                                            fontWeight = FontWeight.Bold
                                    )
            )

            Spacer(Modifier.height(24.dp))
            AppText(
                    text = stringResource(R.string.signup_e911_advisory_alternate),
                    style =
                            MaterialTheme.typography
                                    .bodyMedium
                                    .copy(color = MaterialTheme.colorScheme.onSurface)
            )

            Spacer(Modifier.height(24.dp))

            // The emergency controls are passed in as extraContent, so they land between the zip
            // code field and the Save button of the shared form.
            AddressForm(
                    modifier = Modifier.fillMaxSize(),
                    street = street,
                    addressState = addressState,
                    extraContent = {
                        Spacer(Modifier.height(24.dp))
                        if (!showEmergencyAddress) {
                            // Shown while the uiState emergency address is incomplete: a text link
                            // that requests editing the EMERGENCY address.
                            AppText(
                                    modifier =
                                            Modifier.clickable {
                                                // The click is tracked before onEditAddress runs.
                                                analytics.trackClick(
                                                        SignupView.ENTER_ADDRESS.value,
                                                        "add emergency address",
                                                        AnalyticsFunnelStep.SIGNUP.value,
                                                        5,
                                                        category = "home"
                                                )
                                                onEditAddress(UserAddressType.EMERGENCY)
                                            },
                                    text = stringResource(R.string.add_e911_address),
                                    maxLines = 2,
                                    style =
                                            MaterialTheme.typography
                                                    .bodyMedium
                                                    .copy(
                                                            color = MaterialTheme.colorScheme.primary,
                                                            fontWeight = FontWeight.SemiBold
                                                    )
                            )
                        } else {
                            // Shown once the emergency address is complete: a checkbox, its label
                            // and an edit link in one row.
                            Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                            ) {
                                // A minimum interactive size of 0.dp removes the extra
                                // touch-target padding Material adds around the checkbox, so it
                                // sits flush with its label.
                                CompositionLocalProvider(
                                        LocalMinimumInteractiveComponentSize provides 0.dp
                                ) {
                                    // The checked state comes from uiState.isEmergencyChecked, so
                                    // the box changes only after the caller updates it. The detail
                                    // logs the negation of the current value: an unchecked box
                                    // logs "true", the value a tap requests.
                                    Checkbox(
                                            checked = isEmergencyChecked,
                                            onCheckedChange = { checked ->
                                                analytics.trackClick(
                                                        SignupView.ENTER_ADDRESS.value,
                                                        "add emergency address check",
                                                        AnalyticsFunnelStep.SIGNUP.value,
                                                        5,
                                                        category = "home",
                                                        detail = (!isEmergencyChecked).toString()
                                                )
                                                if (showEmergencyAddress) {
                                                    // Passes the requested checked state up to the
                                                    // caller.
                                                    onEmergencyAddressCheckboxChanged(checked)
                                                } else {
                                                    onEditAddress(UserAddressType.EMERGENCY)
                                                }
                                            },
                                            modifier =
                                                    Modifier.padding(end = 8.dp)
                                                            .testTag("useEmergencyAddressCheckbox")
                                    )

                                    // weight(1f) gives the label the remaining width, so the edit
                                    // link keeps its natural width at the end of the row.
                                    AppText(
                                            modifier = Modifier.weight(1f),
                                            text =
                                                    stringResource(
                                                            R.string.instructions_e911_different_address
                                                    ),
                                            maxLines = 2,
                                            style =
                                                    MaterialTheme.typography
                                                            .bodyMedium
                                                            .copy(color = MaterialTheme.colorScheme.onSurface)
                                    )

                                    if (showEmergencyAddress) {
                                        // The whole row, icon and label together, is the click
                                        // target for editing the EMERGENCY address.
                                        Row(
                                                modifier =
                                                        Modifier.wrapContentWidth()
                                                                .padding(start = 4.dp)
                                                                .clickable {
                                                                    analytics.trackClick(
                                                                            SignupView.ENTER_ADDRESS.value,
                                                                            "edit emergency address",
                                                                            AnalyticsFunnelStep.SIGNUP.value,
                                                                            5,
                                                                            category = "home"
                                                                    )
                                                                    onEditAddress(UserAddressType.EMERGENCY)
                                                                },
                                                verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // The contentDescription is empty; the label next to
                                            // the icon names the action.
                                            Icon(
                                                    painter = painterResource(R.drawable.edit_square),
                                                    contentDescription = "",
                                                    modifier = Modifier.padding(horizontal = 4.dp),
                                                    tint = MaterialTheme.colorScheme.primary
                                            )
                                            AppText(
                                                    text = stringResource(id = R.string.edit),
                                                    maxLines = 1,
                                                    style =
                                                            MaterialTheme.typography
                                                                    .bodyMedium
                                                                    .copy(
                                                                            color = MaterialTheme.colorScheme.primary,
                                                                            fontWeight = FontWeight.SemiBold
                                                                    )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    },
                    onChange = { newAddress ->
                        analytics.trackClick(
                                SignupView.ENTER_ADDRESS.value,
                                "save",
                                AnalyticsFunnelStep.SIGNUP.value,
                                5,
                                category = "home"
                        )
                        onSave(newAddress)
                    }
            )
        }
    }
}

/**
 * Shared address fields. Each field keeps its own saveable text and also writes every change into
 * addressState, so the caller's draft matches what is on screen. The Save button exists only while
 * isAddressValid passes, and it emits AddressDetails built from the local values.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddressForm(
        modifier: Modifier,
        street: String?,
        addressState: MutableState<UserAddress>,
        extraContent: @Composable () -> Unit = {},
        onChange: (AddressDetails) -> Unit
) {
    val analytics: Analytics = LocalAnalytics.current
    val address = addressState.value
    val context = LocalContext.current
    // Loaded from resources once and saved with the other state. The code below reads it by
    // position, and entry 0 is never offered as a choice.
    val states by rememberSaveable {
        mutableStateOf(context.resources.getStringArray(R.array.spinner_states))
    }
    // Keyed on address. Every edit replaces addressState.value, which changes the key and reseeds
    // these fields from the new address. The edit already wrote that same value, so the visible
    // text does not change. A change to addressState from outside, though, overwrites what is on
    // screen.
    var streetAddress by rememberSaveable(address) { mutableStateOf(address.street) }
    var streetAddress2 by rememberSaveable(address) { mutableStateOf(address.extraDetails) }
    var city by rememberSaveable(address) { mutableStateOf(address.city) }
    var zipCode by rememberSaveable(address) { mutableStateOf(address.zipCode) }
    // Without a saved or given state, a fixed entry of the states list is preselected
    var selectedState by
            rememberSaveable(address, street) {
                // Chosen in this order: address.state, then the street argument, and only when
                // both are null the list entry. A non-null but empty address.state still wins.
                mutableStateOf(address.state ?: street ?: states[49])
            }

    // Recomputed on every recomposition from the local field values, so validity follows each
    // keystroke.
    val isValid = isAddressValid(streetAddress, streetAddress2, city, zipCode, selectedState)
    // Only the dropdown's open flag. It is not keyed on address, so it survives the reseeding
    // above.
    var expanded by rememberSaveable { mutableStateOf(false) }

    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // The value shows "" when the street is null; the draft itself stays null until the first
        // edit.
        OutlinedTextField(
                value = streetAddress ?: "",
                onValueChange = { newValue: String ->
                    if (streetAddress.isNullOrEmpty() &&
                                    newValue.length > 1 &&
                                    address.type == UserAddressType.HOME
                    ) {
                        // Logged only for the HOME form, and only when a single change turns an
                        // empty field into more than one character, as when a whole entry is
                        // inserted at once. Typing "1" and then "12" does not log, because the
                        // second change finds the field already non-empty.
                        analytics.logEvent("home_address_autosuggest_used")
                    }
                    streetAddress = newValue
                    addressState.value = addressState.value.copy(street = newValue)
                },
                modifier =
                        Modifier.fillMaxWidth()
                                .semantics {
                                    // contentType tags the field as a street address for the
                                    // platform autofill service.
                                    contentType = ContentType.AddressStreet
                                    contentDescription = "street address input field"
                                }
                                .testTag("streetAddressInput"),
                label = {
                    AppText(
                            text =
                                    stringResource(
                                            if (address.type == UserAddressType.HOME)
                                                    R.string.home_address
                                            else R.string.e911_address
                                    )
                    )
                },
                keyboardOptions =
                        KeyboardOptions(
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                        )
        )

        Spacer(Modifier.height(16.dp))

        OutlinedTextField(
                value = streetAddress2 ?: "",
                onValueChange = { newValue: String ->
                    streetAddress2 = newValue
                    addressState.value = addressState.value.copy(extraDetails = newValue)
                },
                modifier =
                        Modifier.fillMaxWidth()
                                .semantics {
                                    contentType = ContentType.AddressAuxiliaryDetails
                                    contentDescription = "address auxiliary details input field"
                                }
                                .testTag("streetAddress2Input"),
                label = { AppText(text = stringResource(R.string.address_line_2)) },
                placeholder = { AppText(text = stringResource(R.string.apartment_suite_unit)) },
                keyboardOptions =
                        KeyboardOptions(
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                        )
        )

        Spacer(Modifier.height(16.dp))

        // City edits are mirrored the same way; the keyboard options also ask for a capitalization
        // mode.
        OutlinedTextField(
                value = city ?: "",
                onValueChange = { newValue: String ->
                    city = newValue
                    addressState.value = addressState.value.copy(city = newValue)
                },
                modifier =
                        Modifier.fillMaxWidth()
                                .semantics { contentType = ContentType.AddressLocality }
                                .testTag("cityInput"),
                label = { AppText(text = stringResource(R.string.city)) },
                keyboardOptions =
                        KeyboardOptions(
                                capitalization = KeyboardCapitalization.Words,
                                keyboardType = KeyboardType.Text,
                                imeAction = ImeAction.Next
                        )
        )

        Spacer(Modifier.height(16.dp))

        Row(horizontalArrangement = Arrangement.Start) {
            // onExpandedChange ignores the requested value and simply toggles, so each tap on the
            // anchor flips the menu.
            ExposedDropdownMenuBox(
                    expanded = expanded,
                    onExpandedChange = { expanded = !expanded }
            ) {
                // Read-only with a no-op onValueChange, so the menu below is the only way to
                // change the state.
                OutlinedTextField(
                        value = selectedState,
                        onValueChange = {},
                        modifier =
                                Modifier.fillMaxWidth()
                                        .menuAnchor(MenuAnchorType.PrimaryNotEditable, true)
                                        .semantics {
                                            contentType = ContentType.AddressRegion
                                            contentDescription = "state input field"
                                        }
                                        .testTag("stateDropdownMenu"),
                        readOnly = true,
                        label = { AppText(text = stringResource(R.string.state)) },
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                        },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
                )

                ExposedDropdownMenu(
                        expanded = expanded,
                        onDismissRequest = { expanded = false }
                ) {
                    // Test tags use each item's index in the full list, so the first offered item
                    // is stateDropdownMenuItem-1.
                    states.forEachIndexed { index, state ->
                        // The first entry of the states list is not offered as a choice
                        if (index != 0) {
                            // getOrNull always finds a value here, because index comes from
                            // iterating the same list. The choice is written both to the local
                            // field and into addressState, then the menu closes.
                            DropdownMenuItem(
                                    text = { Text(text = state) },
                                    onClick = {
                                        expanded = false
                                        selectedState = states.getOrNull(index)
                                        addressState.value =
                                                addressState.value.copy(state = selectedState)
                                    },
                                    modifier = Modifier.testTag("stateDropdownMenuItem-$index")
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // A change is accepted only if every character is a digit. Anything else, such as a pasted
        // "96 813", is dropped and the field keeps its previous text. An empty string passes, so
        // the field can be cleared.
        OutlinedTextField(
                value = zipCode ?: "",
                onValueChange = { newValue: String ->
                    if (TextUtils.isDigitsOnly(newValue)) {
                        zipCode = newValue
                        addressState.value = addressState.value.copy(zipCode = newValue)
                    }
                },
                modifier =
                        Modifier.fillMaxWidth()
                                .semantics {
                                    contentType = ContentType.PostalCode
                                    contentDescription = "zip code input field"
                                }
                                .testTag("zipCodeInput"),
                label = { AppText(text = stringResource(R.string.zip_code)) },
                keyboardOptions =
                        KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done
                        )
        )

        // Content from the caller goes after the last field and before Save, so the home form's
        // emergency controls appear above the button.
        extraContent()

        // When the fields are invalid the button is left out entirely rather than shown disabled,
        // which is why enabled is set to true.
        if (isValid) {
            Spacer(Modifier.height(16.dp))
            Button(
                    onClick = {
                        onChange(
                                AddressDetails(
                                        streetAddress,
                                        streetAddress2,
                                        city,
                                        zipCode,
                                        selectedState
                                )
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = true,
                    content = { Text(text = stringResource(R.string.save)) }
            )
        }
    }
}

/**
 * Suggestion dialog. It logs its screen view once and shows the suggested AddressDetails formatted
 * inside a bordered box. It reports either acceptance, passing the suggested details, or a request
 * to edit, passing the suggestion's type.
 */
@Composable
private fun SuggestedAddressDialog(
        suggestedAddress: Pair<UserAddressType, AddressDetails>,
        onSuggestedAddressChanged: (AddressDetails) -> Unit,
        onSuggestedAddressTypeChanged: (UserAddressType) -> Unit
) {
    val analytics: Analytics = LocalAnalytics.current
    // parentCategory follows the suggestion's type: EMERGENCY gives "emergency" and any other type
    // gives "home".
    LaunchedEffect(Unit) {
        analytics.trackScreenView(
                SignupView.POPUP_ADDRESS_SUGGESTION.value,
                AnalyticsFunnelStep.SIGNUP.value,
                5,
                parentScreen = SignupView.ENTER_ADDRESS.value,
                parentCategory =
                        if (suggestedAddress.first == UserAddressType.EMERGENCY) "emergency"
                        else "home"
        )
    }
    // An outside tap does not close it, so the user answers with one of the two buttons.
    AppDialog(
            dismissButtonTextRes = R.string.edit_address,
            onDismiss = {
                analytics.trackClick(
                        SignupView.POPUP_ADDRESS_SUGGESTION.value,
                        "edit address",
                        AnalyticsFunnelStep.SIGNUP.value,
                        5,
                        parentScreen = SignupView.ENTER_ADDRESS.value,
                        parentCategory =
                                if (suggestedAddress.first == UserAddressType.EMERGENCY) "emergency"
                                else "home"
                )
                onSuggestedAddressTypeChanged(suggestedAddress.first)
            },
            title = stringResource(id = R.string.suggested_address),
            content = {
                Box(
                        modifier =
                                Modifier.border(
                                        1.dp,
                                        MaterialTheme.colorScheme.outline,
                                        MaterialTheme.shapes.medium
                                )
                ) {
                    // The suggested details are shown on one line of parts, and maxLines of 4 bounds the height
                    // of the box.
                    AppText(
                            modifier = Modifier.padding(8.dp),
                            text = with(suggestedAddress.second) { formatAddressParts(street, extraDetails, city, state, zipCode) },
                            maxLines = 4,
                            style =
                                    MaterialTheme.typography
                                            .bodyMedium
                                            .copy(color = MaterialTheme.colorScheme.onSurface)
                    )
                }
            },
            onConfirm = {
                analytics.trackClick(
                        SignupView.POPUP_ADDRESS_SUGGESTION.value,
                        "use suggested address",
                        AnalyticsFunnelStep.SIGNUP.value,
                        5,
                        parentScreen = SignupView.ENTER_ADDRESS.value,
                        parentCategory =
                                if (suggestedAddress.first == UserAddressType.EMERGENCY) "emergency"
                                else "home"
                )
                onSuggestedAddressChanged(suggestedAddress.second)
            },
            confirmButtonTextRes = R.string.use_suggested_address,
    )
}

/**
 * Vertical picker: a fixed-height LazyColumn that snaps by row, padded with blank rows so every
 * item can reach the middle. It reports the index of whichever item sits closest to the viewport's
 * center.
 */
@Composable
fun WheelPicker(
        items: List<String>,
        visibleItemCount: Int = 5,
        initialIndex: Int,
        onItemSelected: (Int) -> Unit
) {
    val itemHeight = 40.dp
    // With the default 5 visible rows this is 2. It is both the number of blank rows before and
    // after the items and the number of rows above the center.
    val centerItemOffset: Int = visibleItemCount / 2

    // The first visible row is list index initialIndex, so the center row is initialIndex +
    // centerItemOffset, which after the leading spacers is item initialIndex. For example,
    // initialIndex 3 with 5 rows puts list index 5, which is item 3, in the middle.
    val listState: LazyListState = rememberLazyListState(initialFirstVisibleItemIndex = initialIndex)

    // Handle scroll changes
    LaunchedEffect(Unit) {
        // Emits on every layout change, including each scroll frame. While nothing is visible,
        // minByOrNull gives null and mapNotNull drops it. distinctUntilChanged then limits
        // callbacks to real changes of the centered row.
        snapshotFlow { listState.layoutInfo }
                .mapNotNull { layoutInfo ->
                    val viewportCenter =
                            (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
                    // Picks the visible row whose midpoint lies closest to the viewport midpoint.
                    // For example, a viewport from 0 to 200 has its center at 100, and 40-high
                    // rows at offsets 80 and 120 have midpoints 100 and 140, so the row at 80
                    // wins.
                    layoutInfo.visibleItemsInfo
                            .minByOrNull { abs(it.offset + it.size / 2 - viewportCenter) }
                            ?.index
                }
                .distinctUntilChanged()
                .collect { index ->
                    val itemIndex = index - centerItemOffset
                    // The list index counts the leading spacers, so centerItemOffset is
                    // subtracted. Spacer rows then fall outside items.indices and are never
                    // reported. With 2 spacers, list index 2 is item 0 and list index 1 is
                    // dropped.
                    if (itemIndex in items.indices) {
                        onItemSelected(itemIndex)
                    }
                }
    }

    Box(modifier = Modifier.padding(top = 16.dp)) {
        // The height is exactly visibleItemCount rows, 200 dp for the default 5, and the fling
        // snaps to row boundaries. Whole rows therefore stay in view, with one row in the middle
        // band.
        LazyColumn(
                modifier = Modifier.height(itemHeight * visibleItemCount),
                state = listState,
                flingBehavior = rememberSnapFlingBehavior(listState),
                content = {
                    // Empty rows above and below let the first and last items reach the center
                    items(centerItemOffset) { Spacer(modifier = Modifier.height(itemHeight)) }
                    items(items) { item -> Text(text = item, modifier = Modifier.height(itemHeight)) }
                    items(centerItemOffset) { Spacer(modifier = Modifier.height(itemHeight)) }
                }
        )

        // Highlighted center item
        Box(
                modifier =
                        Modifier.align(Alignment.Center)
                                .fillMaxWidth()
                                .height(itemHeight)
                                .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.2f), MaterialTheme.shapes.medium)
        )
    }
}

/**
 * Dialog wrapping WheelPicker for choosing an area code. Each centered code is written into
 * selectedAreaCode, and confirming passes that value to onAreaCodeSelected. The secondary button
 * calls onDismiss only when one is given. The default title, message and button text come from
 * string resources.
 */
@Composable
fun AreaCodeSelectionPopup(
        areaCodes: List<String>,
        selectedArea: String?,
        selectedAreaCode: MutableState<String>,
        title: String? = stringResource(R.string.area_code_title),
        message: String? = stringResource(R.string.area_code_inquiry),
        dismissButtonText: Int? = R.string.edit_address,
        onAreaCodeSelected: (String) -> Unit,
        onDismiss: (() -> Unit)? = null
) {
    // The wheel starts at selectedArea's position in areaCodes. A null or missing selectedArea
    // makes indexOf return -1, which is raised to 0, so the wheel starts on the first code. An
    // index that maps to no code stores "". Tapping outside does not close the dialog.
    AppDialog(
            dismissButtonTextRes = dismissButtonText,
            onDismiss = { onDismiss?.invoke() },
            title = title,
            text = message,
            content = {
                val initialIndex = areaCodes.indexOf(selectedArea).coerceAtLeast(0)
                WheelPicker(
                        items = areaCodes,
                        initialIndex = initialIndex,
                        onItemSelected = { index ->
                            selectedAreaCode.value = areaCodes.getOrNull(index) ?: ""
                        }
                )
            },
            onConfirm = { onAreaCodeSelected(selectedAreaCode.value) },
            confirmButtonTextRes = R.string.use_selected_code,
    )
}

/*
 * The screen for entering and saving the user's emergency (e911) address. The view model publishes
 * two streams. Address states fill the form and switch between an editable form and a read-only
 * provisional address. Message states report save results: saved, provisional, suggestions or
 * error. The GPS button obtains fine-location permission, connects a GoogleApiClient, takes the
 * first location update, reverse-geocodes it on a worker thread, fills the form, and disconnects.
 * A progress dialog is shown before each asynchronous step and is dismissed by whichever callback
 * ends that step.
 */
package com.evrevia.olelo.location;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.R;
import com.evrevia.olelo.customviews.address.OleloAddressForm;
import com.evrevia.olelo.customviews.address.suggestion.AddressSuggestionDialogFragment;
import com.evrevia.olelo.progress.OleloAutoDismissDialogFragment;
import com.evrevia.olelo.signup.step4.OleloStatePickerDialogFragment;

import org.linphone.fragments.StatusBarModel;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import app.core.AddressData;
import app.core.AddressSaveRequest;
import app.core.AddressState;
import app.core.DialogUtils;
import app.core.LocationResult;
import app.core.Logger;
import app.core.TaskRedirector;

public class OleloLocationActivity extends OleloLocationBaseActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Holds the latest coordinates; onLocationChanged writes them here and reads them back before
     * geocoding.
     */
    @Inject public LoginManager userSession;
    /**
     * Non-null only from connectLocationClient until disconnectLocationClient. That null check
     * stops repeated GPS taps from building a second client.
     */
    public GoogleApiClient googleApiClient = null;
    public OleloLocationViewModel viewModel;
    public OleloAddressForm addressForm;
    public RelativeLayout provisionalAddressLayout;
    public TextView provisionalAddressText;
    public TextView provisionalAddressDisclaimer;
    public Button saveButton;
    public Button gpsButton;
    /**
     * The address Save is compared with. It stays null until the first address state arrives, and
     * while null, updateSaveEnabled leaves the button disabled as onCreate set it.
     */
    public AddressData lastSubmittedAddress = null;
    public OleloAutoDismissDialogFragment autoDismissDialog;
    @Inject public TaskRedirector exitHandler;

    /**
     * Static accessors that the anonymous suggestion listener in showSuggestions uses to reach the
     * form and view model.
     */
    public static OleloAddressForm addressFormOf(OleloLocationActivity v) {
        return v.addressForm;
    }

    public static OleloLocationViewModel viewModelOf(OleloLocationActivity v) {
        return v.viewModel;
    }

    /**
     * The progress dialog stays up until the view model publishes the next address or message
     * state, whose handlers dismiss it.
     */
    private void onCancelConfirmed(AlertDialog dialog) {
        dialog.dismiss();
        showProgressDialog();
        this.viewModel.deleteProvisionalAddress();
    }

    /**
     * z is whether the device has GPS hardware, captured in onCreate. The form is editable only
     * when there is no provisional address.
     */
    private void applyAddressState(boolean z, AddressState state) {
        dismissProgressDialog();
        AddressData address = state.getAddress() != null ? state.getAddress().toFormData() : null;
        this.addressForm.setData(address);
        this.addressForm.setEnabled(state.getProvisionalAddress() == null);
        // The baseline is read back from the form rather than taken from the state, so
        // updateSaveEnabled compares like with like. For example, a loaded address becomes the
        // baseline and Save stays disabled. Editing the street enables it, and editing it back
        // disables it again.
        this.lastSubmittedAddress = this.addressForm.getFormData();
        if (state.getProvisionalAddress() != null) {
            // 0 is View.VISIBLE and 8 is View.GONE. With a provisional address, Save and GPS are
            // hidden and only the read-only text and its close button remain.
            this.provisionalAddressLayout.setVisibility(0);
            this.provisionalAddressDisclaimer.setVisibility(0);
            this.saveButton.setVisibility(8);
            this.gpsButton.setVisibility(8);
            this.provisionalAddressText.setText(state.getProvisionalAddress().toString());
            return;
        }
        this.provisionalAddressLayout.setVisibility(8);
        this.provisionalAddressDisclaimer.setVisibility(8);
        this.saveButton.setVisibility(0);
        // After a provisional address is cleared, the GPS button reappears only on devices that
        // report GPS.
        if (z) {
            this.gpsButton.setVisibility(0);
        }
    }

    /**
     * The checks are exclusive, in order: saved, then provisional, then suggestions, then error. A
     * state that matches none of them only dismisses the progress dialog.
     */
    private void handleState(LocationResult state) {
        dismissProgressDialog();
        String errorMessage = state.getErrorMessage();
        if (state.isSaved()) {
            this.autoDismissDialog.showDialog(getSupportFragmentManager());
            // The saved address becomes the baseline that Save is compared with.
            this.lastSubmittedAddress = this.addressForm.getFormData();
            this.saveButton.setEnabled(false);
        } else if (state.isProvisional()) {
            // The disclaimer's OK button hands control to exitHandler, which leaves this screen.
            showDisclaimer();
        } else if (state.getSuggestion() != null) {
            showSuggestions(state.getSuggestion());
        } else if (errorMessage != null) {
            DialogUtils.showMessageDialog(this, getString(R.string.generic_error_title), errorMessage);
        }
    }

    private void onCloseClicked(View view) {
        showCancelDialog();
    }

    private void applySelectedState(String str) {
        this.addressForm.setStateText(str);
    }

    private void onDisclaimerAcknowledged(AlertDialog dialog) {
        dialog.dismiss();
        this.exitHandler.redirect(this);
    }

    /**
     * A result of 0 is PackageManager.PERMISSION_GRANTED; any other value is reported as denied.
     */
    @Override
    public boolean isPermissionGranted(String str) {
        int checkPermission = getPackageManager().checkPermission(str, getPackageName());
        Logger.info("[Permission] " + str + " permission is " + (checkPermission == 0 ? "granted" : "denied"));
        return checkPermission == 0;
    }

    /**
     * Connection results arrive asynchronously in onConnected or onConnectionFailed. If a client
     * already exists, the call does nothing.
     */
    public final void connectLocationClient() {
        if (this.googleApiClient == null) {
            this.googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            this.googleApiClient.connect();
        }
    }

    /**
     * Setting the field back to null lets the next GPS tap build a fresh client.
     */
    public final void disconnectLocationClient() {
        GoogleApiClient googleApiClient = this.googleApiClient;
        if (googleApiClient != null) {
            googleApiClient.disconnect();
            this.googleApiClient = null;
        }
    }

    /**
     * Save and GPS are checked separately by id. An invalid form only shows a snackbar and never
     * reaches the view model.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.olelo_location_save) {

            if (this.addressForm.isFormValid()) {
                showProgressDialog();
                this.viewModel.saveAddress(new AddressSaveRequest(this.addressForm.getFormData(), false));
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.olelo_fill_out_form), 0).show();
            }
        }
        if (id == R.id.olelo_location_gps) {

            showProgressDialog();

            // requestPermission asks only when the permission is missing. If it is already
            // granted, the client connects at once. Otherwise the grant arrives in
            // onRequestPermissionsResult, which connects from there.
            this.requestPermission("android.permission.ACCESS_FINE_LOCATION");
            if (this.isPermissionGranted("android.permission.ACCESS_FINE_LOCATION")) {

                this.connectLocationClient();
            }
        }
    }

    /**
     * The last known location is only logged; the form is filled only from updates. The 10-minute
     * interval is set as both the normal and fastest interval. In practice only one update is
     * used, because onLocationChanged disconnects the client. A missing permission surfaces as the
     * SecurityException that is logged here.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
            if (lastLocation != null) {
                Logger.debug("Location services onConnected: %s, %s", String.valueOf(lastLocation.getLatitude()), String.valueOf(lastLocation.getLongitude()));
            } else {
                Logger.warn("Google location services API says it has no last known location for this device.");
            }

            Logger.debug("Connected to location services, initializing location updates.");
            LocationRequest request = new LocationRequest();
            long interval = TimeUnit.MINUTES.toMillis(10L);
            request.setInterval(interval);
            request.setFastestInterval(interval);
            request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(this.googleApiClient, request, this);
        } catch (SecurityException e) {
            Logger.error(e);
        }

    }

    /**
     * A failed connection dismisses the progress dialog. A suspended connection, handled below,
     * only logs.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.warn("Location services connection failed.");
        dismissProgressDialog();
    }

    @Override
    public void onConnectionSuspended(int n) {
        Logger.warn("Location services connection suspended.");
    }

    /**
     * Both observers are registered before showProgressDialog and refresh. The first published
     * state therefore reaches the form and dismisses the dialog.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Logger.debug("%s - %s", this.getClass().getSimpleName(), this.hashCode());
        autoDismissDialog = OleloAutoDismissDialogFragment.newInstance(null);
        Logger.info("OleloLocationFragment started.");



        bottomBarLocked = true;
        exitOnBack = false;

        StatusBarModel.StatusBarModelBuilder builder = new StatusBarModel.StatusBarModelBuilder(getString(R.string.label_e911_address));
        builder.setBackAction(this::finishWithExit);

        onStatusOptionSelected(301, new StatusBarModel(builder));
        View contentView = LayoutInflater.from(this).inflate(R.layout.olelo_location_fragment, null, false);
        LinearLayout container = findViewById(R.id.fragmentContainer);
        container.addView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        if (isLargeLayout()) {
            findViewById(R.id.fragmentContainer2).setVisibility(View.GONE);
        }




        viewModel = new ViewModelProvider(this).get(OleloLocationViewModel.class);

        addressForm = findViewById(R.id.address_input);
        // Each validity change of the form recomputes whether Save is enabled.
        addressForm.setFormStateListener(valid -> updateSaveEnabled(valid));
        addressForm.setStateViewListener(() -> {
            showStatePicker();
        });
        addressForm.clearHints();

        provisionalAddressLayout = findViewById(R.id.rl_provisional_address);
        provisionalAddressText = findViewById(R.id.tv_provisional_address);
        provisionalAddressDisclaimer = findViewById(R.id.tv_provisional_address_disclaimer);
        View closeButton = findViewById(R.id.btn_provisional_address);
        closeButton.setOnClickListener(this::onCloseClicked);

        saveButton = findViewById(R.id.olelo_location_save);
        // Starts disabled. It is enabled only once the form is valid and differs from
        // lastSubmittedAddress.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);

        gpsButton = findViewById(R.id.olelo_location_gps);
        gpsButton.setOnClickListener(this);
        // The GPS feature flag is captured once and reused by every address state, so the button
        // never appears on devices without GPS.
        boolean hasFeature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        if (!hasFeature) {
            gpsButton.setVisibility(View.GONE);
        }

        this.viewModel.getAddressStateLive().observe(this, state -> applyAddressState(hasFeature, state));
        this.viewModel.getMessageStateLive().observe(this, state -> handleState(state));
        showProgressDialog();
        viewModel.refresh();
    }

    /**
     * Coordinates are stored in the session and read back. A value of exactly 0.0 on either axis
     * skips geocoding; for example 21.3, 0.0 leaves the form untouched. The client is disconnected
     * and the dialog dismissed right away, so the form may fill after the dialog has closed.
     */
    @Override
    public void onLocationChanged(Location location) {
        Logger.debug("Location updated to " + location.getLatitude() + ", " + location.getLongitude());
        this.userSession.setLocation(location.getLatitude(), location.getLongitude());
        double latitude = this.userSession.getLatitude();
        double longitude = this.userSession.getLongitude();
        if (latitude != 0.0 && longitude != 0.0) {
            Geocoder geocoder = new Geocoder(this.getBaseContext(), Locale.getDefault());
            // The lookup may go over the network, so it runs off the main thread and the form is
            // filled back on it.
            new Thread(() -> {
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    // Only null is checked here. An empty list throws at get(0) and ends up in the
                    // catch below, logged like any other failure.
                    if (addresses != null) {
                        Address address = addresses.get(0);
                        String thoroughfare = address.getThoroughfare();
                        // The feature name and thoroughfare are joined with a space; for example
                        // "123" and "Main St" give "123 Main St". Without a thoroughfare, the
                        // feature name alone is used.
                        String street = thoroughfare != null ? address.getFeatureName() + " " + thoroughfare : address.getFeatureName();
                        String locality = address.getLocality();
                        String postalCode = address.getPostalCode();
                        String adminArea = address.getAdminArea();
                        runOnUiThread(() -> this.addressForm.setData(new AddressData(street, null, locality, adminArea, postalCode)));
                    }
                } catch (Exception e) {
                    Logger.warn("Error converting coordinates to an address");
                    Logger.error(e);
                }
            }).start();
        }

        this.disconnectLocationClient();
        dismissProgressDialog();
    }

    /**
     * Request code 2 matches the one used by requestPermission. An empty result array, as when the
     * request is cancelled, is treated as a denial and ends the GPS attempt.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == 2) {
            if (iArr.length <= 0 || iArr[0] != 0) {
                showToast(getString(R.string.toast_permission_denied));
                dismissProgressDialog();
                return;
            }
            connectLocationClient();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBottomBar();
    }

    /**
     * Disconnecting here stops location updates from reaching an activity that is being destroyed.
     */
    @Override
    public void onDestroy() {
        this.disconnectLocationClient();
        super.onDestroy();
    }

    /**
     * Only the yes button has a callback, which runs onCancelConfirmed to delete the provisional
     * address.
     */
    public final void showCancelDialog() {
        DialogUtils.showDialog(this,
                null,
                getString(R.string.provisional_address_cancel_confirmation),
                getString(R.string.provisional_address_cancel_button_yes),
                getString(R.string.provisional_address_cancel_button_no), true, true,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        onCancelConfirmed(dialog);
                    }
                }, null);

    }

    public final void showDisclaimer() {
        DialogUtils.showDialog(this,
                null,
                getString(R.string.provisional_address_disclaimer),
                getString(android.R.string.ok),
                null,
                true,
                false,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        onDisclaimerAcknowledged(dialog);
                    }
                },
                null
        );
    }

    /**
     * Choosing a suggestion writes it into the form and resubmits what the form then holds,
     * carrying the request's confirmed flag over unchanged. Continuing does nothing beyond closing
     * the picker.
     */
    public final void showSuggestions(AddressSaveRequest request) {
        AddressSuggestionDialogFragment.FACTORY.createInstance().show(
                request.getSuggestions(),
                new AddressSuggestionDialogFragment.Listener() {
                    @Override
                    public void onContinue() {

                    }

                    @Override
                    public void onUseAddress(AddressData address) {
                        OleloLocationActivity.addressFormOf(OleloLocationActivity.this).setData(address);
                        showProgressDialog();
                        OleloLocationActivity.viewModelOf(OleloLocationActivity.this).saveAddress(
                                new AddressSaveRequest(OleloLocationActivity.addressFormOf(OleloLocationActivity.this).getFormData(), request.isConfirmed())
                        );
                    }
                },
                getSupportFragmentManager(),
                "e911"
        );
    }

    /**
     * While the form is invalid or there is no baseline yet, the button keeps whatever enabled
     * state it already has.
     */
    public final void updateSaveEnabled(boolean valid) {
        if (valid && this.lastSubmittedAddress != null) {
            this.saveButton.setEnabled(!lastSubmittedAddress.equals(addressForm.getFormData()));
        }

    }

    /**
     * The picker opens on the form's current state value, and a selection is written back to the
     * form's state field.
     */
    public final void showStatePicker() {
        String state = addressForm.getFormData().getState();
        OleloStatePickerDialogFragment picker = OleloStatePickerDialogFragment.Companion.newInstance(state);
        picker.setListener(selected -> applySelectedState(selected));
        showFragment(picker);
    }

    public void requestPermission(String permissions) {
        if (!isPermissionGranted(permissions)) {
            Logger.info("[Permission] Requesting " + permissions + " permission");
            ActivityCompat.requestPermissions(this, new String[]{permissions}, 2);
        }
    }

    /**
     * All fragments passed in share the tag "OleloStatePicker". A second call while one is showing
     * is ignored, so repeated taps do not stack pickers.
     */
    public final void showFragment(DialogFragment fragment) {
        String id = "OleloStatePicker";
        boolean alreadyDisplayed = this.getSupportFragmentManager().findFragmentByTag(id) != null;
        if (alreadyDisplayed) return;
        fragment.show(this.getSupportFragmentManager(), id);

    }

}

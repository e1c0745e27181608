/*
 * Holds the address screen's state and talks to the address API for it. loadAddresses fetches the
 * address list and picks its active entry, then chains into loadProvisionalAddress, which
 * publishes both as an AddressState on addressState. saveAddress validates first, and
 * submitAddress then picks a provisional add, an update of the active address, or a plain add.
 * Save, delete and failure outcomes are reported on messageState as LocationResult values.
 * activeAddress and provisionalAddress are shared between the load and build steps, so every
 * request reflects whatever the last load left in them.
 */
package com.evrevia.olelo.location;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrevia.olelo.LoginManager;
import com.evrevia.olelo.R;
import com.evrevia.olelo.api.model.AddAddressRequest;
import com.evrevia.olelo.api.model.GetAddressResponse;
import com.evrevia.olelo.api.model.GetAddressesResponse;
import com.evrevia.olelo.api.model.SIPAccountInfo;
import com.evrevia.olelo.api.model.UpdateAddressRequest;

import app.core.AddressState;
import app.core.AddressUIData;
import app.core.DurationFormatter;
import app.core.LocationResult;
import app.core.Logger;
import common.AzureApi;
import dagger.hilt.android.lifecycle.HiltViewModel;
import dagger.hilt.android.qualifiers.ApplicationContext;
import javax.inject.Inject;
import kotlin.Pair;
import o.AzureApiFactory;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@HiltViewModel
public class OleloLocationViewModel extends ViewModel {
    public final Context          context;
    public final AzureApi              apiService;
    /**
     * Last entry flagged Active in the address list. Only loadAddresses sets it. The request
     * builders read it, and submitAddress uses it to choose an update over an add.
     */
    public       GetAddressResponse activeAddress;
    /**
     * Last entry flagged Active in the provisional list. It is reset on every response in
     * loadProvisionalAddress and is read here only as a fallback source of names for new requests.
     */
    public       GetAddressResponse provisionalAddress;
    public final LoginManager        sipAccount;

    /**
     * Posted only by loadProvisionalAddress, carrying the active and provisional addresses in UI
     * form.
     */
    public final MutableLiveData<AddressState>    addressState = new MutableLiveData<>();
    /**
     * Carries save results, validation suggestions and errors. Every write uses postValue, so
     * several posts made before the main thread runs deliver only the last one.
     */
    public final MutableLiveData<LocationResult> messageState = new MutableLiveData<>();

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    @Inject
    public OleloLocationViewModel(@NonNull @ApplicationContext Context context,
                                  @NonNull AzureApiFactory core,
                                  @NonNull LoginManager sipAccount) {
        this.context = context;
        // The API service is created once here and reused by every call this ViewModel makes.
        this.apiService = core.create();
        this.sipAccount = sipAccount;
    }

    // -------------------------------------------------------------------------
    // Helper
    // -------------------------------------------------------------------------

    public final String getString(int resId) {
        // Resolves user-facing messages against the injected application context, so network
        // callbacks can build them without an activity.
        return context.getString(resId);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    public void refresh() {
        // Reloading starts with the address list; the provisional list is fetched from that call's
        // callback.
        loadAddresses();
    }

    /**
     * Validates the address with the API first. On a 409 (conflict) answer it is
     * saved as a provisional address, on success as the permanent address.
     */
    public void saveAddress(AddressUIData userData) {
        // A success answer becomes an update if an active address is currently loaded, and a new
        // add otherwise. Other answers never reach submitAddress.
        addAddressChecked(userData, isConflict -> submitAddress(userData, isConflict));
    }

    // -------------------------------------------------------------------------
    // Build helpers
    // -------------------------------------------------------------------------

    public final AddAddressRequest buildAddRequest(AddressUIData userData) {
        SIPAccountInfo sipAcc = sipAccount.getSipAccount();
        String firstName = null;
        String lastName = null;

        // Names are taken from the first source that exists:
        // 1. Active address
        // 2. Provisional address
        // 3. SIP account info
        if (activeAddress != null) {
            firstName = activeAddress.FirstName;
            lastName = activeAddress.LastName;
        } else if (provisionalAddress != null) {
            firstName = provisionalAddress.FirstName;
            lastName = provisionalAddress.LastName;
        } else if (sipAcc != null) {
            firstName = sipAcc.FirstName;
            lastName = sipAcc.LastName;
        }

        // Example: with no active address, a provisional address named X Y and a SIP account also
        // present, the request carries X and Y. With none of the three sources, both names are
        // null.
        return AddAddressRequest.fromAddressUIData(userData, firstName, lastName);
    }

    /**
     * Starts from a request built from activeAddress, then overwrites only the address fields the
     * form edits. submitAddress calls it only after checking that activeAddress is non-null.
     */
    public final UpdateAddressRequest buildUpdateRequest(AddressUIData userData) {
        UpdateAddressRequest request = new UpdateAddressRequest(activeAddress);
        // The street line is split into a number and a name. If splitting yields null, both fields
        // are set to null rather than keeping the loaded values.
        Pair<String, String> parts = DurationFormatter.splitStreetAddress(userData.getStreetAddress());
        request.StreetNumber = parts == null ? null : parts.getFirst();
        request.StreetName = parts == null ? null : parts.getSecond();
        request.AddressType = userData.getAddressType();
        request.AddressTypeNumber = userData.getAddressTypeNumber();
        request.City = userData.getCity();
        request.State = userData.getState();
        request.Zip = userData.getZip();
        return request;
    }

    // -------------------------------------------------------------------------
    // API calls
    // -------------------------------------------------------------------------

    public final void updateAddress(UpdateAddressRequest request) {
        // Posts saved(false) on success, as opposed to the saved(true) posted by the provisional
        // add. A 400 maps to the invalid-address message and any other code to the not-saved
        // message.
        apiService.updateAddress(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                // An exception while building the message is only logged, and no result is posted
                // for that response, so observers hear nothing.
                try {
                    if (response.isSuccessful()) {
                        messageState.postValue(LocationResult.saved(false));
                    } else if (response.code() == 400) {
                        messageState.postValue(LocationResult.error(getString(R.string.error_address_invalid)));
                    } else {
                        messageState.postValue(LocationResult.error(getString(R.string.error_address_not_saved)));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call,
                                  @NonNull Throwable t) {
                // Transport failures, as opposed to error responses, are reported as a network
                // error.
                Logger.logError(t, "Failed to update address to api.");
                messageState.postValue(LocationResult.error(getString(R.string.error_no_network)));
            }
        });
    }

    // -------------------------------------------------------------------------
    // Address mutations
    // -------------------------------------------------------------------------

    /**
     * Validates the address with the API. The callback gets true on a 409
     * (conflict) answer and false on success; other answers post a suggested
     * address or an error message.
     */
    public final void addAddressChecked(AddressUIData userData, ConflictCallback onConflictResult) {
        // The request is built when validation starts, so its names come from the addresses loaded
        // at that moment. submitAddress builds a fresh request after the answer arrives.
        AddAddressRequest request = buildAddRequest(userData);
        apiService.validateAddress(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                // Each response leads to exactly one outcome: the callback, a suggestion or an
                // error. A network failure posts the generic error and never calls the callback.
                if (response.isSuccessful()) {
                    onConflictResult.onResult(false);
                } else if (response.code() == 409) {
                    onConflictResult.onResult(true);
                } else {
                    // A rejected address may come back with a corrected version in the error body.
                    // If that parses, it is offered as a suggestion instead of a plain error.
                    AddressUIData parsed = AddressUIData.fromErrorBody(response.errorBody());
                    if (parsed != null) {
                        messageState.postValue(LocationResult.suggestion(parsed));
                    } else {
                        messageState.postValue(LocationResult.error(getString(R.string.error_address_not_valid)));
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call,
                                  @NonNull Throwable t) {
                messageState.postValue(LocationResult.error(getString(R.string.generic_error)));
            }
        });
    }

    /**
     * Uses the same response mapping as updateAddress. submitAddress calls it when no active
     * address is loaded.
     */
    public final void addAddress(AddAddressRequest request) {
        apiService.addAddress(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        messageState.postValue(LocationResult.saved(false));
                    } else if (response.code() == 400) {
                        messageState.postValue(LocationResult.error(getString(R.string.error_address_invalid)));
                    } else {
                        messageState.postValue(LocationResult.error(getString(R.string.error_address_not_saved)));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call,
                                  @NonNull Throwable t) {
                Logger.logError(t, "Failed to add address to api.");
                messageState.postValue(LocationResult.error(getString(R.string.error_no_network)));
            }
        });
    }

    // -------------------------------------------------------------------------
    // Provisional address
    // -------------------------------------------------------------------------

    public final void addProvisionalAddress(AddAddressRequest request) {
        // Differs from addAddress only in the endpoint and in posting saved(true), which lets
        // observers tell a provisional save apart.
        apiService.addProvisionalAddress(request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        messageState.postValue(LocationResult.saved(true));
                    } else if (response.code() == 400) {
                        messageState.postValue(LocationResult.error(getString(R.string.error_address_invalid)));
                    } else {
                        messageState.postValue(LocationResult.error(getString(R.string.error_address_not_saved)));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call,
                                  @NonNull Throwable t) {
                Logger.logError(t, "Failed to add provisional address to api.");
                messageState.postValue(LocationResult.error(getString(R.string.error_no_network)));
            }
        });
    }

    public void deleteProvisionalAddress() {
        // On success, the screen state is reloaded through refresh rather than edited locally, so
        // the next addressState reflects the server's lists. Both failure paths post a fixed text
        // instead of a string resource.
        apiService.deleteOlderProvisionalAddress().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        Logger.debug("Provisional address deleted");
                        refresh();
                    } else {
                        Logger.debug("Delete provisional address FAILED");
                        messageState.postValue(LocationResult.error("There was an error deleting your provisional address. Please try again later."));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call,
                                  @NonNull Throwable t) {
                Logger.logError(t, "Delete provisional address FAILED");
                messageState.postValue(LocationResult.error("There was an error deleting your provisional address. Please try again later."));
            }
        });
    }

    // -------------------------------------------------------------------------
    // Load
    // -------------------------------------------------------------------------

    public final void loadAddresses() {
        // Starts the two-step load. Any response continues into loadProvisionalAddress, but a
        // network failure ends the chain with an error and no new addressState.
        apiService.getAddresses().enqueue(new Callback<GetAddressesResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetAddressesResponse> call,
                                   @NonNull Response<GetAddressesResponse> response) {
                Logger.debug("GetAddressesResponse response code: %d", response.code());
                if (response.isSuccessful()) {
                    // Cleared only on success. On an error response Retrofit gives a null body, so
                    // the previously loaded active address is kept and passed on.
                    activeAddress = null;
                }
                if (response.body() != null) {
                    for (GetAddressResponse address : response.body().addresses) {
                        // If several addresses are flagged Active, the last one wins. No active
                        // entry leaves the field null.
                        if (address.Active) {
                            activeAddress = address;
                        }
                    }
                }
                // The field's current value is passed as the argument, and the provisional step
                // builds its active UI data from that argument.
                loadProvisionalAddress(activeAddress);
            }

            @Override
            public void onFailure(@NonNull Call<GetAddressesResponse> call,
                                  @NonNull Throwable t) {
                Logger.logError(t, "Failed to get addresses from api.");
                messageState.postValue(LocationResult.error(getString(R.string.error_no_network)));
            }
        });
    }

    /**
     * Publishes the given active address together with the provisional list's active entry. On a
     * network failure it only logs, so addressState keeps its previous value.
     */
    public void loadProvisionalAddress(GetAddressResponse address) {
        apiService.getProvisionalAddresses().enqueue(new Callback<GetAddressesResponse>() {
            @Override
            public void onResponse(@NonNull Call<GetAddressesResponse> call,
                                   @NonNull Response<GetAddressesResponse> response) {
                Logger.debug("GetProvisionalAddressesResponse response code: %d", response.code());
                // Cleared on any response, so an error response or a list without an Active entry
                // leaves no provisional address. If several entries are Active, the last one wins.
                provisionalAddress = null;
                if (response.body() != null) {
                    for (GetAddressResponse item : response.body().addresses) {
                        if (item.Active) {
                            provisionalAddress = item;
                        }
                    }
                }
                AddressUIData active = AddressUIData.fromAddress(address);
                AddressUIData provisional = AddressUIData.fromAddress(provisionalAddress);
                if (provisional != null) {
                    // Only the provisional UI data gets this flag. The null check covers
                    // fromAddress returning null.
                    provisional.setProvisional(true);
                }
                addressState.postValue(new AddressState(active, provisional));
            }

            @Override
            public void onFailure(@NonNull Call<GetAddressesResponse> call,
                                  @NonNull Throwable t) {
                Logger.logError(t, "Failed to get provisional address");
            }
        });
    }

    // -------------------------------------------------------------------------
    // State LiveData
    // -------------------------------------------------------------------------

    public LiveData<AddressState>    getAddressStateLive() { return addressState; }
    public LiveData<LocationResult> getMessageStateLive() { return messageState; }

    /**
     * Example: a 409 from validation means a provisional add, whatever activeAddress holds. A 200
     * with an active address loaded means an update of that address, and a 200 with none means a
     * new add.
     */
    private void submitAddress(AddressUIData userData, boolean isProvisional) {
        if (isProvisional) {
            addProvisionalAddress(buildAddRequest(userData));
        } else if (activeAddress != null) {
            updateAddress(buildUpdateRequest(userData));
        } else {
            addAddress(buildAddRequest(userData));
        }
    }

    /**
     * Receives the validation verdict from addAddressChecked; true means the server answered 409.
     */
    public interface ConflictCallback {
        void onResult(boolean isConflict);
    }
}

/*
 * Sends a change-password request to the account API and reports the outcome to observers as an
 * OperationResult on resultLiveData. A failed call gives an error with the throwable's message. An
 * unsuccessful response gives an error with the response message. A successful response counts as
 * success only when its body is present and passwordChanged is true; anything else gives an error
 * with a null message. Only on success is the new password handed to the login manager.
 */
package com.evrevia.olelo.changepassword;

import androidx.lifecycle.LiveData;

import com.evrevia.olelo.api.model.account.ChangePasswordRequest;
import com.evrevia.olelo.api.model.account.ChangePasswordResponse;
import com.evrevia.olelo.api.model.account.UserMetadataBasic;
import com.evrevia.olelo.LoginManager;

import app.core.AccountApi;
import app.core.ApiCall;
import app.core.ApiCallback;
import app.core.ApiProvider;
import app.core.BaseViewModel;
import app.core.MutableObservable;
import app.core.OperationResult;
import app.core.OperationState;
import app.core.Response;

public class ChangePasswordViewModel extends BaseViewModel {
    public final AccountApi api;
    public UserMetadataBasic userMetadata = null;
    public final LoginManager sessionStore;
    public final MutableObservable<OperationState> stateLiveData = new MutableObservable<>();
    public final MutableObservable<OperationResult> resultLiveData = new MutableObservable<>();

    public ChangePasswordViewModel(ApiProvider apiProvider, LoginManager sessionStore) {
        // The API is taken once at construction and reused for every request.
        this.api = apiProvider.getApi();
        this.sessionStore = sessionStore;
    }

    public LiveData<OperationResult> getResult() {
        return this.resultLiveData;
    }

    public void changePassword(String currentPassword, String newPassword) {
        // The request is enqueued and runs asynchronously; this method returns before any result
        // has been posted.
        api.changePassword(new ChangePasswordRequest(currentPassword, newPassword)).enqueue(new ApiCallback<ChangePasswordResponse>() {
            @Override
            public void onFailure(ApiCall<ChangePasswordResponse> call, Throwable t) {
                resultLiveData.postValue(OperationResult.error(t.getMessage()));
            }

            @Override
            public void onResponse(ApiCall<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                if (!response.isSuccessful()) {
                    resultLiveData.postValue(OperationResult.error(response.message()));
                    return;
                }
                ChangePasswordResponse body = response.body();
                boolean success = body != null && body.passwordChanged;
                // The result is posted before the stored password is updated.
                resultLiveData.postValue(success ? OperationResult.success() : OperationResult.error(null));
                if (success) {
                    sessionStore.updateStoredPassword(newPassword);
                }
            }
        });
    }
}

package app.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * The agreements checklist of the older sign-up. It comes before the phone step, which opens the
 * sign-up session on the server, so the acceptances are kept here, in the order the checklist
 * imposes: an agreement is accepted only once the ones before it are.
 */
public final class SignupViewModel {
    private final MutableLiveData<AgreementState> agreementState = new MutableLiveData<>();
    private final MutableLiveData<Resource<ErrorMessage>> errorEvent = new MutableLiveData<>();

    /** The sign-up API has no session to sign into yet at this step, so nothing is sent from here. */
    public SignupViewModel(InAppSignupApi api) {
    }

    public LiveData<AgreementState> getAgreementState() {
        return agreementState;
    }

    public LiveData<Resource<ErrorMessage>> getErrorEvent() {
        return errorEvent;
    }

    public void acceptESignature() {
        accept(0);
    }

    public void acceptSelfCertification() {
        accept(1);
    }

    public void acceptE911Limitations() {
        accept(2);
    }

    public void acceptUrdConsent() {
        accept(3);
    }

    private void accept(int agreement) {
        AgreementState current = agreementState.getValue();
        boolean[] done = current == null ? new boolean[4] : new boolean[]{current.isESignatureDone(),
                current.isSelfCertificationDone(), current.isE911Done(), current.isUrdDone()};
        for (int i = 0; i < agreement; i++) {
            if (!done[i]) {
                errorEvent.setValue(new Resource<>(new ErrorMessage.ResourceMessage(com.evrevia.olelo.R.string.error_agreement_order)));
                return;
            }
        }
        done[agreement] = true;
        agreementState.setValue(new AgreementState(done[0], done[1], done[2], done[3]));
    }
}

/*
 * Records whether each of four sign-up agreements has been accepted: e-signature,
 * self-certification, E911 and urd. The flags are fixed when the object is built and are only read
 * afterwards.
 */
package app.core;

/** Which of the four sign-up agreements the user has accepted. */
public final class AgreementState {
    private final boolean eSignatureDone;
    private final boolean selfCertificationDone;
    private final boolean e911Done;
    private final boolean urdDone;

    /**
     * All four arguments are booleans, so a caller that swaps two of them still compiles but
     * records the wrong agreement.
     */
    public AgreementState(boolean eSignatureDone, boolean selfCertificationDone, boolean e911Done, boolean urdDone) {
        this.eSignatureDone = eSignatureDone;
        this.selfCertificationDone = selfCertificationDone;
        this.e911Done = e911Done;
        this.urdDone = urdDone;
    }

    public boolean isESignatureDone() {
        return eSignatureDone;
    }

    public boolean isSelfCertificationDone() {
        return selfCertificationDone;
    }

    public boolean isE911Done() {
        return e911Done;
    }

    public boolean isUrdDone() {
        return urdDone;
    }
}

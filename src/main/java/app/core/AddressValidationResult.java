package app.core;

/**
 * The outcome of one address step of the older sign-up: success, or the address the user entered
 * with the one the server suggests instead, or an error to show.
 */
public final class AddressValidationResult {
    private final boolean success;
    private final AddressData enteredAddress;
    private final AddressData suggestedAddress;
    private final ErrorMessage error;

    public AddressValidationResult(boolean success, AddressData enteredAddress, AddressData suggestedAddress, ErrorMessage error) {
        this.success = success;
        this.enteredAddress = enteredAddress;
        this.suggestedAddress = suggestedAddress;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public AddressData getEnteredAddress() {
        return enteredAddress;
    }

    public AddressData getSuggestedAddress() {
        return suggestedAddress;
    }

    public ErrorMessage getError() {
        return error;
    }
}

package app.core;

/**
 * The E911 screen's addresses after a load: the active one and the provisional one under review,
 * each null when there is none.
 */
public class AddressState {
    private final AddressUIData address;
    private final AddressUIData provisionalAddress;

    public AddressState(AddressUIData address, AddressUIData provisionalAddress) {
        this.address = address;
        this.provisionalAddress = provisionalAddress;
    }

    public AddressUIData getAddress() {
        return address;
    }

    public AddressUIData getProvisionalAddress() {
        return provisionalAddress;
    }
}

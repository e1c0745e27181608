package app.core;

/**
 * Hears which address of the suggestion list was picked.
 */
public interface OnAddressSelectedListener {
    void onAddressSelected(AddressData address);
}

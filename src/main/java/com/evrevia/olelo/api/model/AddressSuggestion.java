/*
 * Holds one address suggestion read from JSON: a full delivery line plus its parsed components,
 * mapped from snake_case keys by the SerializedName annotations. Callers read it through getters
 * that return null when the components object is absent. The street-line getter falls back to
 * rebuilding number plus name when the delivery line does not look like a street address.
 */
package com.evrevia.olelo.api.model;

import com.google.gson.annotations.SerializedName;

public class AddressSuggestion {

    @SerializedName("delivery_line_1")
    private String address;
    /**
     * May be null when the JSON has no components; each component getter below checks for that
     * first.
     */
    private Component components;

    public static class Component {

        @SerializedName("city_name")
        private String city;
        @SerializedName("secondary_number")
        private String optionalAddressNumber;
        @SerializedName("secondary_designator")
        private String optionalAddressType;
        @SerializedName("state_abbreviation")
        private String state;
        @SerializedName("street_name")
        private String streetName;
        @SerializedName("street_suffix")
        private String streetSuffix;
        @SerializedName("primary_number")
        private String streetNumber;
        private String zipcode;

        /**
         * The private constructor keeps other classes from creating components; Gson fills the
         * fields from the JSON.
         */
        private Component() {}

        /**
         * These static accessors take the component as an argument. The outer getters null-check
         * before calling them, so passing null directly throws.
         */
        public static String getCity2(Component component) {
            return component.city;
        }

        public static String getOptionalAddressNumber2(Component component) {
            return component.optionalAddressNumber;
        }

        public static String getOptionalAddressType2(Component component) {
            return component.optionalAddressType;
        }

        public static String getState2(Component component) {
            return component.state;
        }

        public static String getStreetName2(Component component) {
            return component.streetName;
        }

        public static String getStreetNumber2(Component component) {
            return component.streetNumber;
        }

        public static String getStreetSuffix(Component component) {
            return component.streetSuffix;
        }

        public static String getZipcode(Component component) {
            return component.zipcode;
        }
    }

    public String getAddress() {
        // The delivery line is used as is only if it contains a space and starts with a digit from
        // 1 to 9. For example "12 Main St" passes, while "PO Box 5" or "0 Main" fall through to
        // the rebuild from components.
        if (address != null && address.contains(" ") && address.matches("([1-9]).*")) {
            return address;
        }

        // Work to reconstruct the address from the pieces
        return getStreetNumber() == null || getStreetName() == null ? null : getStreetNumber() + " " + getStreetName();
    }

    public String getCity() {
        return components == null ? null : Component.getCity2(components);
    }

    public String getOptionalAddressNumber() {
        return components == null ? null : Component.getOptionalAddressNumber2(components);
    }

    public String getOptionalAddressType() {
        return components == null ? null : Component.getOptionalAddressType2(components);
    }

    public String getState() {
        return components == null ? null : Component.getState2(components);
    }

    public String getStreetName() {
        // Appends the suffix after a space when one is present, so name "Main" with suffix "St"
        // gives "Main St"; a null suffix returns the bare name.
        return components == null ? null : Component.getStreetSuffix(components) == null ? Component.getStreetName2(components) : Component.getStreetName2(components) + " " + Component.getStreetSuffix(components);
    }

    public String getStreetNumber() {
        return components == null ? null : Component.getStreetNumber2(components);
    }

    public String getZip() {
        return components == null ? null : Component.getZipcode(components);
    }
}

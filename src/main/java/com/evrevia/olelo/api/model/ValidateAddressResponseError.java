/*
 * Error body from address validation, read from JSON: a list of detailed errors, a top suggested
 * address and a response code. getDetails exposes only the first error's detail, and
 * getTopSuggestion returns the suggestion as parsed.
 */
package com.evrevia.olelo.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidateAddressResponseError {

    public static class DetailedError {

        private Detail detail;

        /**
         * Static accessor; passing null throws.
         */
        public static Detail getDetail(DetailedError error) {
            return error.detail;
        }
    }

    public static class Detail {

        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        private String label;
        private String city;
        private String state;
        private String zip;
        private String country;
        @SerializedName("street_name")
        private String streetName;
        @SerializedName("street_number")
        private String streetNumber;
        @SerializedName("address_type")
        private String optionalAddressType;
        @SerializedName("address_type_number")
        private String optionalAddressNumber;

        public String getCity() {
            return city;
        }

        public String getOptionalAddressNumber() {
            return optionalAddressNumber;
        }

        public String getOptionalAddressType() {
            return optionalAddressType;
        }

        public String getState() {
            return state;
        }

        public String getStreetName() {
            return streetName;
        }

        public String getStreetNumber() {
            return streetNumber;
        }

        public String getZip() {
            return zip;
        }
    }

    private List<DetailedError> errors;
    @SerializedName("top_suggestion")
    private AddressSuggestion topSuggestion;
    @SerializedName("responsecode")
    private int responseCode;

    public Detail getDetails() {
        // Returns null when the list is missing or empty. Otherwise it returns the first error's
        // detail, which may itself be null, and ignores any later errors.
        return errors != null && errors.size() > 0 ? DetailedError.getDetail(errors.get(0)) : null;
    }

    public AddressSuggestion getTopSuggestion() {
        return topSuggestion;
    }
}

/*
 * Wraps the raw status string of an SMS verification and maps it to a Status constant on each
 * read.
 */
package com.evrevia.olelo.api.model;

public class SmsVerificationResponse {

    public enum Status {
        ERROR("error"),
        PENDING("pending"),
        APPROVED("approved"),
        UNKNOWN("unknown");

        /**
         * This is the lowercase wire text. It differs from the inherited name() method, which
         * returns the constant's own name such as APPROVED.
         */
        public final String name;

        Status(String name) {
            this.name = name;
        }

        /**
         * Compares case-sensitively against each constant's text; null or an unmatched value such
         * as "Approved" yields UNKNOWN.
         */
        public static Status valueOfName(String name) {
            for (Status status: values()) {
                if (status.name.equals(name)) {
                    return status;
                }
            }

            return UNKNOWN;
        }
    }

    private String status;

    public Status getStatus() {
        return Status.valueOfName(status);
    }

    @Override
    public String toString() {
        return "SmsVerificationResponse{" +
                "status='" + status + '\'' +
                '}';
    }
}

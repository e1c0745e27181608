/*
 * Stand-in for the Microsoft speech SDK's configuration (the served SDK needs native libraries and its
 * cloud service): keeps the subscription key and region. A missing key or region is refused here; a
 * placeholder key is refused by the recogniser when it starts, as the service refuses a bad key.
 */
package com.microsoft.cognitiveservices.speech;

public final class SpeechConfig {
    private final String subscriptionKey;
    private final String region;

    private SpeechConfig(String subscriptionKey, String region) {
        this.subscriptionKey = subscriptionKey;
        this.region = region;
    }

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        if (subscriptionKey == null || subscriptionKey.trim().isEmpty()) {
            throw new IllegalArgumentException("subscriptionKey is missing");
        }
        if (region == null || region.trim().isEmpty()) {
            throw new IllegalArgumentException("region is missing");
        }
        return new SpeechConfig(subscriptionKey, region);
    }

    /** A key that was never filled in ("YOUR_...") is not one the service accepts. */
    boolean hasPlaceholderKey() {
        return subscriptionKey.startsWith("YOUR_");
    }

    String getRegion() {
        return region;
    }
}

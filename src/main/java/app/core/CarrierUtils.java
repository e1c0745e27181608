package app.core;

import com.evrevia.olelo.callforwarding.Carrier;

/**
 * Whether the older call forwarding screen knows the forwarding codes of a network operator.
 */
public final class CarrierUtils {
    private CarrierUtils() {
    }

    /** True when the operator name holds the name of a carrier the app has codes for. */
    public static boolean isKnownCarrier(String carrierName) {
        return Carrier.Companion.fromOperatorName(carrierName) != null;
    }
}

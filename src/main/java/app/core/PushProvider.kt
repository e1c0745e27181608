package app.core

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * The push service of this device, with the registration type the backend keeps for its tokens:
 * Firebase where Google Play services are available, else Amazon's A3L messaging.
 */
enum class PushProvider(val registrationType: Int) {
    FIREBASE(1),
    AMAZON(2);

    companion object {
        @JvmStatic
        fun getProvider(context: Context): PushProvider? =
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                FIREBASE
            } else {
                AMAZON
            }
    }
}

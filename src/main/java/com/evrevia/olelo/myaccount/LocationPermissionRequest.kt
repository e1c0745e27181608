/*
 * Gets the device's current position once location permissions are granted, turns it into an
 * Address and passes it to onAddress, or passes null on failure. Without permission, the
 * composable shows a dialog that cannot be dismissed by tapping outside it. With permission, it
 * uses the fused provider from Play Services when that is available, or else the platform
 * LocationManager. Both paths end in geocodeLocation. That function tries the platform Geocoder
 * first and falls back to a Nominatim reverse lookup over HTTP on a background coroutine, so
 * onAddress may run on an IO thread.
 */
package com.evrevia.olelo.myaccount

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import java.net.URL
import java.util.Locale

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun LocationPermissionRequest(onAddress: (Address?) -> Unit) {
    val context = LocalContext.current

    val locationPermissions = rememberMultiplePermissionsState(
        listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    )

    if (locationPermissions.allPermissionsGranted) {
        // get location
        LaunchedEffect(Unit) {
            if (isPlayServicesAvailable(context)) {
                requestCurrentLocation(context, onAddress)
            } else {
                requestLocationFallback(context, onAddress)
            }
        }
    } else {
        // shouldShowRationale is true after an earlier denial that the system can still prompt
        // again; on the first request, or after a permanent denial, it is false and the stronger
        // text is shown.
        val text = if (locationPermissions.shouldShowRationale) {
            R.string.location_permission_rationale
        } else {
            R.string.location_permission_strong_rationale
        }
        // Dismissing reports null so the caller can stop waiting; accepting opens the system
        // prompt, and granting it recomposes into the branch above.
        AppDialog(
            dismissButtonTextRes = R.string.cancel,
            onDismiss = { onAddress(null) },
            onConfirm = { locationPermissions.launchMultiplePermissionRequest() },
            textRes = text,
            confirmButtonTextRes = R.string.grant_permission
        )
    }
}

/**
 * Only ConnectionResult.SUCCESS counts, so missing, outdated or disabled Play Services all lead to
 * the LocationManager path.
 */
fun isPlayServicesAvailable(context: Context): Boolean {
    val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
    return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}

private fun requestLocationFallback(
    context: Context, onAddress: (Address?) -> Unit
) {
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    try {
        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // With both providers off, this reports null and returns.
        if (!isGpsEnabled && !isNetworkEnabled) {
            onAddress(null)
            return
        }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Unregistering on the first fix means only one location is delivered and
                // geocoded.
                locationManager.removeUpdates(this)
                CoroutineScope(Dispatchers.IO).launch {
                    geocodeLocation(context, location, onAddress)
                }
            }
        }
        // GPS is preferred when enabled; zero minimum time and distance ask for the earliest
        // possible fix.
        locationManager.requestLocationUpdates(
            if (isGpsEnabled) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER,
            0L,
            0f,
            listener
        )
    } catch (se: SecurityException) {
        // Thrown when permission is revoked between the check in the composable and this request.
        Timber.e(se)
        onAddress(null)
    }
}

/**
 * The permission check is done by the calling composable before this runs.
 */
@SuppressLint("MissingPermission")
private fun requestCurrentLocation(
    context: Context,
    onAddress: (Address?) -> Unit
) {
    val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    try {
        // The token's source is not kept anywhere, so the request runs until it succeeds or fails.
        fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            CancellationTokenSource().token
        )
            .addOnFailureListener {
                Timber.e(it)
                onAddress(null)
            }
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    CoroutineScope(Dispatchers.IO).launch {
                        geocodeLocation(context, location, onAddress)
                    }
                } else {
                    onAddress(null)
                }
            }
    } catch (e: Exception) {
        Timber.e("Error Fetching Location")
        onAddress(null)
    }
}

private fun geocodeLocation(
    context: Context,
    location: Location,
    onAddress: (Address?) -> Unit,
) {
    val geocoder = Geocoder(context, Locale.getDefault())
    try {
        // At most one result is asked for; an empty or null list passes null to onAddress,
        // while an exception, such as a missing geocoder backend, falls through to the
        // HTTP lookup.
        val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
        onAddress(addresses?.firstOrNull())
    } catch (e: Exception) {
        try {
            // This catch only sees errors from starting the coroutine; network and parsing
            // failures are handled inside it.
            reverseGeocodeOverHttp(location.latitude, location.longitude, onAddress)
        } catch (e1: Exception) {
            Timber.e(e1)
            onAddress(null)
        }
    }
}

private fun reverseGeocodeOverHttp(
    latitude: Double,
    longitude: Double,
    onAddress: (Address?) -> Unit
) {
    // A new scope on Dispatchers.IO, so the blocking read below stays off the caller's thread and
    // onAddress is called from an IO thread.
    CoroutineScope(Dispatchers.IO).launch {
        val url =
            "${System.getProperty(GEOCODER_URL_PROPERTY, "https://nominatim.openstreetmap.org")}/reverse?format=json&lat=$latitude&lon=$longitude"
        try {
            val urlObj = URL(url)
            val jsonObject = JSONObject(urlObj.readText())
            // getJSONObject throws if the response has no "address" object, which ends in
            // onAddress(null).
            val addressObj = jsonObject.getJSONObject("address")

            val address =  Address(Locale.getDefault())
            // getDouble also parses numeric strings, so "lat" and "lon" are read correctly whether
            // they arrive as numbers or text.
            address.latitude = jsonObject.getDouble("lat")
            address.longitude = jsonObject.getDouble("lon")
            // optString returns an empty string for a missing key, so absent fields become ""
            // rather than null.
            address.thoroughfare = addressObj.optString("road")
            address.featureName = addressObj.optString("house_number")
            address.subThoroughfare = addressObj.optString("house_number")
            // City is used first; for a response holding only "town": "Hilo", locality becomes
            // "Hilo".
            address.locality = addressObj.optString("city", addressObj.optString("town"))
            address.subAdminArea = addressObj.optString("county")
            address.adminArea = addressObj.optString("state")
            address.countryName = addressObj.optString("country")
            address.countryCode = addressObj.optString("country_code")
            address.postalCode = addressObj.optString("postcode")

            onAddress(address)
        } catch (e: Exception) {
            Timber.e(e)
            onAddress(null)
        }
    }
}

/** A system property that points the reverse lookup at another host (tests use this machine). */
const val GEOCODER_URL_PROPERTY = "olelo.geocoder.url"

/*
 * Tests the fallback path of LocationPermissionRequest. With the platform geocoder shadowed to
 * throw, a GPS fix must be turned into an address by an HTTP reverse lookup at the URL held in a
 * system property. locate() grants permissions, composes the request, delivers one fix and waits
 * for the callback. The test serves a fixed JSON reply from a local HttpServer and checks both the
 * query that was sent and the parsed fields.
 */
package com.evrevia.olelo.myaccount

import android.Manifest
import android.app.Application
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device has no geocoder backend, so the app falls back to the reverse lookup over HTTP. */
@Implements(Geocoder::class)
class GeocoderWithoutBackend {
    /**
     * Every call throws, so any address the test receives came from the HTTP lookup.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        throw IOException("no geocoder backend")
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [GeocoderWithoutBackend::class])
class LocationPermissionRequestTest {
    @After
    fun clearGeocoderUrl() {
        // Runs after each test so a later test in the same JVM does not reach a server that has
        // already stopped.
        System.clearProperty(GEOCODER_URL_PROPERTY)
    }

    /** Composes the request with location granted, delivers a GPS fix and waits for the result. */
    private fun locate(): Address? {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        var done = false
        var result: Address? = null
        // setup() takes the activity to resumed before content is set. The callback stores
        // whatever address arrives and sets done.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            LocationPermissionRequest { result = it; done = true }
        }
        // One looper pass lets composition start the request before the fix is simulated; a fix
        // sent earlier could reach no listener.
        awaitUntil { true }
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 21.3069
            longitude = -157.8583
        })
        awaitUntil { done }
        return result
    }

    @Test
    fun currentLocationIsLookedUpAtTheConfiguredGeocoder() {
        // Port 0 lets the system choose a free loopback port, which is read back below for the
        // property.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        var query: String? = null
        server.createContext("/reverse") { exchange ->
            query = exchange.requestURI.query
            // The reply nests the address parts under "address". The assertions expect road, state
            // and postcode to come out as thoroughfare, adminArea and postalCode.
            val body = """{"lat":"21.3069","lon":"-157.8583","address":{"house_number":"1","road":"Aloha Tower Dr",
                "city":"Honolulu","state":"Hawaii","postcode":"96813","country_code":"us"}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(GEOCODER_URL_PROPERTY, "http://127.0.0.1:${server.address.port}")
        try {
            val address = locate()!!
            // Only the start of the query is fixed: format, then lat and lon with the fix's exact
            // values. Further parameters may follow.
            assertTrue(query!!.startsWith("format=json&lat=21.3069&lon=-157.8583"))
            assertEquals("Aloha Tower Dr", address.thoroughfare)
            assertEquals("Hawaii", address.adminArea)
            assertEquals("96813", address.postalCode)
        } finally {
            server.stop(0)
        }
    }
}

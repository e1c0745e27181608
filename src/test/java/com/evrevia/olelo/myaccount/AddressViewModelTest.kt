/*
 * Calls canSaveAddress directly. Street, city, zip and state are all needed, while the second line
 * may be null.
 */
package com.evrevia.olelo.myaccount

import android.app.Application
import com.evrevia.olelo.myaccount.screens.canSaveAddress
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AddressViewModelTest {
    @Test
    fun incompleteAddressCannotBeSaved() {
        assertTrue(canSaveAddress("1 Aloha Tower Dr", null, "Honolulu", "96813", "HI"))
        // Having a second line does not make up for a missing city.
        assertFalse(canSaveAddress("1 Aloha Tower Dr", "Apt 4", "", "96813", "HI"))
        assertFalse(canSaveAddress(null, null, "Honolulu", "96813", "HI"))
        assertFalse(canSaveAddress("1 Aloha Tower Dr", null, "Honolulu", null, "HI"))
    }
}

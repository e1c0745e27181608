/*
 * Tests FeatureFlags and FeatureFlagManager under Robolectric. Defaults hold until remote values
 * arrive, and remote string values then override them. Listeners hear only keys whose value really
 * changed. The manager parses a number and a JSON agreement list from the same remote values.
 */
package app.core

import androidx.test.core.app.ApplicationProvider
import com.evrevia.olelo.featureflag.model.AgreementVariationRemoteConfig
import common.FeatureFlagManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeatureFlagsTest {
    @Test
    fun remoteValuesOverrideDefaultsAndTellListenersOfChangesOnly() {
        // init has to run before the flag is read or a listener is added.
        FeatureFlags.init(ApplicationProvider.getApplicationContext())
        val changed = mutableListOf<String>()
        FeatureFlags.addListener(FeatureFlags.INTERCOM_FOR_HELP_FEEDBACK) { changed += it }
        // True here is the default, since no remote value has been applied yet.
        assertTrue(FeatureFlags.isIntercomEnabled())

        FeatureFlags.applyRemoteValues(mapOf(FeatureFlags.INTERCOM_FOR_HELP_FEEDBACK to "false", "pendo" to "true"))
        // This repeats the value already applied, so the listener must not fire again. The "pendo"
        // key above has no listener, so the list should hold exactly one entry.
        FeatureFlags.applyRemoteValues(mapOf(FeatureFlags.INTERCOM_FOR_HELP_FEEDBACK to "false"))

        assertFalse(FeatureFlags.isIntercomEnabled())
        assertEquals(listOf(FeatureFlags.INTERCOM_FOR_HELP_FEEDBACK), changed)
    }

    @Test
    fun managerReadsNumbersAndAgreementListFromRemoteValues() {
        val manager = FeatureFlagManager(ApplicationProvider.getApplicationContext())
        assertEquals(FeatureFlagManager.DEFAULT_CALL_LOGS_LIMIT, manager.getCallLogsLimit())
        // The JSON field "agreement" maps to agreementType, and "valid_versions" maps to
        // validVersions.
        FeatureFlags.applyRemoteValues(mapOf(
            FeatureFlagManager.CALL_LOGS_LIMIT to "50",
            FeatureFlagManager.AGREEMENT_VARIATIONS to """[{"agreement":"3","valid_versions":[2,4]}]""",
        ))
        assertEquals(50, manager.getCallLogsLimit())
        assertEquals(listOf(AgreementVariationRemoteConfig(agreementType = "3", validVersions = listOf(2, 4))),
            manager.getAgreementVariations())
    }
}

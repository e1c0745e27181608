/*
 * The configuration the main activity hands to its navigation graph along with the screens and
 * preferences. No member of it is read by the graph, so it carries none.
 */
package o

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ManagedAppConfig @Inject constructor()

/*
 * One instance shared by the main activity and the screens' view models. The activity puts values
 * under ScreenSharedStateType keys (its navigator, the window focus flow) for the view models to
 * read. The screen in front publishes its top-bar state here while it is started, and taps on the
 * bar's actions reach that screen through onNavigationAction.
 */
package common

import com.evrevia.olelo.main.AppScreenContextActionsState.NavigationAction
import com.evrevia.olelo.main.ScreenSharedStateType
import com.evrevia.olelo.main.ScreenState
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class ScreenSharedState @Inject constructor() {
    private val values = ConcurrentHashMap<ScreenSharedStateType, Any>()

    private val mutableScreenState = MutableStateFlow<ScreenState>(ScreenState.Empty)
    private val mutableScreenTitle = MutableStateFlow<String?>(null)

    /** The owner of the published state, and the handler of its top-bar actions. */
    @Volatile
    private var front: Pair<Any, (NavigationAction) -> Boolean>? = null

    /** The top-bar state of the screen in front. */
    val screenState: StateFlow<ScreenState> = mutableScreenState.asStateFlow()

    /** The title of the screen in front: its state's title, else the screen's own title. */
    val screenTitle: StateFlow<String?> = mutableScreenTitle.asStateFlow()

    /** A null value removes the key. */
    fun put(key: ScreenSharedStateType, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    /** The value under key, or null when none was put; T must be the type put under that key. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: ScreenSharedStateType): T = values[key] as T

    /** Makes owner the screen in front, or updates its state if it already is. */
    fun show(owner: Any, state: ScreenState, title: String?, onAction: (NavigationAction) -> Boolean) {
        front = owner to onAction
        mutableScreenTitle.value = state.title ?: title
        mutableScreenState.value = state
    }

    /** Called when owner stops; a screen that has already been replaced in front changes nothing. */
    fun hide(owner: Any) {
        if (front?.first === owner) {
            front = null
            mutableScreenTitle.value = null
            mutableScreenState.value = ScreenState.Empty
        }
    }

    /** Gives action to the screen in front; false when no screen took it. */
    fun onNavigationAction(action: NavigationAction): Boolean = front?.second?.invoke(action) ?: false
}

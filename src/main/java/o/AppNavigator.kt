/*
 * Navigation of the main screens by route, offered by the activity that hosts the navigation
 * graph.
 */
package o

interface AppNavigator {
    fun navigate(destination: String)

    fun navigateBack()
}

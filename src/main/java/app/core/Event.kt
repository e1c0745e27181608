package app.core

/**
 * A one-shot value posted through LiveData: the first getContentIfNotHandled (or consume) hands
 * the content out, later ones get null; peekContent always returns it.
 */
class Event<T>(private val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    fun consume(): T? = getContentIfNotHandled()

    fun peekContent(): T = content
}

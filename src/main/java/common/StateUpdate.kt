/*
 * A new value for one field of a screen state; a field passed no StateUpdate keeps its value, so
 * StateUpdate(null) is how a field is cleared.
 */
package common

class StateUpdate<T>(val value: T) {
    fun get(): T = value
}

package app.core

/**
 * Shifts the receiver into [slot]: there are 10 slots of 3 bits each, starting at bit 1.
 */
internal fun Int.shiftBySlot(slot: Int): Int = this shl 1 + (slot % 10) * 3

/** The value 2 placed in the slot given by the receiver. */
internal val Int.shiftTwo get() = 2.shiftBySlot(this)
/** The value 1 placed in the slot given by the receiver. */
internal val Int.shiftOne get() = 1.shiftBySlot(this)

/**
 * Returns the lambda stored in the composer's slot for [key], creating and storing
 * one if the slot is empty, and sets its [block].
 */
fun rememberComposableLambda(
    composer: Composer,
    key: Int,
    tracked: Boolean,
    block: Any
): ComposableFunction {
    composer.w(key)
    var slot: Any? = composer.x()
    val lambda: ComposableLambdaImpl
    // Empty marks a slot with no stored value; the new lambda is stored there so later calls with
    // this key reuse it.
    if (slot === Composer.Empty) {
        lambda = ComposableLambdaImpl(key, tracked)
        composer.q(lambda)
    } else {
        // Any other value in this slot must be a ComposableLambdaImpl, or the cast throws
        // ClassCastException.
        lambda = slot as ComposableLambdaImpl
    }
    // The block is set on every call, so a reused lambda always runs the latest block.
    lambda.h(block)
    composer.N()
    return lambda
}

/**
 * Creates a lambda for [block] without storing it in a composer.
 */
fun composableLambdaStatic(
    key: Int,
    tracked: Boolean,
    block: Any
): ComposableFunction {
    val lambda = ComposableLambdaImpl(key, tracked)
    lambda.h(block)
    return lambda
}

/**
 * Compatibility check for component groups
 * @param source Source group key
 * @param other Destination group key
 */
internal fun isCompatibleGroup(source: CompositionKey?, other: CompositionKey): Boolean {
    // A null source is compatible with any destination.
    if (source == null) return true
    return when {
        // Both keys must carry source info; then a non-reusable source matches anything, a
        // reusable one only an equal key or same source info.
        source is CompositionKeyWithSource && other is CompositionKeyWithSource ->
            !source.isReusable() || (source == other || source.sourceInfo() == other.sourceInfo())
        else -> false
    }
}

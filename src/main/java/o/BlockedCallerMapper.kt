package o

/** A number whose incoming calls are blocked, as the blocked-numbers screen lists it. */
data class BlockedCaller(val number: String)

/** Turns stored blocked_number rows into the registry's entries. */
object BlockedCallerMapper {
    fun fromEntity(entity: BlockedNumberEntity): BlockedCaller = BlockedCaller(entity.number)
}

/*
 * Turns a stored block of a number into the BlockedCaller the blocked-numbers list shows.
 */
package o

object BlockedCallerMapper {
    fun fromEntity(entity: BlockedNumberEntity): BlockedCaller =
        BlockedCaller(number = entity.number, startTsMillis = entity.startTsMillis)
}

package o

/**
 * A call's notification: its id and the icon and text it shows now.
 */
class Notifiable(val id: Int) {
    var icon: Int = 0
    var text: String? = null

    override fun toString(): String = "Notifiable(id=$id, icon=$icon, text=$text)"
}

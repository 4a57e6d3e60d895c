/*
 * Named token whose text form is its name in angle brackets, such as <x> for name x.
 */
package app.coroutines

class Marker(@JvmField val name: String) {
    override fun toString(): String {
        return "<"+this.name+">"
    }
}

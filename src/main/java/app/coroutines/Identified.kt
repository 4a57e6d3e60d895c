/*
 * Gives every subclass a fixed text form of its simple class name and identity hash.
 */
package app.coroutines

public abstract class Identified {
    final override fun toString(): String =
        "${javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(this))}"

    abstract fun transform(databaseUpdate: Any?): Any?
}

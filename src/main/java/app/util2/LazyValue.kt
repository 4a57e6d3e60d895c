package app.util2

/**
 * Creates the value once, on the first get. Later calls return that same instance and ignore their
 * argument.
 */
open class LazyValue<T: Any, A>(creator: ((A) -> T)) {

    private var creator: ((A) -> T)? = creator
    @Volatile private var value: T? = null

    fun get(pA: A): T {
        // fast path: no locking once the value has been created
        val instance1 = value

        if (instance1 != null) {
            return instance1
        }

        // allow only one thread
        return synchronized(this) {
            // check again, another thread may have created the value meanwhile
            val instance2 = value

            if (instance2 != null) {
                instance2

            } else {
                // The creator is non-null here, because it is cleared only after value is set
                // under this same lock.
                val creator = this.creator!!

                // this is the first ever call to get!
                val instance3 = creator(pA)
                // If creator throws, value stays null and creator is kept, so the next get tries
                // again.
                value = instance3

                // creator is not needed anymore, so it can be released for the GC
                this.creator = null

                instance3
            }
        }
    }
}

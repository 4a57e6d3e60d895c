package results

/**
 * The result of a step that can fail. A Failure carries the exception; any other value stands
 * for success.
 */
object Outcome {
    class Failure(@JvmField val exception: Throwable) : java.io.Serializable
}

/*
 * Comparator function ordering interactions by time, newest first.
 */
package presenters

import com.dalsanix.anywhereworks.`object`.Interaction

object SortByTime : Function2<Interaction,Interaction,Int>{
    override fun invoke(pInteraction1: Interaction, pInteraction2: Interaction): Int {
        val pInteraction1Time = pInteraction1.time
        val pInteraction2Time = pInteraction2.time
        // Example: times 5 and 9 give 9.compareTo(5) = 1, so the 5 sorts after.
        return pInteraction2Time.compareTo(pInteraction1Time)
    }
}

package app.util2

import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactSearchHelper {
    /*
     * ALGORITHM
     * - Split the people list into ten chunks and search each one in its own async task
     * - Add the resulting people into a different list
     * - Call back to adapter with new people, and have it display it
     */

    suspend fun CoroutineScope.searchCoroutine(text : String, people : ArrayList<EntityJDO>, starts : ArrayList<Int>, ends : ArrayList<Int>, cb : PeopleLoadCallback) {
        val allPeople : ArrayList<EntityJDO> = ArrayList()

        var chunks = 10 // Means ten chunks at a time

        var index = 0
        var situationNormal = false

        val contacts = getContacts()

        val specialSize = people.size
        // The chunk width comes from the people list, against which the ranges below are also
        // clamped. For example, 105 people give a width of 10.
        val subgroups = specialSize / chunks

        val isNumeric = ChatUtils.isNumeric(text)

        // The end index carries over between iterations; the last chunk is clamped to the list end
        var endIndex = subgroups

        // This builds inclusive ranges, such as 0..10, 11..20 and 21..30, until an end reaches
        // people.size. The last range ends at people.size - 1.
        do {
            if (endIndex >= people.size) {
                endIndex = people.size - 1
                situationNormal = true
            }

            // Ranges are appended to the caller's lists, which are not cleared first.
            starts.add(index)
            ends.add(endIndex)

            if (!situationNormal) {
                index = endIndex + 1
                endIndex += subgroups
            }
        } while (!situationNormal)

        val p1 = System.currentTimeMillis()

        // starts and ends must hold at least ten entries by this point, or get() throws.
        val block1 = async {
            return@async searchChunk(starts.get(0), ends.get(0), text, isNumeric, people)
        }
        val block2 = async {
            return@async searchChunk(starts.get(1), ends.get(1), text, isNumeric, people)
        }
        val block3 = async {
            return@async searchChunk(starts.get(2), ends.get(2), text, isNumeric, people)
        }
        val block4 = async {
            return@async searchChunk(starts.get(3), ends.get(3), text, isNumeric, people)
        }
        val block5 = async {
            return@async searchChunk(starts.get(4), ends.get(4), text, isNumeric, people)
        }
        val block6 = async {
            return@async searchChunk(starts.get(5), ends.get(5), text, isNumeric, people)
        }
        val block7 = async {
            return@async searchChunk(starts.get(6), ends.get(6), text, isNumeric, people)
        }
        val block8 = async {
            return@async searchChunk(starts.get(7), ends.get(7), text, isNumeric, people)
        }
        val block9 = async {
            return@async searchChunk(starts.get(8), ends.get(8), text, isNumeric, people)
        }
        val block10 = async {
            // The last block runs to the end of the last range: the loop above can build more than
            // ten ranges (15 people give 0..1, 2..2, ... 14..14), and those past the tenth were never searched.
            return@async searchChunk(starts.get(9), ends.last(), text, isNumeric, people)
        }

        // The results are awaited in block order, so matches stay in list order even though the
        // chunks run concurrently.
        allPeople.clear()
        allPeople.addAll(block1.await())
        allPeople.addAll(block2.await())
        allPeople.addAll(block3.await())
        allPeople.addAll(block4.await())
        allPeople.addAll(block5.await())
        allPeople.addAll(block6.await())
        allPeople.addAll(block7.await())
        allPeople.addAll(block8.await())
        allPeople.addAll(block9.await())
        allPeople.addAll(block10.await())
        val p2 = System.currentTimeMillis()
        // The callback runs on the main dispatcher, so adapter updates happen there.
        withContext(Dispatchers.Main) {
            cb.onPeopleLoaded(allPeople)
        }
    }



    /** A copy of the list last handed to searchEntities. */
    private var contacts : ArrayList<EntityJDO> = ArrayList()

    private fun getContacts() : ArrayList<EntityJDO> = contacts

    /**
     * Matches people[start..end] (inclusive, clamped to the list): a numeric text against the
     * contact method values, any other text against the lower-cased name.
     */
    private fun searchChunk(start : Int, end : Int, text : String, isNumeric : Boolean, people : ArrayList<EntityJDO>) : ArrayList<EntityJDO> {
        val matches : ArrayList<EntityJDO> = ArrayList()
        val query = text.lowercase().trim()
        var i = start
        while (i <= end && i < people.size) {
            val entity = people[i]
            if (isNumeric) {
                val methods = entity.contactMethods
                if (methods != null && methods.any { it.value != null && it.value.replace(Regex("[^+0-9]"), "").contains(query) }) {
                    matches.add(entity)
                }
            } else if (entity.name != null && entity.name.lowercase().trim().contains(query)) {
                matches.add(entity)
            }
            i++
        }
        return matches
    }

    /** Searches people off the main thread; the callback gets the matches on the main thread. */
    fun searchEntities(text : String, people : ArrayList<EntityJDO>, cb : PeopleLoadCallback) {
        val snapshot = ArrayList(people)
        contacts = snapshot
        if (snapshot.size < 10) {
            // searchCoroutine needs ten ranges, which fewer than ten people cannot give
            cb.onPeopleLoaded(searchChunk(0, snapshot.size - 1, text, ChatUtils.isNumeric(text), snapshot))
            return
        }
        CoroutineScope(Dispatchers.Default).launch {
            searchCoroutine(text, snapshot, ArrayList(), ArrayList(), cb)
        }
    }

    /** As searchEntities, handing back the IDs of the matches. */
    fun search(text : String, people : ArrayList<EntityJDO>, cb : ListLoadCallback) {
        searchEntities(text, people, object : PeopleLoadCallback {
            override fun onPeopleLoaded(people : ArrayList<EntityJDO>) {
                cb.onListLoaded(people.map { it.getID() })
            }
        })
    }

    interface PeopleLoadCallback {
        fun onPeopleLoaded(people : ArrayList<EntityJDO>)
    }

    interface ListLoadCallback {
        fun onListLoaded(filteredIDs : List<String>)
    }
}

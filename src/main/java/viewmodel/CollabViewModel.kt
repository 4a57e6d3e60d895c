package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO

/** The collabs that the user shares with one contact ("Between you and ..."). */
class CollabViewModel(application: Application) : AndroidViewModel(application) {
    private val entities = MutableLiveData<ArrayList<EntityJDO>>()

    fun getEntitiesLiveData(): LiveData<ArrayList<EntityJDO>> = entities

    /** Loads, on a background thread, the user's collabs that have the contact as a member. */
    fun loadCollab(userId: String, contactId: String) {
        Thread {
            val streams = EntityDatabase(getApplication()).getEntitiesForUser(userId, true) ?: ArrayList()
            entities.postValue(ArrayList(streams.filter { it.linkedContacts?.contains(contactId) == true }))
        }.start()
    }
}

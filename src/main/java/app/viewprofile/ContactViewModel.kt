package app.viewprofile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.ShareChatRepository

/**
 * Contacts and collabs that a message can be shared with. The lists are read from the local
 * stores on the calling thread.
 */
class ContactViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ShareChatRepository(application)

    /** The stored contact or user with this id. */
    fun getEntityById(id: String): EntityJDO = repository.getAWUserByID(id)

    /** The signed-in user's collabs. */
    fun getStreams(): ArrayList<EntityJDO> {
        val userId = PreferenceStore(getApplication()).getPreferences().getString("id", "") ?: ""
        return repository.getAllStreams(userId) ?: ArrayList()
    }

    /** The active teammates and other non-customer contacts, without the user {@code userId}. */
    fun getActions(userId: String): ArrayList<EntityJDO> {
        val contacts = repository.fetchContacts()
        contacts.removeAll { it.getID() == userId }
        return contacts
    }
}

/*
 * Supplies ViewModelProvider with a ViewProfileViewModel built from the application and
 * Dispatchers.Main; any unrelated class throws IllegalArgumentException.
 */
package viewprofile

import kotlinx.coroutines.Dispatchers
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewprofile.ViewProfileViewModel

class ViewProfileViewModelFactory(private val pApplication: Application): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(
        modelClass: Class<T>
    ): T {
        // isAssignableFrom also accepts supertypes such as ViewModel itself, and the unchecked
        // cast still holds for them.
        if (modelClass.isAssignableFrom(ViewProfileViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ViewProfileViewModel(this.pApplication, Dispatchers.Main) as T
        }
        throw IllegalArgumentException("ViewProfile view model is not found")
    }
}

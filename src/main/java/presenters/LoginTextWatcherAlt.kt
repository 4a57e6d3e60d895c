/*
 * Behaves like LoginTextWatcher: each text change triggers the presenter's password validation,
 * and the other two callbacks are empty.
 */
package presenters

import android.text.Editable
import android.text.TextWatcher

class LoginTextWatcherAlt(private val presenter: BrandingLoginPresenterImpl) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        BrandingLoginPresenterImpl.validatePasswords(presenter)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}

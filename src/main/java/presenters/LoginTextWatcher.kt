/*
 * Re-runs the presenter's password validation on every text change of the field it is attached to;
 * the before and after hooks do nothing.
 */
package presenters

import android.text.Editable
import android.text.TextWatcher

class LoginTextWatcher(private val presenter: BrandingLoginPresenterImpl) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        BrandingLoginPresenterImpl.validatePasswords(presenter)
    }

    override fun afterTextChanged(s: Editable?) {
    }
}

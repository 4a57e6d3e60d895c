package presenters

import android.content.DialogInterface

/**
 * The Yes button of the logout confirmation: the presenter logs the user out. The button index is
 * not used.
 */
class LogoutClickListener(private val presenter: SettingsPresenter) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        presenter.logout()
    }
}

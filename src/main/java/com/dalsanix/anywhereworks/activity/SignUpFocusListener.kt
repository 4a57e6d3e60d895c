/*
 * Focus listener for the sign-up fields that passes any focus change to the owning activity's
 * highlightField, choosing "Email" for index 0 and "Password" for index 1.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View

class SignUpFocusListener(
    private val index: Int,
    private val owner: AWSignUpActivityNew
) : View.OnFocusChangeListener {
    companion object {
        const val SIGN_UP_EMAIL = 0
        const val SIGN_UP_PASSWORD = 1
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Matches the literals 0 and 1, which equal SIGN_UP_EMAIL and SIGN_UP_PASSWORD.
        when (index) {
            0 -> {
                owner.highlightField("Email")
            }
            1 -> {
                owner.highlightField("Password")
            }
            else -> throw NullPointerException()
        }
    }
}

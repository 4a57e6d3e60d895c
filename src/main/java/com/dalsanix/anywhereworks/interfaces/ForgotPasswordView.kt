package com.dalsanix.anywhereworks.interfaces

/** The forgot-password screen has the same view side as the login screen. */
typealias ForgotPasswordView = LoginView

package app.viewprofile

import androidx.lifecycle.ViewModel

/** Scope of the two-factor sign-in screen; the screen keeps its state itself and holds no data here yet. */
class AuthViewModel : ViewModel()

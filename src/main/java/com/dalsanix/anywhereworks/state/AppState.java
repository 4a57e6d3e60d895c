package com.dalsanix.anywhereworks.state;

/**
 * Process-wide state of the older profile screen. isStaff marks a signed-in staff user, for whom
 * ContactProfileActivity draws every profile's presence; nothing in this version sets it, so only
 * the user's own profile shows it.
 */
public final class AppState {

    public static boolean isStaff;

    private AppState() {
    }
}

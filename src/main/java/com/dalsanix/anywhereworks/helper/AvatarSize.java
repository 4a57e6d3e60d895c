package com.dalsanix.anywhereworks.helper;

/**
 * The kind of avatar URL the profile screens ask for. AW is this app's own avatars, which are
 * read with this app's file access token.
 */
public enum AvatarSize {
    AW
}

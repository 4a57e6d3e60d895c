package com.dalsanix.anywhereworks.fragment

import com.dalsanix.anywhereworks.`object`.EntityJDO

/**
 * Orders contacts by name, ignoring case; contacts without a name sort first. Used by
 * fetchAllContacts for the "All" tab of the directory.
 */
class ContactComparator : Comparator<EntityJDO> {
    override fun compare(first: EntityJDO, second: EntityJDO): Int {
        return (first.name ?: "").compareTo(second.name ?: "", ignoreCase = true)
    }
}

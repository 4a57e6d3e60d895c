package com.dalsanix.anywhereworks.activity;

import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.function.Predicate;

/**
 * Matches the contacts ContactChooserActivity drops from its list: inactive ones, as the share
 * screen (NativeShareActivity) drops them from the same list.
 */
final class ExcludedContactFilter implements Predicate<EntityJDO> {

    ExcludedContactFilter(ContactChooserActivity.LoadContactsTask task) {
    }

    @Override
    public boolean test(EntityJDO contact) {
        return "inactive".equalsIgnoreCase(contact.getContactActiveStatus());
    }
}

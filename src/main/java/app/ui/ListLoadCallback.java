/*
 * Receives the people loaded for a CustomerContactsFragment search and replaces the fragment's
 * contacts list in place with them. If fhirUtils accepts the filter's length, the clear-filter
 * button is shown; it is never hidden here. The list is then redrawn with
 * refreshContactList(false).
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

import com.dalsanix.anywhereworks.object.EntityJDO;

import app.util2.ContactSearchHelper;

public final class ListLoadCallback implements ContactSearchHelper.PeopleLoadCallback {

    public final CustomerContactsFragment owner;
    public final String filter;

    public ListLoadCallback(CustomerContactsFragment customerContactsFragment, String string) {
        this.owner = customerContactsFragment;
        this.filter = string;
    }

    @Override
    public void onPeopleLoaded(ArrayList<EntityJDO> people) {
        int accept = 0;
        this.owner.contacts.clear();
        this.owner.contacts.addAll(people);
        if (this.owner.fhirUtils.isLengthAcceptable(filter) & 1 != 0) {
            accept = 1;
        }
        if (accept != 0) {
            this.owner.clearFilterButton.setVisibility(View.VISIBLE);
        }
        this.owner.refreshContactList(false);
    }
}

/*
 * Applies one loaded contact batch to CustomerContactsFragment on the UI thread. It always appends
 * the batch to the full list, then builds the adapter, extends the visible list, or re-runs the
 * active search.
 */
package app.ui;

import android.view.View;
import java.util.List;

public final class ContactsUpdateRunnable implements Runnable{

    private final CustomerContactsFragment.LoadContactsTask loadTask;
    private final List[] results;

    public ContactsUpdateRunnable(CustomerContactsFragment.LoadContactsTask loadTask, List[] results) {
        this.loadTask = loadTask;
        this.results = results;
    }

    @Override
    public void run() {
        CustomerContactsFragment customer = this.loadTask.outer;
        customer.progressContainer.setVisibility(View.GONE);
        customer.allContacts.addAll(this.results[0]);
        if (customer.adapter == null) {
            customer.contacts.addAll(this.results[0]);
            customer.refreshContactList(false);
        } else if (customer.searchQuery == null || customer.searchQuery.isEmpty()) {
            customer.contacts.addAll(this.results[0]);
            // The range starts at the old size: if the list holds 30 contacts after a batch of 10
            // is added, rows 20 through 29 are announced.
            customer.adapter.notifyItemRangeInserted(customer.contacts.size() - this.results[0].size(), this.results[0].size());
        } else {
            customer.filterContacts(customer.searchQuery);
        }
    }


}

package app.ui;

import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

final class SearchResultCallback implements VoiceStorage.ContactListCallback {
    private final CustomerContactsFragment.LoadContactsTask loadTask;

    SearchResultCallback(CustomerContactsFragment.LoadContactsTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onContactsLoaded(ArrayList contacts) {
            // Passes each batch straight to the task on the thread VoiceStorage calls back on.
            this.loadTask.onProgressUpdate(contacts);
    }
}

package com.dalsanix.anywhereworks.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util2.InteractionSyncHandler;

/**
 * Queues customer contacts to be fetched again from the server and stored locally. The fetch is
 * InteractionSyncHandler.syncCustomers (batches of 10 through the customer batch endpoint); it
 * runs on one background thread, so queued syncs run one after another and never on the caller's
 * (UI) thread.
 */
public final class ContactSyncDatabase {

    private static final ExecutorService SYNC_QUEUE = Executors.newSingleThreadExecutor();

    private final Context context;

    public ContactSyncDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Queues a sync of the given contact ids. The list is copied, since syncCustomers shrinks it.
     */
    public void queueSync(ArrayList<String> contactIds) {
        if (contactIds == null || contactIds.isEmpty()) {
            return;
        }
        final ArrayList<String> ids = new ArrayList<>(contactIds);
        SYNC_QUEUE.execute(new Runnable() {
            @Override
            public void run() {
                new InteractionSyncHandler(context).syncCustomers(ids);
            }
        });
    }
}

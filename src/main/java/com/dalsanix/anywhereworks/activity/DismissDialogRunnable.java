package com.dalsanix.anywhereworks.activity;

/** Dismisses EditWorkingWorkActivity's "Fetching your details" dialog once the hours are shown. */
final class DismissDialogRunnable implements Runnable {

    final EditWorkingWorkActivity.FetchHoursTask task;

    DismissDialogRunnable(EditWorkingWorkActivity.FetchHoursTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.progressDialog != null && task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
    }
}

/*
 * Passes an upload progress value to the task's FileUploaderService. The refresh and notify calls
 * run before progressPercent is updated.
 */
package com.dalsanix.anywhereworks.service;

public final class UploadProgressSetter {
    public final FileUploaderService.UploadTask task;
    public UploadProgressSetter(FileUploaderService.UploadTask task) {
        this.task = task;
    }

    public final void updateProgress(int progress) {
        FileUploaderService.refreshProgressDisplay(task.uploaderService);
        FileUploaderService.notifyProgressChanged(task.uploaderService);
        task.uploaderService.progressPercent = progress;
    }
}

package app.work;

/**
 * An upload that must run while a guard is held (CallbackAdapter.execute runs it inside the
 * guard's critical section).
 */
public interface UploadTask {

    void upload();

    static void runLocked(UploadTask task) {
        task.upload();
    }
}

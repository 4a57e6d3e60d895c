/*
 * Adapts several callback interfaces onto one object, forwarding each callback to a method on the
 * object held in key. The interface through which a call arrives decides what key must be. For
 * example, onDeleteClick needs a ChatActivity and then needs a TaskCompletionSource. A key of the
 * wrong type throws ClassCastException at the cast. Each instance is therefore meant to serve a
 * single one of these roles.
 */
package app.listeners;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

import app.adapter.AttachmentAdapter;
import app.callback.TextCallback;
import app.events.Event;
import app.events.EventSource;
import app.handlers.EventHandler;
import app.logging.LogTags;
import app.sync.SyncGuard;
import app.util2.AuthManager;
import app.util2.InAppReviewHelper;
import app.work.UploadTask;

public final class CallbackAdapter implements AttachmentAdapter.AttachmentClickListener, OnSuccessListener, AuthManager.RefreshCallback, TextCallback, OnCompleteListener, SyncGuard.CriticalSection, EventSource.Listener, Continuation {

    /**
     * The single target for whichever callback is used; its required type depends on the method
     * invoked.
     */
    public final Object key;

    public CallbackAdapter(Object key) { this.key = key; }

    @Override // app.callback.TextCallback
    public final void onText(String text) {
        // The text is the meeting link that ViewProfileActivity's ContactLookupTask hands back.
        ((ViewProfileActivity) this.key).openChatAfterLinkCheck(text);
    }

    @Override // app.adapter.AttachmentAdapter.AttachmentClickListener
    public final void onDeleteClick(int position, AppCompatImageView appCompatImageView) {
        // The clicked position is passed unchanged as the index of the attachment to remove.
        ChatActivity.removeAttachmentAt((ChatActivity) this.key, position);
    }

    @Override // app.util2.AuthManager.RefreshCallback
    public final void onResult(boolean value) {
        // The boolean from the auth refresh decides how SplashActivity proceeds.
        SplashActivity.proceedAfterCheck((SplashActivity) this.key, value);
    }

    @Override // app.events.EventSource.Listener
    public final void onEvent(Event event) {
        EventHandler.handleEvent((EventHandler) this.key, event);
    }

    @Override // app.sync.SyncGuard.CriticalSection
    public final Object execute() {
        // Runs the upload work while SyncGuard holds its critical section; returns null because
        // runLocked yields no value.
        UploadTask.runLocked((UploadTask) this.key);
        return null;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        InAppReviewHelper.launchReviewFlow((InAppReviewHelper) this.key, task);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
        // The success result of the task is assumed to be an AppUpdateInfo; any other type fails
        // at the cast.
        NavigationActivity.handleAppUpdateStatus((NavigationActivity) this.key, (com.google.android.play.core.appupdate.AppUpdateInfo) result);
    }

    /**
     * Copies the outcome of task into the TaskCompletionSource, so a task awaiting that source
     * completes the same way.
     */
    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.key;
        int level = LogTags.logLevel;
        if (task.isSuccessful()) {
            // trySetResult and trySetException do nothing if the source is already complete, so a
            // repeated call cannot throw.
            taskCompletionSource.trySetResult(task.getResult());
        } else {
            Exception exception = task.getException();
            // A failed task that reports no exception stops here with NullPointerException instead
            // of completing the source.
            Objects.requireNonNull(exception);
            taskCompletionSource.trySetException(exception);
        }
        return null;
    }
}

package app.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.config.RemoteConfigManager;

import app.callback.TextCallback;
import app.components.UpdateReceiver;
import presenters.SettingsPresenter;
import app.updates.Update;
import app.updates.UpdateListener;
import app.util2.AdminChecker;
import app.util2.InAppReviewHelper;

/**
 * Another multi-purpose callback; key is cast to whatever each callback needs, so the object
 * passed in must match how this adapter is registered.
 */
public final class TaskCallbackAdapter implements TextCallback, OnSuccessListener, OnCompleteListener, AdminChecker.AdminCallback, OnFailureListener, SuccessContinuation, InputConnectionCompat.OnCommitContentListener, UpdateListener, Continuation {

    public final Object key;

    public TaskCallbackAdapter(Object key) { this.key = key; }

    @Override // app.callback.TextCallback
    public void onText(String text) {
        ChatActivity.applyText((ChatActivity) this.key, text);
    }

    @Override // app.updates.UpdateListener
    public void onUpdate(Update update) {
        UpdateReceiver.receiveUpdate((UpdateReceiver) this.key, update);
    }

    @Override // app.util2.AdminChecker.AdminCallback
    public void onAdminResult(boolean value) {
        // The admin check result is passed to the presenter as its busy flag.
        SettingsPresenter.setBusy((SettingsPresenter) this.key, value);
    }

    @Override // androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener
    public boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int flags, Bundle bundle) {
        // The return value tells the input connection whether the committed content was consumed.
        return InputConnectionCompat.a((View) this.key, inputContentInfoCompat, flags, bundle);
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        // Runs after the review task finishes, whatever its outcome.
        InAppReviewHelper.resetReviewPrefs((InAppReviewHelper) this.key, task);
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exception) {
        RemoteConfigManager.b((RemoteConfigManager) this.key, exception);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object result) {
        // The success result is expected to be an UpdateInfo; anything else throws
        // ClassCastException.
        NavigationActivity.checkInAppUpdate((NavigationActivity) this.key, (com.google.android.play.core.appupdate.AppUpdateInfo) result);
    }

    /**
     * A SuccessContinuation runs only when the previous task succeeds, and its result is ignored
     * here.
     */
    @Override // com.google.android.gms.tasks.SuccessContinuation
    public Task then(Object result) {
        return com.google.firebase.remoteconfig.a_2.b((com.google.firebase.remoteconfig.a_2) this.key);
    }

    /**
     * A Continuation runs whatever the outcome; the completed task is passed on so the outcome can
     * be inspected.
     */
    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        return com.google.firebase.remoteconfig.a_2.d((com.google.firebase.remoteconfig.a_2) this.key, task);
    }
}

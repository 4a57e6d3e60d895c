/*
 * Like CallbackAdapter, forwards each callback interface to a method on the single object in key.
 * The key's required type depends on which callback fires, and a mismatch throws
 * ClassCastException at the cast. It uses different targets for the same interfaces.
 * InAppReviewHelper completion here resets review preferences instead of launching the flow, and
 * AppUpdateInfo success triggers the in-app update check.
 */
package app.listeners;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.callback.TextCallback;
import app.components.UpdateReceiver;
import presenters.SettingsPresenter;
import app.updates.Update;
import app.updates.UpdateListener;
import app.util2.AdminChecker;
import app.util2.InAppReviewHelper;

public final class TaskCallbackAdapter implements TextCallback, OnSuccessListener, OnCompleteListener, AdminChecker.AdminCallback, UpdateListener {

    /**
     * The target for whichever callback is used: ChatActivity, UpdateReceiver, SettingsPresenter,
     * InAppReviewHelper or NavigationActivity.
     */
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
        ((SettingsPresenter) this.key).setBusy(value);
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        // Receives the task outcome, whether it succeeded or failed.
        InAppReviewHelper.resetReviewPrefs((InAppReviewHelper) this.key, task);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object result) {
        // The success result must be an AppUpdateInfo, or the cast throws.
        NavigationActivity.checkInAppUpdate((NavigationActivity) this.key, (com.google.android.play.core.appupdate.AppUpdateInfo) result);
    }
}

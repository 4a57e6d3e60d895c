/*
 * Single adapter serving two unrelated callbacks on an untyped target. As a Task completion
 * listener, it casts the target to AWApplication and stores a successful string result under
 * firebase_token in that application's preferences. As a touch-exploration listener, it casts the
 * target to SearchBar and mirrors the state into focusable-in-touch-mode. Each callback needs a
 * target of its own type.
 */
package com.dalsanix.anywhereworks.global;

import android.os.Handler;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.search.SearchBar;


public final class CallbackAdapter implements OnCompleteListener,
        AccessibilityManagerCompat.TouchExplorationStateChangeListener {
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void onComplete(Task task) {
        AWApplication aWApplication = (AWApplication) this.target;
        Handler handler = AWApplication.mainHandler;
        aWApplication.getClass();
        // A failed task only has its exception read; the preferences are left unchanged.
        if (!task.isSuccessful()) {
            task.getException();
        } else {
            aWApplication.prefs.edit().putString("firebase_token", (String) task.getResult()).apply();
        }
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        View target = (SearchBar) this.target;
        target.setFocusableInTouchMode(enabled);
    }
}

package com.dalsanix.anywhereworks.global;

import callbacks.GestureScopeCallback;

import android.os.Handler;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.search.SearchBar;

import io.sentry.android.core.internal.gestures.c_2;
import io.sentry.r0_2;
import io.sentry.s0_2;

/**
 * One adapter serves three callback interfaces. Each method casts target to its own type, so
 * target must match the callback this instance is registered as.
 */
public final class CallbackAdapter implements OnCompleteListener,
        AccessibilityManagerCompat.TouchExplorationStateChangeListener, s0_2 {
    public final Object target;

    public CallbackAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public final void c(r0_2 scope) {
        c_2 listener = (c_2) this.target;
        // Fails fast with a NullPointerException if target is null.
        listener.getClass();
        scope.u(new GestureScopeCallback(listener, scope));
    }

    @Override
    public final void onComplete(Task task) {
        AWApplication aWApplication = (AWApplication) this.target;
        Handler handler = AWApplication.mainHandler;
        aWApplication.getClass();
        // On failure the stored token in prefs is left unchanged.
        if (!task.isSuccessful()) {
            task.getException();
        } else {
            aWApplication.prefs.edit().putString("firebase_token", (String) task.getResult()).apply();
        }
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        View target = (SearchBar) this.target;
        int i = SearchBar.y;
        target.setFocusableInTouchMode(z);
    }
}

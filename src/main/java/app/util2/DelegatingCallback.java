/*
 * Routes two callbacks to one wrapped object: a finished task triggers
 * RemoteConfigSync.fetchAndApply, and the setup callback's success flag goes to
 * BrandingLoginPresenterImpl's navigateAfterLogin.
 */
package app.util2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import presenters.BrandingLoginPresenterImpl;

/**
 * Forwards several callback interfaces to the object it wraps.
 */
public final class DelegatingCallback implements OnCompleteListener, com.dalsanix.voiceclientsdk.AppConfig.SetupCallback {
    /**
     * Cast differently in each callback, so it must match the callback that fires or a
     * ClassCastException results.
     */
    public final Object target;

    public DelegatingCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onComplete2(boolean success) {
        BrandingLoginPresenterImpl.Companion.navigateAfterLogin((BrandingLoginPresenterImpl) target, success);
    }

    @Override
    public final void onComplete(Task task) {
        RemoteConfigSync.fetchAndApply((RemoteConfigSync) target);
    }

}

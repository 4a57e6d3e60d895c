package app.util2;

import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;

import presenters.BrandingLoginPresenterImpl;

/**
 * Forwards several callback interfaces to the object it wraps.
 */
public final class DelegatingCallback implements OnCompleteListener, com.dalsanix.voiceclientsdk.AppConfig.SetupCallback, Z1.a_2.a_3, f2.f_2.a_2, i4.a_2, Continuation {
    /**
     * Each callback casts target to the type it expects, so a target of any other type throws
     * ClassCastException when that callback fires.
     */
    public final Object target;

    public DelegatingCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void b(Bundle bundle) {
        g4.a_2.b((g4.a_2) target, bundle);
    }

    @Override
    public final void a(f2.f_2 value) {
        G2.c_2.k((G2.c_2) target, (G2.i_2) value);
    }

    @Override
    public final void onComplete2(boolean success) {
        BrandingLoginPresenterImpl.navigateAfterLogin((BrandingLoginPresenterImpl) target, success);
    }

    /**
     * The task outcome is not checked; whatever values remote config currently holds are applied.
     */
    @Override
    public final void onComplete(Task task) {
        RemoteConfigSync.fetchAndApply((RemoteConfigSync) target);
    }

    /**
     * Returns true once the report is enqueued. A failure to delete the report file is only logged
     * and still counts as sent.
     */
    @Override
    public final Object then(Task task) {
        boolean sent;
        if (task.isSuccessful()) {
            k4.z_2 result = (k4.z_2) task.getResult();
            h4.e_2.d().b("Crashlytics report successfully enqueued to DataTransport: " + result.d(), null);
            File file = result.c();
            if (file.delete()) {
                h4.e_2.d().b("Deleted report file: " + file.getPath(), null);
            } else {
                h4.e_2.d().g("Crashlytics could not delete report file: " + file.getPath(), null);
            }
            sent = true;
        } else {
            h4.e_2.d().g("Crashlytics report could not be enqueued to DataTransport", task.getException());
            sent = false;
        }
        return sent;
    }

    @Override
    public final Object execute() {
        X1.p_2.a((X1.p_2) target);
        return null;
    }
}

/*
 * Callable whose mode picks the work. Mode 0 passes the payload to ComponentService.process and
 * returns null. Any other mode casts the payload to k_2 and returns its d() result, so the payload
 * type must match the mode.
 */
package app.auth;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DispatchCallable implements Callable {
    public final int mode;
    public final Object payload;

    public DispatchCallable(Object payload, int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    @Override
    public final Object call() throws IOException {
        int mode = this.mode;
        Object payload = this.payload;
        switch (mode) {
            case 0:
                ComponentService.process((ComponentService) payload);
                return null;
            default:
                return ((com.google.firebase.remoteconfig.internal.k_2) payload).d();
        }
    }
}

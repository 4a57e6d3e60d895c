// Stand-in for Google Play In-App Updates (com.google.android.play:app-update): the real one asks
// the Play Store app, which is not on this device. Only the members that the project calls: no
// update is ever available, and no install state ever changes.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.HashSet;
import java.util.Set;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            private final Set<InstallStateUpdatedListener> listeners = new HashSet<>();

            /** The installed version is the newest there is. */
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                int versionCode = 0;
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionCode = info.versionCode;
                } catch (PackageManager.NameNotFoundException ignored) {
                    // an unknown package has no version: 0
                }
                return Tasks.forResult(new AppUpdateInfo(versionCode));
            }

            /** No update is allowed, so no flow starts. */
            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
                return appUpdateInfo.isUpdateTypeAllowed(appUpdateType);
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
                listeners.remove(listener);
            }

            /** Nothing was downloaded, so there is nothing to install. */
            @Override
            public Task<Void> completeUpdate() {
                return Tasks.forException(new IllegalStateException("No update has been downloaded"));
            }
        };
    }
}

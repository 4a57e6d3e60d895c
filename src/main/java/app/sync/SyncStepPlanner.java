/*
 * Works out which sync steps a saved version number still needs, and runs one-off upgrade actions
 * along the way. planSteps checks the number against a series of thresholds. Each threshold that
 * matches adds step names to one set, and some also refresh the user title, close the chat socket,
 * clear data through LogoutHandler, set force_change_enabled or start a SyncTask.
 */
package app.sync;

import android.content.Context;

import java.util.LinkedHashSet;

import app.util2.ChatUtils;
import app.util2.LogoutHandler;
import app.util2.PreferenceStore;
import chat.websocket.ChatSocketClient;

public final class SyncStepPlanner {
    Context context;

    public SyncStepPlanner(Context context) {
        super();
        this.context = context;
    }

    /**
     * A name that is already in the set is not added again, and the set keeps the order of first
     * insertion. For example, 3517 returns AssetsAccounts, RecentChats, Interactions, Stream,
     * Team, and any value above 3658 returns an empty set with no side effects. The side effects
     * run again on every call.
     */
    public final LinkedHashSet planSteps(int versionCode) {
        LinkedHashSet minimalSteps;
        minimalSteps = new LinkedHashSet();
        if (versionCode != 3544) {
            if (versionCode != 3517) {
                switch (versionCode) {
                    case 3518:
                    case 3519:
                        minimalSteps.add("RecentChats");
                        minimalSteps.add("Interactions");
                }
            } else {
                minimalSteps.add("AssetsAccounts");
                minimalSteps.add("RecentChats");
                minimalSteps.add("Interactions");
            }
        } else {
            minimalSteps.add("Interactions");
        }
        if (versionCode <= 3532) {
            minimalSteps.add("AssetsAccounts");
            minimalSteps.add("Interactions");
            new ChatUtils(this.context).refreshUserTitle();
        }
        if (versionCode <= 3540) {
            minimalSteps.add("AssetsAccounts");
        }
        if (versionCode == 3541 || versionCode == 3542) {
            Void[] arr = new Void[0];
            // The task runs off the calling thread, and its result is not awaited.
            new SyncTask(this).execute(arr);
        }
        if (versionCode <= 3658) {
            // reset (absent): the support-chat socket is closed, so the next connect starts afresh.
            ChatSocketClient.Companion.getInstance(this.context).disconnect();
        }
        if (versionCode <= 3585) {
            minimalSteps.add("AssetsAccounts");
            minimalSteps.add("Interactions");
        }
        if (versionCode <= 3588) {
            minimalSteps.add("Interactions");
        }
        if (versionCode <= 3590) {
            minimalSteps.add("Stream");
            minimalSteps.add("Team");
        }
        if (versionCode <= 3616) {
            new LogoutHandler(this.context).clearData();
        }
        if (versionCode < 3627) {
            new PreferenceStore(this.context).saveValue(Boolean.valueOf(true), "force_change_enabled");
        }
        if (versionCode <= 3653) {
            minimalSteps.add("Interactions");
        }
        return minimalSteps;
    }
}

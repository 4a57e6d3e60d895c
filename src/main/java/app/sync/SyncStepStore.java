/*
 * Supplies the sync steps, preferring the JSON set saved under sync_steps and otherwise building a
 * new one, and saves a list back as JSON. When nothing usable is stored, a saved version other
 * than the default 3659 is passed to SyncStepPlanner, while a missing or default version gets the
 * full step list. The size of a newly built set is stored as sync_steps_count.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import app.util2.ModuleStore;
import app.util2.PreferenceStore;

public final class SyncStepStore {
    Context context;
    PreferenceStore session;
    SharedPreferences prefs;

    public SyncStepStore(Context context) {
        super();
        this.context = context;
        PreferenceStore store = new PreferenceStore(context);
        this.session = store;
        this.prefs = this.session.getPreferences();
    }

    public final Set<String> getSyncSteps() {
    Set steps = new LinkedHashSet();
    String storedSteps = prefs.getString("sync_steps", null);
    if (storedSteps != null) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // If parsing fails, steps keeps its empty set, so the code below rebuilds it.
            steps = mapper.readValue(storedSteps, new SyncStepsTypeRef());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    if (steps == null || steps.size() == 0) {
        int lastVersion = prefs.getInt("logged_in_verison", 3659);
        if (lastVersion != 3659) {
            SyncStepPlanner planner = new SyncStepPlanner(context);
            steps = planner.planSteps(lastVersion);
            if (steps.size() == 0) {
                // An empty plan, as for any version above 3658, marks sync as complete. commit
                // writes synchronously.
                prefs.edit().putBoolean("sync_completed", true).commit();
            }
        } else {
            steps = new LinkedHashSet();
            // When the inbox module is enabled, the inbox steps come first in the set.
            if (new ModuleStore(AWApplication.appContext).getModules().isInboxModuleEnabled()) {
                steps.add("AssetsAccounts");
                steps.add("Interactions");
                steps.add("RegInbox");
            }
            steps.add("Accounts");
            steps.add("Contacts");
            steps.add("Guests");
            steps.add("Stream");
            steps.add("Team");
            steps.add("Bot");
            steps.add("RegChat");
        }
        int count = steps.size();
        session.saveValue(count, "sync_steps_count");
    }
    return steps;
}

    public final void saveSyncSteps(ArrayList steps) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // If serializing fails, the error is only printed and any earlier sync_steps value
            // stays in place.
            session.saveValue(mapper.writeValueAsString(steps), "sync_steps");
        } catch (JsonProcessingException exception) {
            exception.printStackTrace();
        }
    }
}

/*
 * Keeps per-account sync checkpoints as one JSON map from "accountNo:key" to a long, written with
 * Jackson under the preference key "sync_points". initSyncPoints seeds zeros. getSyncPoint reads
 * the whole map, and setSyncPoint reads, changes and rewrites it on each call.
 */
package app.util2;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.AssetAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class SyncPointHelper {
    Context context;
    PreferenceStore store;
    public SyncPointHelper(Context context) {
        this.context = context;
        store = new PreferenceStore(context);
    }
    /**
     * Replaces the stored map entirely, so every earlier sync point goes back to 0. With accounts
     * A and B, an "All Accounts" entry is inserted at index 0, giving 3 accounts times 3 keys, or
     * 9 entries. A single account gets no aggregate entry, only 3 entries. The caller's list is
     * changed in place.
     */
    public final void initSyncPoints(ArrayList<AssetAccount> accounts) throws JsonProcessingException {
        AssetAccount allAccount = new AssetAccount();
        if(accounts.size()>1) {
            allAccount.setTitle("All Accounts");
            allAccount.setAccountNo("All Accounts");
            allAccount.setAssetAccountId("All Accounts");
            accounts.add(0,allAccount);
        }
        HashMap<String, Long> syncPoints = new HashMap<>();
        for (int i = 0; i < accounts.size(); i++) {
            AssetAccount assetAccount = accounts.get(i);
            syncPoints.put(assetAccount.getAccountNo()+":"+context.getResources().getString(R.string.webhook_call), 0l);
            syncPoints.put(assetAccount.getAccountNo()+":"+context.getResources().getString(R.string.status_update), 0l);
            syncPoints.put(assetAccount.getAccountNo()+":"+context.getResources().getString(R.string.transaction), 0l);
        }
        ObjectMapper objectMapper = new ObjectMapper();
        String sycPointMapAsJson = objectMapper.writeValueAsString(syncPoints);
        store.saveValue(sycPointMapAsJson, "sync_points");
    }
    /**
     * Returns 0 when nothing is stored, the JSON can't be parsed, or the key is absent. A missing
     * key gives null, its unboxing throws, and the catch turns that into 0.
     */
    public final Long getSyncPoint(String accountNumber, String key) throws IOException {
        long syncPointValue = 0l;
        try {
            String sycPoint = store.preferences.getString("sync_points", "");
            Log.d("SyncPointHelper", "getSyncPointValue:  sycPoint Values "+sycPoint);
            ObjectMapper objectMapper = new ObjectMapper();
            Map<String, Long> syncPointMap = objectMapper.readValue(sycPoint, new SyncPointReadType());
            syncPointValue =  syncPointMap.get(accountNumber+":"+key);
        }catch (Exception exception){
            exception.printStackTrace();
            syncPointValue = 0l;
        }
        return syncPointValue;
    }
    public final void setSyncPoint(String accountNumber, String key, Long long1) throws IOException {
        String sycPoint = store.preferences.getString("sync_points", "");
        Map<String, Long> syncPointMap = null;
        // An empty store starts a new map, but malformed stored JSON is thrown to the caller.
        if (sycPoint.isEmpty()) {
            syncPointMap = new HashMap<>();
        } else {
            ObjectMapper objectMapper = new ObjectMapper();
            syncPointMap = objectMapper.readValue(sycPoint, new SyncPointMapType());
        }
        syncPointMap.put(accountNumber+":"+key, long1);
        ObjectMapper objectMapper = new ObjectMapper();
        String sycPointMapAsJson = objectMapper.writeValueAsString(syncPointMap);
        store.saveValue(sycPointMapAsJson, "sync_points");
    }
}

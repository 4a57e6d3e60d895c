package app.cache;

import android.content.Context;

import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory map of the team's contacts and streams by id, so screens can find an entity without a
 * database read. Filled by reload() when WebSocketManager refreshes its connection; entities are
 * put after contacts, so an entity replaces a contact with the same id.
 */
public class EntityCache {

    public static final Map<String, EntityJDO> entityMap = Collections.synchronizedMap(new HashMap<>());

    private static EntityCache instance;

    private final Context context;

    private EntityCache(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EntityCache getInstance(Context context) {
        if (instance == null) {
            instance = new EntityCache(context);
        }
        return instance;
    }

    /** Replaces the cached entries with the current contacts and streams from the databases. */
    public void reload() {
        Map<String, EntityJDO> fresh = new HashMap<>();
        fresh.putAll(new VoiceStorage(context).getNonCustomerMap());
        fresh.putAll(new EntityDatabase(context).getEntityMap());
        synchronized (entityMap) {
            entityMap.clear();
            entityMap.putAll(fresh);
        }
    }
}

/*
 * Empties two local tables off the main thread, first the asset account table and then the role
 * table, through their repositories. The database provider is called first, and its return value
 * is not used.
 */
package app.util2;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase;
import com.dalsanix.anywhereworks.repository.AssetAccountRepository;
import com.dalsanix.anywhereworks.repository.RoleRepository;

final class ClearDatabaseTask extends AsyncTask<Void, Void, Void> {

    private final Context appContext;

    ClearDatabaseTask(Context context) {
        appContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        AWRoomDatabase.AWRoomDatabaseProvider.getDatabase(appContext);
        AssetAccountRepository repository = new AssetAccountRepository(appContext);
        repository.deleteTable();
        RoleRepository roleRepository = new RoleRepository(appContext);
        roleRepository.deleteTable();
        return null;
    }
}

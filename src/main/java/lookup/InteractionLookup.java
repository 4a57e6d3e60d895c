package lookup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.database.DatabaseHelper;
import com.dalsanix.voiceclientsdk.jdos.Interaction;

/**
 * Finds the current interaction for the call screen: the newest interaction kept in the local
 * interaction table, with its customer's number. The caller checks that number against the one it
 * dials before it joins the call to the interaction.
 */
public final class InteractionLookup {
    private final Context context;

    public InteractionLookup(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null when no interaction is stored (or the table can't be read). */
    public Interaction findInteraction() {
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT interaction_id, customer_phone_number FROM InteractionTable"
                    + " WHERE is_interaction_deleted = ? ORDER BY time DESC LIMIT 1", new String[]{"false"});
            if (!cursor.moveToFirst()) {
                return null;
            }
            Interaction interaction = new Interaction();
            interaction.setInteractionId(cursor.getString(0));
            interaction.setNumber(cursor.getString(1));
            return interaction;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}

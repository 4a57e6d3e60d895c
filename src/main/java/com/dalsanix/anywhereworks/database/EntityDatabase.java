package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.SentryReporting;

/**
 * Reads and writes streams (collabs and teams) in stream_table and hands them out as COLLAB
 * entities. Every method opens its own database handle and closes it before returning; failures
 * are reported and give null or empty results.
 */
public final class EntityDatabase {
    DatabaseHelper dbHelper;
    Context context;

    public EntityDatabase(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Upserts the streams in one transaction; members are stored as a JSON array of user ids.
     */
    public final void saveStreams(List<StreamJDO> streams) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (StreamJDO stream : streams) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("group_id", stream.getId());
                contentValues.put("account_id", stream.getAcctId());
                contentValues.put("name", stream.getName());
                String photo = stream.getImageUrl();
                if (photo != null && photo.startsWith("http://")) {
                    photo = photo.replace("http://", "https://");
                }
                contentValues.put("photo_id", photo);
                JSONArray members = new JSONArray();
                if (stream.getMembers() != null) {
                    for (Object member : stream.getMembers()) {
                        members.put(String.valueOf(member));
                    }
                }
                contentValues.put("members", members.toString());
                contentValues.put("is_guest_stream", String.valueOf(stream.isGuestStream()));
                // CONFLICT_REPLACE: a stream saved again replaces its stored row.
                database.insertWithOnConflict("stream_table", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    /**
     * The stored stream with this id as a COLLAB entity, or null when there is none.
     */
    public final EntityJDO getEntity(String streamId) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        EntityJDO entity = null;
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM stream_table WHERE group_id = ?", new String[]{String.valueOf(streamId)});
            if (cursor.moveToFirst()) {
                entity = toEntity(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return entity;
    }

    /**
     * The streams that list userId among their members, sorted by name ignoring case. Guest
     * streams (shared with another account) are left out unless includeGuestStreams is true.
     */
    public final ArrayList<EntityJDO> getEntitiesForUser(String userId, boolean includeGuestStreams) {
        ArrayList<EntityJDO> entities = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM stream_table WHERE members LIKE ? ORDER BY name COLLATE NOCASE asc", new String[]{"%\"" + userId + "\"%"});
            if (cursor.moveToFirst()) {
                do {
                    EntityJDO entity = toEntity(cursor);
                    if (entity.getLinkedContacts().contains(userId) && (includeGuestStreams || !entity.isGuestStream())) {
                        entities.add(entity);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return entities;
    }

    /**
     * Every stored stream keyed by its id.
     */
    public final HashMap<String, EntityJDO> getEntityMap() {
        HashMap<String, EntityJDO> entities = new HashMap<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM stream_table", null);
            if (cursor.moveToFirst()) {
                do {
                    EntityJDO entity = toEntity(cursor);
                    entities.put(entity.getID(), entity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            database.close();
        }
        return entities;
    }

    /**
     * Builds the entity the same way ChatUtils.streamToEntity does for a fetched stream.
     */
    private EntityJDO toEntity(Cursor cursor) throws Exception {
        EntityJDO entity = new EntityJDO();
        entity.setID(cursor.getString(cursor.getColumnIndexOrThrow("group_id")));
        entity.setAccountID(cursor.getString(cursor.getColumnIndexOrThrow("account_id")));
        entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        entity.setPhotoID(cursor.getString(cursor.getColumnIndexOrThrow("photo_id")));
        ArrayList<String> members = new ArrayList<>();
        String stored = cursor.getString(cursor.getColumnIndexOrThrow("members"));
        if (stored != null) {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                members.add(array.getString(i));
            }
        }
        entity.setLinkedContacts(members);
        entity.setGuestStream(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("is_guest_stream"))));
        entity.setCount(members.size());
        entity.setType(EntityJDO.EntityType.COLLAB);
        entity.setPresenceJDO(null);
        return entity;
    }
}

/*
 * Caches feed items in the feeds_table SQLite table. Scalar fields go into their own columns, and
 * nested objects (user, cheers, comments, attachment links) are stored as JSON text written by one
 * shared Jackson mapper. saveAll writes a batch in one transaction, getAll rebuilds every row into
 * a FeedJDO by column position, and clear empties the table. Each method opens its own database
 * handle and closes it before returning. Failures are reported and logged rather than thrown, so
 * callers get an empty or partial result instead of an exception.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.FeedJDO;

import java.io.Serializable;
import java.util.ArrayList;

import app.util2.SentryReporting;
import app.util2.PreferenceStore;

public final class FeedDatabase
{
    Context context;
    /**
     * Shared by serialize and getAll, so writing and reading use the same JSON settings.
     */
    ObjectMapper mapper;
    DatabaseHelper dbHelper;
    
    public FeedDatabase(Context context)
    {
        mapper = new ObjectMapper();
        this.context = context;
        dbHelper = new DatabaseHelper(this.context); 
        // The created store is not kept; only its construction runs.
        new PreferenceStore(this.context);
    }
    
    /**
     * Turns a nested object into JSON for a text column. On a Jackson failure it reports the error
     * and returns an empty string, so one bad field does not abort the whole batch in saveAll.
     */
    private String serialize(Serializable obj){
    	try {
			return mapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			SentryReporting.Companion.reportException(e);
			e.printStackTrace();
		}
    	return "";
    }

    public final void clear()
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try
        {
            // Removes every row but keeps the table; the handle is still closed in finally when
            // the delete fails.
            db.execSQL("DELETE from feeds_table"); //$NON-NLS-1$
        }
        catch (Exception ex)
        {
        	SentryReporting.Companion.reportException(ex);
            ex.printStackTrace();
        }
        finally
        {
            db.close();
        }
    }
    
    public final ArrayList<FeedJDO> getAll()
    {
        ArrayList<FeedJDO> chatList = new ArrayList<FeedJDO>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();

        // Rows are read by position below, so this depends on the table's column order: 0 id, 1
        // created, 2 modified, 3 content, 4 to 7 JSON text, 8 to 11 plain strings.
        Cursor cursor = db.rawQuery("Select * from feeds_table", null); //$NON-NLS-1$

        chatList.size();

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    FeedJDO feedJdo = new FeedJDO();
                    feedJdo.setID(cursor.getString(0));
                    feedJdo.setCreatedAt(cursor.getLong(1));
                    feedJdo.setModifiedAt(cursor.getLong(2));
                    feedJdo.setContent(cursor.getString(3));
                    // Columns 4 to 7 hold the JSON written by serialize. A parse failure jumps to
                    // the catch, and the returned list keeps only the rows built before it.
                    feedJdo.setUserJdo(mapper.readValue(cursor.getString(4), Contact.class));
                    feedJdo.setCheeredList(mapper.readValue(cursor.getString(5), new CheeredListTypeReference()));
                    feedJdo.setCommentsList(mapper.readValue(cursor.getString(6), new CommentsListTypeReference()));
                    feedJdo.setAttachmentLinksList(mapper.readValue(cursor.getString(7), new AttachmentLinksTypeReference()));
                    feedJdo.setSourceAppId(cursor.getString(8));
                    feedJdo.setApiKey(cursor.getString(9));
                    feedJdo.setActionType(cursor.getString(10));
                    feedJdo.setType(cursor.getString(11));
                    chatList.add(feedJdo);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            // Marked successful only after all rows are read; endTransaction in finally runs
            // either way.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
        	SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
        return chatList;
    }
    
    public final void saveAll(ArrayList<FeedJDO> feeds)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        try
        {
            // Every insert joins the same transaction, so an exception on any feed rolls back all
            // feeds already inserted in this call.
            for (FeedJDO feed : feeds)
            {
                ContentValues values = new ContentValues();
                values.put("feed_id", feed.getID()); //$NON-NLS-1$
                values.put("created_at", feed.getCreatedAt()); //$NON-NLS-1$
                values.put("modified_at", feed.getModifiedAt()); //$NON-NLS-1$
                values.put("content", feed.getContent()); //$NON-NLS-1$
                
                values.put("user_jdo", serialize(feed.getUserJdo())); //$NON-NLS-1$
                values.put("cheer_list", serialize(feed.getCheeredList())); //$NON-NLS-1$
                values.put("comment_jdo", serialize(feed.getCommentsList())); //$NON-NLS-1$
                values.put("attachment_links", serialize(feed.getAttachmentLinksList())); //$NON-NLS-1$
                
                values.put("src_ap_id", feed.getSourceAppId()); //$NON-NLS-1$
                values.put("api_key", feed.getApiKey()); //$NON-NLS-1$
                values.put("action_type", feed.getActionType()); //$NON-NLS-1$
                values.put("type", feed.getType()); //$NON-NLS-1$
                // With CONFLICT_REPLACE, a row that clashes with a unique constraint is replaced
                // instead of making the insert fail.
                db.insertWithOnConflict("feeds_table", null, values, SQLiteDatabase.CONFLICT_REPLACE); //$NON-NLS-1$
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
        	SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            db.close();
        }
    }

}

/*
 * Stores title/value entries belonging to interactions in InteractionInfoTable and reads them back
 * by interaction id. saveAll inserts a list in one transaction, getByInteractionId returns the
 * matching rows except call-recording-type entries, and clear deletes all rows. Each call opens
 * and closes its own database handle, and errors are reported instead of thrown.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.InteractionInfo;

import java.util.ArrayList;
import java.util.List;

import app.util2.SentryReporting;

public final class InteractionInfoDatabase
{
    Context context;
    DatabaseHelper dbHelper;

    public InteractionInfoDatabase(Context context)
    {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context); 
    }

    public final void clear(){
        // Kept null until opened, so the finally block can tell whether getWritableDatabase
        // succeeded before closing.
        SQLiteDatabase db = null; 
        try
        {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM InteractionInfoTable"); //$NON-NLS-1$
        }
        catch (Exception ex)
        {
        	SentryReporting.Companion.reportException(ex);
            ex.printStackTrace();
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }
    }
    
    public final ArrayList<InteractionInfo> getByInteractionId(String interactionId)
    {
        ArrayList<InteractionInfo> chatList = new ArrayList<InteractionInfo>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
        	db = dbHelper.getWritableDatabase();
            // Passing null for the columns selects all of them; interactionId is bound as a
            // selection argument rather than joined into the SQL text.
            cursor = db.query("InteractionInfoTable",
            					null,
                                "interaction_id=?", //$NON-NLS-1$
                                new String[] {interactionId},
                                null,
                                null,
                                null);
            
            if (cursor.moveToFirst())
            {
                do
                {
                	InteractionInfo interactionNote = new InteractionInfo();
                	// Columns are read by position: 0 id, 1 interaction id, 2 title, 3 value.
                	interactionNote.setId(cursor.getString(0));
                	interactionNote.setInteractionId(cursor.getString(1));
                	interactionNote.setTitle(cursor.getString(2));
                	interactionNote.setValue(cursor.getString(3));
                	
                	// Entries titled call-recording-type in any letter case, such as
                	// Call-Recording-Type, are left out of the result.
                	if(!interactionNote.getTitle().equalsIgnoreCase("call-recording-type")) //$NON-NLS-1$
                		chatList.add(interactionNote);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
        	// On any failure, the returned list holds only the rows gathered before it.
        	SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.close();
            }
        }

        return chatList;
    }
    
    public final void saveAll(List<InteractionInfo> dids) {
    	SQLiteDatabase db = null;
    	try {
    		db = dbHelper.getWritableDatabase();
    		// The transaction starts inside the try, so if opening the database fails, db stays
    		// null and the finally block skips endTransaction.
    		db.beginTransaction();
    		for (InteractionInfo interactionNote : dids) {
    			ContentValues values = new ContentValues();
    			values.put("id", interactionNote.getId()); //$NON-NLS-1$
    			values.put("interaction_id", interactionNote.getInteractionId()); //$NON-NLS-1$
    			values.put("title", interactionNote.getTitle()); //$NON-NLS-1$
    			values.put("value", interactionNote.getValue()); //$NON-NLS-1$
    			// With CONFLICT_REPLACE, a row clashing with a unique constraint is replaced
    			// rather than rejected.
    			db.insertWithOnConflict("InteractionInfoTable", null, values, SQLiteDatabase.CONFLICT_REPLACE); //$NON-NLS-1$
    		}
    		// Without this call, endTransaction in finally rolls back every insert from this list.
    		db.setTransactionSuccessful();
    	} catch (Exception ex) {
    		SentryReporting.Companion.reportException(ex);
    	} finally {
    		if (db != null) {
    			db.endTransaction();
    			db.close();
    		}
    	}
    }
    
}

/*
 * Stores notes attached to interactions in InteractionNoteTable, with each note's attachment list
 * kept as JSON text. saveAll writes a list in one transaction, getByInteractionId returns one
 * interaction's notes newest first, and clear deletes all rows. Every method opens its own handle
 * and closes it before returning. Errors are reported and logged rather than thrown.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.InteractionNote;

import java.util.ArrayList;
import java.util.List;

import app.util2.SentryReporting;

public final class InteractionNoteDatabase
{
    Context context;
    DatabaseHelper dbHelper;

    public InteractionNoteDatabase(Context context)
    {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context); 
    }

    public final void clear(){
        // Null until opened, so finally closes only a handle that was actually obtained.
        SQLiteDatabase db = null; 
        try
        {
            db = dbHelper.getWritableDatabase();
            db.execSQL("DELETE FROM InteractionNoteTable"); //$NON-NLS-1$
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
    
    public final ArrayList<InteractionNote> getByInteractionId(String interactionId)
    {
        ArrayList<InteractionNote> chatList = new ArrayList<InteractionNote>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
        	db = dbHelper.getWritableDatabase();
            cursor = db.query("InteractionNoteTable", //$NON-NLS-1$
            					null,
                                "interaction_id=?",  // Selection clause //$NON-NLS-1$
                                new String[] {interactionId},  // select args order must match the order in                   
                                                            //    selection
                                null,                   // don't group the rows
                                null,                   // don't filter by row groups
                                "saved_date DESC");    //$NON-NLS-1$
            
            if (cursor.moveToFirst())
            {
                do
                {
                	InteractionNote interactionNote = new InteractionNote();
                	// Columns are read by position and must follow the table order: 0 id, 1
                	// interaction id, 2 text, 3 title, 4 attachments JSON, 5 type, 6 saved date, 7
                	// user contact id.
                	interactionNote.setId(cursor.getString(0));
                	interactionNote.setInteractionId(cursor.getString(1));
                	interactionNote.setText(cursor.getString(2));
                	interactionNote.setTitle(cursor.getString(3));
                	// A new mapper parses the attachments JSON for each row. A parse failure ends
                	// the loop, and the notes built so far are still returned.
                	interactionNote.setNotesAttachmentJDO(new ObjectMapper().readValue(cursor.getString(4), new NotesAttachmentTypeReference()));
                	interactionNote.setType(cursor.getString(5));
                	interactionNote.setSavedDate(cursor.getLong(6));
                	interactionNote.setUserContactId(cursor.getString(7));
                	chatList.add(interactionNote);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
        	// The list returned after an error holds only the notes read before it.
        	SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
        finally
        {
            if (db != null)
            {
                db.close();
            }
        }

        return chatList;
    }
    
    public final void saveAll(List<InteractionNote> dids) {
    	SQLiteDatabase db = null;
    	try {
    		db = dbHelper.getWritableDatabase();
    		db.beginTransaction();
    		for (InteractionNote interactionNote : dids) {
    			ContentValues values = new ContentValues();
    			values.put("id", interactionNote.getId()); //$NON-NLS-1$
    			values.put("interaction_id", interactionNote.getInteractionId()); //$NON-NLS-1$
    			values.put("text", interactionNote.getText()); //$NON-NLS-1$
    			values.put("title", interactionNote.getTitle()); //$NON-NLS-1$
    			// Unlike FeedDatabase, a serialization failure here throws. One bad note then
    			// rolls back the whole batch instead of storing an empty string.
    			values.put("attachments", new ObjectMapper().writeValueAsString(interactionNote.getNotesAttachmentJDO())); //$NON-NLS-1$
    			values.put("type", interactionNote.getType()); //$NON-NLS-1$
    			values.put("saved_date", interactionNote.getSavedDate()); //$NON-NLS-1$
    			values.put("user_contact_id", interactionNote.getUserContactId()); //$NON-NLS-1$
    			// A row clashing with a unique constraint is replaced instead of making the insert
    			// fail.
    			db.insertWithOnConflict("InteractionNoteTable", null, values, SQLiteDatabase.CONFLICT_REPLACE); //$NON-NLS-1$
    		}
    		// Reached only if every note was inserted; otherwise endTransaction in finally
    		// discards the whole batch.
    		db.setTransactionSuccessful();
    	} catch (Exception ex) {
    		SentryReporting.Companion.reportException(ex);
    		ex.printStackTrace();
    	} finally {
    		if (db != null) {
    			db.endTransaction();
    			db.close();
    		}
    	}
    }
    
}

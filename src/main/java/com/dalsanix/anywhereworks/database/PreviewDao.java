/*
 * Caches link previews in preview_table and reads them back by url, using a DatabaseHelper built
 * from the given Context. savePreviews writes the columns in the same order that the readers use,
 * and the readers read by position from 0 to 10, with url at 6. Each method opens its own handle
 * and closes it before returning, and errors are reported through SentryReporting rather than
 * rethrown.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.PreviewJDO;

import java.util.ArrayList;
import java.util.HashMap;

import app.util2.SentryReporting;

public final class PreviewDao {

    Context context;
    private DatabaseHelper dbHelper;

    public PreviewDao(Context context) {
        this.context = context;
        this.dbHelper = new DatabaseHelper(this.context);
    }

    /**
     * Returns which of the given urls already have a stored preview, as the stored url text
     * trimmed, with one entry per matching row in database order. For urls x and y the query is
     * SELECT * FROM preview_table WHERE url IN ( 'x', 'y' ). If the query fails, the error is
     * reported and the urls collected so far are returned.
     */
    public final ArrayList<String> getPreviewUrls(ArrayList<String> urls) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<String> urlList = new ArrayList();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (i != 0) sb.append(", ");
            sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(url)));
        }
        try {
            String selectSql = "SELECT * FROM preview_table WHERE url IN ( " + sb.toString() + " )";
            Cursor cursor = db.rawQuery(selectSql, null);
            if (cursor.moveToFirst()) {
                do {
                    String url = cursor.getString(6);
                    urlList.add(url.trim());
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
        } finally {
            db.close();
        }
        return urlList;
    }

    /**
     * Builds a preview from the first row whose url matches exactly, and returns null when no row
     * matches or the query fails. Columns 9 and 10 are read as integers for the image height and
     * width.
     */
    public final PreviewJDO getPreviewByUrl(String url) {
        PreviewJDO previewObj = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectSql = "select * from preview_table WHERE url = " + DatabaseUtils.sqlEscapeString(String.valueOf(url));
        try {
            Cursor cursor = db.rawQuery(selectSql, null);
            if (cursor.moveToFirst()) {
                previewObj = new PreviewJDO();
                previewObj.setTitle(cursor.getString(0));
                previewObj.setBaseUri(cursor.getString(1));
                previewObj.setDescription(cursor.getString(2));
                previewObj.setFileName(cursor.getString(3));
                previewObj.setImage(cursor.getString(4));
                previewObj.setType(cursor.getString(5));
                previewObj.setUrl(cursor.getString(6));
                previewObj.setSource(cursor.getString(7));
                previewObj.setFaviconImage(cursor.getString(8));
                previewObj.setImageHeight(cursor.getInt(9));
                previewObj.setImageWidth(cursor.getInt(10));
            }
            cursor.close();
        } catch (Exception exception) {
            SentryReporting.SentryEventBuilder.reportException(exception);
            exception.printStackTrace();
            return null;
        } finally {
            db.close();
        }
        return previewObj;
    }

    /**
     * Runs one query per url on a single open handle and maps each requested url, exactly as
     * passed in, to its preview. Urls with no row are left out of the map, and a repeated url just
     * overwrites its own entry. If one query fails, the map built so far is returned.
     */
    public final HashMap<String, PreviewJDO> getPreviewsByUrls(ArrayList<String> urlList) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectSql;
        HashMap<String, PreviewJDO> urlMap = new HashMap<>();
        try {
            for (String url : urlList) {
                selectSql = "select * from preview_table WHERE url = " + DatabaseUtils.sqlEscapeString(String.valueOf(url));
                Cursor cursor = db.rawQuery(selectSql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    PreviewJDO previewObj = new PreviewJDO();
                    previewObj.setTitle(cursor.getString(0));
                    previewObj.setBaseUri(cursor.getString(1));
                    previewObj.setDescription(cursor.getString(2));
                    previewObj.setFileName(cursor.getString(3));
                    previewObj.setImage(cursor.getString(4));
                    previewObj.setType(cursor.getString(5));
                    previewObj.setUrl(cursor.getString(6));
                    previewObj.setSource(cursor.getString(7));
                    previewObj.setFaviconImage(cursor.getString(8));
                    previewObj.setImageHeight(cursor.getInt(9));
                    previewObj.setImageWidth(cursor.getInt(10));
                    urlMap.put(url, previewObj);
                }
                cursor.close();
            }
        } catch (Exception exception) {
            SentryReporting.SentryEventBuilder.reportException(exception);
            exception.printStackTrace();
        } finally {
            db.close();
        }
        return urlMap;
    }

    /**
     * Inserts all previews in one transaction that is marked successful only after the loop, so an
     * exception rolls back every insert made in the call. CONFLICT_IGNORE keeps an already stored
     * row and skips the new one when it breaks a uniqueness constraint of preview_table, rather
     * than replacing it as InteractionDao.saveInteractions does.
     */
    public final void savePreviews(ArrayList<PreviewJDO> previewList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (PreviewJDO preview : previewList) {
                ContentValues values = new ContentValues();
                values.put("preview_title", preview.getTitle());
                values.put("preview_base_url", preview.getBaseUri());
                values.put("description", preview.getDescription());
                values.put("filename", preview.getFileName());
                values.put("image", preview.getImage());
                values.put("type", preview.getType());
                values.put("url", preview.getUrl());
                values.put("source", preview.getSource());
                values.put("favicon", preview.getFaviconImage());
                values.put("image_height", preview.getImageHeight());
                values.put("image_width", preview.getImageWidth());
                db.insertWithOnConflict("preview_table", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } catch (Exception exception) {
            SentryReporting.SentryEventBuilder.reportException(exception);
            exception.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }
}

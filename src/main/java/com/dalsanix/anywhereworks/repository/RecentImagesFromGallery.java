/*
 * Lazily builds a list of content URI strings for the device's external images, newest first by
 * date taken. The list is built once and the same cached instance is handed to every caller.
 */
package com.dalsanix.anywhereworks.repository;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import app.util2.SentryReporting;

public class RecentImagesFromGallery {
	/**
	 * Volatile so that the unsynchronized first null check sees a list published by another thread
	 * only after it was fully built.
	 */
	private volatile ArrayList<String> mImageList;

	/**
	 * Holder class: the instance is created when getInstance first touches it.
	 */
	private static class ObjectCreator {
		static final RecentImagesFromGallery INSTANCE = new RecentImagesFromGallery();
	}

	private RecentImagesFromGallery() {

	}

	public static synchronized RecentImagesFromGallery getInstance() {
		return ObjectCreator.INSTANCE;
	}

	public ArrayList<String> getImageList(Context context) {
		if (mImageList == null) {
			synchronized (this) {
				// Second check inside the lock: a thread that waited here returns the list another
				// thread just built instead of querying again.
				if (mImageList != null) {
					return mImageList;
				}
				final ArrayList<String> list = new ArrayList<String>();
				Cursor cursor = null;
				final String[] columns = { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA };
				final String orderBy = MediaStore.Images.Media.DATE_TAKEN
						+ " DESC";
				try {
					cursor = context.getApplicationContext().getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									columns, null, null, orderBy);

					if (cursor.moveToFirst()) {
						do {
							final int id_Column_idx = cursor
									.getColumnIndex(MediaStore.Images.ImageColumns._ID);
							final long imgID = cursor
									.getLong(id_Column_idx);
							Uri uri = ContentUris.withAppendedId(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									imgID);

							list.add(String.valueOf(uri));
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					// A failed query, including a null cursor, is reported, and whatever was
					// collected is still cached, possibly an empty list, so later calls do not
					// query again.
					SentryReporting.Companion.reportException(e);
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				mImageList = list;
			}
		}
		return mImageList;
	}
}

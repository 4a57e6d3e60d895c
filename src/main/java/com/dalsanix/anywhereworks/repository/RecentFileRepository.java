package com.dalsanix.anywhereworks.repository;

import com.dalsanix.anywhereworks.object.RecentFileJDO;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of the user's recently shared files, newest first, one entry per file id:
 * filled from the recent-files API and from files seen in incoming chat messages.
 */
public class RecentFileRepository {
	private final ArrayList<RecentFileJDO> recentFiles = new ArrayList<>();

	/**
	 * The holder class is initialized on the first getInstance call, which creates INSTANCE once.
	 */
	private static class ObjectCreator {
		static final RecentFileRepository INSTANCE = new RecentFileRepository();
	}

	private RecentFileRepository() {
	}

	public static synchronized RecentFileRepository getInstance() {
		return ObjectCreator.INSTANCE;
	}

	/** Puts the file first, replacing an older entry with the same file id. */
	public synchronized void addRecentFile(RecentFileJDO file) {
		remove(file.getFileId());
		recentFiles.add(0, file);
	}

	/** Adds the files of an API page (already newest first) after the ones known, without doubles. */
	public synchronized void addAllRecentFiles(List<RecentFileJDO> files) {
		for (RecentFileJDO file : files) {
			remove(file.getFileId());
			recentFiles.add(file);
		}
	}

	private void remove(String fileId) {
		for (int i = recentFiles.size() - 1; i >= 0; i--) {
			String id = recentFiles.get(i).getFileId();
			if (id != null && id.equals(fileId)) {
				recentFiles.remove(i);
			}
		}
	}
}

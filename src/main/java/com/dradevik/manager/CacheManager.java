/*
 * Keeps a directory's files under a size cap: ensureDiskCapacity sums the sizes of the directory's
 * direct entries on a background thread and, once the total reaches 50M, deletes files in the
 * order set by CacheFileComparator until the total drops to 25M or below.
 */
package com.dradevik.manager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class CacheManager {
	static final int FILES_SIZE_THRESHOLD = 50 * 1024 * 1024;// 50M
	static final int MAX_SIZE_AFTER_CLEAN = FILES_SIZE_THRESHOLD / 2;// 25M

	public void ensureDiskCapacity(String dirPath) {
		final File dir = new File(dirPath);
		if (!dir.exists())
			return;
		new Thread() {
			@Override
			public void run() {
				android.os.Process
						.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				File[] files = dir.listFiles();
				long size = 0;
				for (File file : files) {
					size += file.length();
				}
				if (size >= FILES_SIZE_THRESHOLD) {
					// Deletion follows comparator order, least recently modified file first.
					Arrays.sort(files, mCacheFileComparator);
					for (File file : files) {
						long fSize = file.length();
						if (file.delete()) {
							// Only successful deletions lower the running total; e.g. 52M with a
							// 3M oldest file that deletes gives 49M, so deletion goes on to the
							// next file.
							size -= fSize;
						}
						if (size <= MAX_SIZE_AFTER_CLEAN) {
							return;
						}
					}
				}
			}
		}.start();
	}

	/**
	 * sort by last modified time, oldest first
	 * 
	 */
	private static final Comparator<File> mCacheFileComparator = new CacheFileComparator();

	/**
	 * Orders files by ascending lastModified; equal times compare as 0.
	 */
	static class CacheFileComparator implements Comparator<File> {
		@Override
		public int compare(File f1, File f2) {
			final long f1ModifiedAt = f1.lastModified();
			final long f2ModifiedAt = f2.lastModified();
			if (f1ModifiedAt == f2ModifiedAt) {
				return 0;
			}
			return f1ModifiedAt > f2ModifiedAt ? 1 : -1;
		}
	}
}

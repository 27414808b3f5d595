/*
 * Keeps an on-disk image cache, the image_cache folder inside the app's cache directory, within a
 * size bound. The constructor creates the folder and loads the list of plain files in it.
 * getCacheSize sums that list. Once the total passes 2 MB, clearCache trims it on a background
 * thread, oldest first, until it is at most 1 MB. The list-reading methods and the trim block
 * synchronize on the instance, while deleteCache empties the folder on its own thread.
 */
package com.loopj.android.image;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class WebCacheManager {
	private String diskCachePath;
	/**
	 * A snapshot of the cache folder that only getCacheFiles rebuilds, so files written after it
	 * are not counted until it runs again.
	 */
	private ArrayList<File> files;
	private static final String DISK_CACHE_PATH = "/image_cache/";// 本地硬盘缓存目录
	/**
	 * Sizes come from File.length(), so both limits are in bytes: 2 MB, trimmed to 1 MB.
	 */
	private static final int MAX_SIZE = 2048 * 1024; // 最大缓存值
	private static final int CLEAR_SIZE = 1024 * 1024; // 清理缓存大小

	public WebCacheManager(Context context) {
		files = new ArrayList<File>();
		context = context.getApplicationContext();
		diskCachePath = context.getCacheDir().getAbsolutePath() + DISK_CACHE_PATH;
		File outFile = new File(diskCachePath);
		outFile.mkdirs();
		getCacheFiles();
	}

	public synchronized void getCacheFiles() {
		// Cleared first so a repeated call replaces the snapshot instead of double-counting files.
		files.clear();
		File cachedFileDir = new File(diskCachePath);
		if (!(cachedFileDir.exists() && cachedFileDir.isDirectory())) {
			return;
		}
		File[] cachedFiles = cachedFileDir.listFiles();
		for (File f : cachedFiles) {
			// Subdirectories and vanished entries are left out of the list.
			if (!(f.exists() && f.isFile())) {
				continue;
			}
			files.add(f);
		}
	}

	/**
	 * 缓存文件总大小
	 */
	public synchronized int getCacheSize() {
		// Sums the lengths of listed files, and a listed file already gone from disk adds 0.
		int size = 0;
		for (File file : files) {
			size += file.length();
		}
		return size;
	}

	/**
	 * 缓存文件总大小是否超过MAX_SIZE
	 */
	public boolean runOutCache() {
		int size = getCacheSize();
		return size > MAX_SIZE;
	}

	/**
	 * 缓存文件总大小是否超过CLEAR_SIZE
	 */
	public boolean runOutClearCache() {
		int size = getCacheSize();
		return size > CLEAR_SIZE;
	}

	/**
	 * 删除所有缓存图片
	 */
	public void deleteCache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File cachedFileDir = new File(diskCachePath);
				if (!(cachedFileDir.exists() && cachedFileDir.isDirectory())) {
					return;
				}
				// Lists the folder again rather than using the files list, and leaves that list as
				// it was.
				File[] cachedFiles = cachedFileDir.listFiles();
				for (File f : cachedFiles) {
					if (!(f.exists() && f.isFile())) {
						continue;
					}
					f.delete();
				}
			}

		}).start();
	}

	/**
	 * 缓存超出最大值，清理缓存
	 */
	public void clearCache() {
		// Checked before starting a thread, so nothing runs while the cache is within 2 MB.
		if (!runOutCache()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Oldest first, so index 0 is always the next file deleted. The list is held
				// while it is trimmed, so a second trim or a rebuild waits for this one.
				synchronized (WebCacheManager.this) {
					Collections.sort(files, new SortByTime());
					// Example: ten 256,000-byte files total 2,560,000. The first six oldest are
					// deleted, leaving 1,024,000, which is not above 1,048,576.
					while (runOutClearCache()) {
						files.get(0).delete();
						files.remove(files.get(0));
					}
				}
			}
		}).start();
	}

	/**
	 * 根据时间、大小排序文件
	 */
	private class SortByTime implements Comparator<Object> {
		@Override
		public int compare(Object object1, Object object2) {

			File file1 = (File) object1;
			File file2 = (File) object2;
			// Dividing milliseconds by 10000 groups times into 10-second buckets. For example,
			// 12,000 and 19,999 both fall in bucket 1, so within a bucket the larger file sorts
			// first.
			if (file1.lastModified() / 10000 > file2.lastModified()/10000) {
				return 1;
			} else if (file1.lastModified() /10000 < file2.lastModified()/10000) {
				return -1;
			} else {
				if (file1.length() > file2.length()) {
					return -1;
				} else if (file1.length() < file2.length()) {
					return 1;
				}
			}
			return 0;
		}
	}
}

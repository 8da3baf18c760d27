/*
 * Hands the external browser the current blocker rules file through openFile; the other provider
 * operations do nothing and return null or 0. openFile takes the path stored in BlockerSettings,
 * falls back to the default path when that is empty, and opens the file read-only. After a
 * successful open it deletes older blocker files, logs success and clears the new-install flag the
 * first time. With no app context it returns null without logging anything. A missing file or any
 * exception logs a failure event and returns null.
 */
package com.pelvitec.melvelix.sbrowser.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.pelvitec.melvelix.sbrowser.app.EventTracker;
import com.pelvitec.asimov.easylist.EasyListPaths;
import com.pelvitec.util.AppContextHolder;
import com.pelvitec.util.Logger;

import java.io.File;

public class ContentBlockerContentProvider extends ContentProvider {
	
	private static final Logger LOG = Logger.forClass(ContentBlockerContentProvider.class);

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		try {
			if (AppContextHolder.context == null) {
				return null;
			}
			String fileName = BlockerSettings.getBlockerPath();
			if(TextUtils.isEmpty(fileName)) {
				if(Logger.isDebugEnabled()) {
					LOG.debug("Can\'t find new blocker file, use the default one");
				}	
				fileName = EasyListPaths.getDefaultBlockerPath();
			}
			File file = new File(fileName);
			if (file.exists()) {
				ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
				if (Logger.isInfoEnabled()) {
					LOG.info("----return fd in ADBlockContentProvider");
				}
				// Runs only after the descriptor is open, so a missing file or a failed open
				// leaves the old files in place.
				removeOldBlockers(fileName);
				EventTracker.logEvent("Open_blocker_ok");
				if(BlockerSettings.isNewInstall()) {
					BlockerSettings.setNewInstall(false);
					EventTracker.logEvent("Install_src_google_play");
				}
				return fd;
			}
		} catch (Exception e) {
			if (Logger.isErrorEnabled()) {
				LOG.error("File created failed" , e);
			}
		}
		EventTracker.logEvent("Open_blocker_fail");
		return null;
	}
	
	/**
	 * The non-short-circuit & means every old file is tried even after a failed delete. count
	 * grows only while result is still true, so deletes of ok, fail, ok give count 1 and result
	 * false.
	 */
	private boolean removeOldBlockers(String newBlocker) {
		boolean result = true;
		int count = 0;
		for(File file:EasyListPaths.getOldBlockerFiles(newBlocker)) {
			result = file.delete() & result;
			if(result) {
				count++;
			}
		}
		if (Logger.isDebugEnabled()) {
			LOG.debug("Remove " + count + " old files, result: " + result);
		}
		
		return result;
	}
	
	@Override
	public Bundle call(String method, String arg,
			Bundle extras) {
		return null;
	}
}

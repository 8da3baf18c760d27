package com.pelvitec.asimov.easylist;

import com.pelvitec.util.AppContextHolder;
import com.pelvitec.util.IoUtils;
import com.pelvitec.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the easylists and blocker files live: files/easylist/&lt;id&gt; (and &lt;id&gt;.tmp while
 * a sync downloads it), files/blocker/blocker_&lt;time&gt;.txt and the default blocker.
 */
public class EasyListPaths {

	private static final Logger LOG = Logger.forClass(EasyListPaths.class);
	private static final String BLOCKER_PREFIX = "blocker_";

	private static File dir(String name) {
		File dir = new File(AppContextHolder.context.getFilesDir(), name);
		dir.mkdirs();
		return dir;
	}

	public static String getFinalPath(String id) {
		return new File(dir("easylist"), id).getPath();
	}

	public static String getTempPath(String id) {
		return new File(dir("easylist"), id + ".tmp").getPath();
	}

	/** The blocker without rules, written on first use, served until the engine writes one. */
	public static String getDefaultBlockerPath() {
		File file = new File(dir("blocker"), "default.txt");
		if (!file.exists()) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write("[Ad clear 1.0]\n".getBytes("UTF-8"));
			} catch (Exception e) {
				LOG.error("Write default blocker failed", e);
			} finally {
				IoUtils.closeQuietly(out);
			}
		}
		return file.getPath();
	}

	public static String getNewBlockerPath() {
		return new File(dir("blocker"), BLOCKER_PREFIX + System.currentTimeMillis() + ".txt").getPath();
	}

	/** The generated blocker files other than newBlocker. */
	public static List<File> getOldBlockerFiles(String newBlocker) {
		List<File> old = new ArrayList<File>();
		File[] files = dir("blocker").listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().startsWith(BLOCKER_PREFIX) && !file.getPath().equals(newBlocker)) {
				old.add(file);
			}
		}
		return old;
	}
}

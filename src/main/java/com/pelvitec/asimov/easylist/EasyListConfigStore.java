package com.pelvitec.asimov.easylist;

import com.pelvitec.util.AppContextHolder;
import com.pelvitec.util.IoUtils;
import com.pelvitec.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The saved easylist config, one serialized file in the app's files folder.
 */
public class EasyListConfigStore {

	private static final Logger LOG = Logger.forClass(EasyListConfigStore.class);
	private static final EasyListConfigStore INSTANCE = new EasyListConfigStore();

	public static EasyListConfigStore getInstance() {
		return INSTANCE;
	}

	private File file() {
		return new File(AppContextHolder.context.getFilesDir(), "easylist_config");
	}

	/** The saved config; an empty one before the first save or when the file can't be read. */
	public synchronized EasyListConfig load() {
		File file = file();
		if (file.isFile()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(file));
				return (EasyListConfig) in.readObject();
			} catch (Exception e) {
				LOG.error("Load easylist config failed", e);
			} finally {
				IoUtils.closeQuietly(in);
			}
		}
		return new EasyListConfig();
	}

	public synchronized void save(EasyListConfig config) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file()));
			out.writeObject(config);
		} catch (Exception e) {
			LOG.error("Save easylist config failed", e);
		} finally {
			IoUtils.closeQuietly(out);
		}
	}
}

package com.pelvitec.util;

import java.io.File;

public class FileUtils {

	/** Moves the file at from to to; both lie in the same folder, so a rename does it. */
	public static boolean moveFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}
}

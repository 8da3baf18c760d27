package com.pelvitec.util;

import java.io.Closeable;

public class IoUtils {

	/** Closes c if it is not null; a failure to close is ignored. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}

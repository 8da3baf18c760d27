package com.pelvitec.asimov.easylist;

import com.pelvitec.util.IoUtils;
import com.pelvitec.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the rules of an easylist file (Adblock Plus filter format): one rule a line, without the
 * "[...]" header line, blank lines and, when skipComments is set, the "!" comment lines.
 */
public class EasyListDecoder {

	private static final Logger LOG = Logger.forClass(EasyListDecoder.class);

	/** The rules of the file at path; none when it can't be read. */
	public static Set<String> decode(String path, boolean skipComments) {
		Set<String> rules = new LinkedHashSet<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("[") || (skipComments && line.startsWith("!"))) {
					continue;
				}
				rules.add(line);
			}
		} catch (Exception e) {
			LOG.error("Decode " + path + " failed", e);
		} finally {
			IoUtils.closeQuietly(reader);
		}
		return rules;
	}
}

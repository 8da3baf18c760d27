package com.pelvitec.asimov.easylist;

import android.content.Context;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Base64;

import com.pelvitec.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SyncUtils {

	/** A started handler thread: its looper runs the caller's work in order, off the main thread. */
	public static HandlerThread startHandlerThread(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return thread;
	}

	/**
	 * Whether the temp or the final file already holds the content with this md5. With
	 * deleteInvalidTemp a temp file of other content is deleted, so it can't replace the final one.
	 */
	public static boolean hasValidFile(String finalPath, String tempPath, String md5, boolean deleteInvalidTemp) {
		File temp = new File(tempPath);
		if (temp.isFile()) {
			if (md5Of(temp).equalsIgnoreCase(md5)) {
				return true;
			}
			if (deleteInvalidTemp) {
				temp.delete();
			}
		}
		File file = new File(finalPath);
		return file.isFile() && md5Of(file).equalsIgnoreCase(md5);
	}

	private static String md5Of(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** HMAC-SHA256 of data with key, Base64-encoded with the given Base64 flags. */
	public static String hmac(String data, byte[] key, int flags) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), flags);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The URL query of params: name=value pairs, URL-encoded, joined by '&amp;'. */
	public static String buildQuery(Map<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}

/*
 * Subclasses supply handle and nameOf; the create, send and cancel helpers all key messages by
 * their what code, so one code follows a message from posting to removal.
 */
package com.pelvitec.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that logs each message by name before a subclass handles it.
 */
public abstract class LoggingHandler extends Handler {

	private final Logger logger;

	public LoggingHandler(Looper looper, Logger logger) {
		super(looper);
		this.logger = logger;
	}

	protected abstract void handle(Message msg);

	protected abstract String nameOf(int what);

	@Override
	public void handleMessage(Message msg) {
		// nameOf is only called when debug logging is on, so its string costs nothing otherwise.
		if (Logger.isDebugEnabled()) {
			logger.debug("handle " + nameOf(msg.what));
		}
		handle(msg);
	}

	public Message createMessage(int what, Object obj) {
		return obtainMessage(what, obj);
	}

	public void sendEmpty(int what) {
		sendEmptyMessage(what);
	}

	public void sendDelayed(int what, long delayMillis) {
		sendEmptyMessageDelayed(what, delayMillis);
	}

	/**
	 * Removes every pending message with this what code, including delayed ones not yet delivered.
	 */
	public void cancel(int what) {
		removeMessages(what);
	}
}

/*
 * Rebuilds the merged blocker rules file on a background handler thread on request. An
 * update-action start cancels any pending export and posts a new one 3000 ms later, so a burst of
 * requests collapses into one rebuild after the last. generateBlocker decodes every active list in
 * the stored config into one set and writes it to a new path. It then records that path in
 * BlockerSettings, which ContentBlockerContentProvider reads back, and broadcasts an update intent
 * to the browser. Binding with the bind action returns an EngineBinder, and onDestroy quits the
 * handler thread's looper.
 */
package com.pelvitec.melvelix.sbrowser.engine;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pelvitec.melvelix.sbrowser.app.EventTracker;
import com.pelvitec.asimov.easylist.EasyListConfigStore;
import com.pelvitec.asimov.easylist.EasyListDecoder;
import com.pelvitec.asimov.easylist.EasyListItem;
import com.pelvitec.asimov.easylist.EasyListPaths;
import com.pelvitec.asimov.easylist.SyncUtils;
import com.pelvitec.util.IoUtils;
import com.pelvitec.util.Logger;
import com.pelvitec.util.LoggingHandler;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MelveLixEngineService extends Service {
	
	private static final Logger LOG = Logger.forClass(MelveLixEngineService.class);
	/**
	 * Created in onCreate on its own thread; every rebuild runs there one at a time, off the main
	 * thread.
	 */
	private BlockerHandler engineHandler;
	
	@Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		if (Logger.isDebugEnabled()) {
			LOG.debug("onBind, intent action:" + action);
		}
		
		// Any other action, or none, returns null, so such a bind gets no binder.
		if (action != null && action.equals("com.pelvitec.melvelix.sbrowser.engine.BIND")) {
			return new EngineBinder();
		}
		return null;
	}
	
	
	/**
	 * A HashSet merges the lists, so duplicates are dropped and lines come out in set order, not
	 * source order. Example: active lists with rules {r1, r2} and {r2, r3} produce three rule
	 * lines. With a null config it returns before writing, leaving the previous blocker in use.
	 */
	private void generateBlocker() {
		Set<String> decodedRules = new HashSet<String>();
		List<EasyListItem> configList = EasyListConfigStore.getInstance().load().getEasylists();
		if(configList ==null) {
			if (Logger.isErrorEnabled()) {
				LOG.error("Can't get any easylist");
			}
			return;
		}
		
		for(EasyListItem item:configList) {
			if(item.isActive()) {
				String easylistFilePath = EasyListPaths.getFinalPath(item.getId());
				Set<String> rules = EasyListDecoder.decode(easylistFilePath,true);
				decodedRules.addAll(rules);
				if(Logger.isDebugEnabled()) {
					LOG.debug("Decoded " + rules.size() + " rules from "+easylistFilePath);
				}
			}else {
				if(Logger.isDebugEnabled()) {
					LOG.debug("Easylist " + item.getName() + " is inactive ");
				}
			}
		}
		
		// The stored path changes only after a successful write, so a failed save leaves the
		// provider serving the previous file.
		String filePath = EasyListPaths.getNewBlockerPath();
		
		if(saveBlockerFile(decodedRules, filePath)) {
			EventTracker.logEvent("Generate_blocker_ok");
			BlockerSettings.setBlockerPath(filePath);
			notifySbrowserChanged();
		} else {
			EventTracker.logEvent("Generate_blocker_fail");
		}
	}
	
	/**
	 * Writes two header lines, then one rule per line, in UTF-8. Any IOException, including one
	 * from the encoding or the final flush, returns false. The writer is closed in both cases.
	 */
	private boolean saveBlockerFile(Set<String> decodedRules, String filePath) {
		if(Logger.isDebugEnabled()) {
			LOG.debug("Try to save " + decodedRules.size() + " rules to "+filePath);
		}

		BufferedWriter os = null;
		try {
			os = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filePath), "UTF-8"));
			os.write("[Ad clear 1.0]\n");
			os.write("! This file was automatically created.\n");
			
			for (String rule : decodedRules) {
				os.write(rule);
				os.write('\n');
			}		
			// Flushed here so that a failed write of the buffered rules is reported, not dropped.
			os.flush();
			return true;
		} catch (IOException e) {
			if(Logger.isErrorEnabled()) {
				LOG.error("Save blocker failed",e);
			}
			return false;
		} finally {
			IoUtils.closeQuietly(os);
		}
	}

	private void notifySbrowserChanged(){
		if(Logger.isInfoEnabled()) {
			LOG.info("Notify Samsung browser easylist changed");
		}
		Intent intent = new Intent();
		intent.setAction("com.samsung.android.sbrowser.contentBlocker.ACTION_UPDATE");
		// The package URI tells the browser which blocker app changed.
		intent.setData(Uri.parse("package:" + getPackageName()));
		sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		engineHandler = new BlockerHandler(SyncUtils.startHandlerThread("MelveLixEngineService").getLooper(), LOG);
	}

	@Override
	public void onDestroy() {
		engineHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system restarts a sticky service with a null intent; nothing is scheduled in that
		// case.
		if (intent == null) {
			return START_STICKY;
		}

		String action = intent.getAction();
		if (Logger.isDebugEnabled()) {
			LOG.debug("onStartCommand action: " + action);
		}

		if ("com.pelvitec.melvelix.sbrowser.engine.ACTION_UPDATE_BLOCKER".equals(action)) {
			// Cancel then delay works as a debounce: requests at 0 s and 2 s yield a single
			// rebuild at about 5 s.
			engineHandler.cancel(BlockerHandler.MSG_EXPORT_FILTERS);
			engineHandler.sendDelayed(BlockerHandler.MSG_EXPORT_FILTERS, 3000);
		}
			
		return START_STICKY;
	}
	
	/**
	 * Knows one message, MSG_EXPORT_FILTERS; both handle and nameOf throw IllegalArgumentException
	 * for any other what.
	 */
	private final class BlockerHandler extends LoggingHandler {
		

		static final int MSG_EXPORT_FILTERS = 0x1;
		
		public BlockerHandler(Looper looper, Logger logger) {
			super(looper, logger);
		}

		@Override
		protected void handle(Message msg) {
			switch (msg.what) {
			case MSG_EXPORT_FILTERS:
				generateBlocker();
				break;
			default:
				throw new IllegalArgumentException("Unknown what: " + msg.what);
			}
		}
		
		@Override
		protected String nameOf(int what) {
			switch (what) {
			case MSG_EXPORT_FILTERS:
				return "MSG_EXPORT_FILTERS";
			default:
				throw new IllegalArgumentException("Unknown what: " + what);
			}
		}
	}
}

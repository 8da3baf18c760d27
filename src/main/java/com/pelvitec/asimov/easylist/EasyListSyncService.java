/*
 * Periodically fetches an EasyList configuration from a sync server, downloads each filter file it
 * lists, then moves the files into place and saves the config. Scheduling is left to
 * PeriodicJobService through the timer action, keys and intervals returned here. performJob only
 * posts DOWNLOAD_CONFIG. Each step then runs on SyncHandler and posts the next one: the config
 * download posts DOWNLOAD_FILE with index 0, each file download posts the next index, and the end
 * of the list posts DOWNLOAD_FINISH. Any failure posts DOWNLOAD_FAIL. Both the finish and the fail
 * path end the job by sending ACTION_FINISHED to this service.
 */
package com.pelvitec.asimov.easylist;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.google.gson.Gson;
import com.pelvitec.melvelix.fsb.R;
import com.pelvitec.melvelix.sbrowser.app.EventTracker;
import com.pelvitec.melvelix.sbrowser.engine.MelveLixEngineService;
import com.pelvitec.util.AppContextHolder;
import com.pelvitec.util.FileUtils;
import com.pelvitec.util.Logger;
import com.pelvitec.util.LoggingHandler;
import com.pelvitec.util.PeriodicJobService;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EasyListSyncService extends PeriodicJobService {


	private final static Logger logger = Logger
			.forClass(EasyListSyncService.class);

	private static final String CHECK_TIMER_ACTION = "com.pelvitec.asimov.easylist.CHECK_TIMER";

	/**
	 * Preference keys handed to the base class through getPendingKey and getLastCheckKey.
	 */
	private static final String EASYLIST_CHECK_PENDING = "easylist_check_pending";
	private static final String LAST_CHECK_TIME = "last_easylist_check_time";
	/**
	 * Returned by getIntervalMillis, while computeNextCheckTime always schedules
	 * MAX_CHECK_UPDATE_INTERVAL ahead.
	 */
	private static final long CHECK_UPDATE_INTERVAL = 3600 * 1000L; // 1 hour
	private static final long MAX_CHECK_UPDATE_INTERVAL = 24 * 3600 * 1000L; // 24 hours
	/**
	 * Any new code must be added to both nameOf and handle, or they throw
	 * IllegalArgumentException.
	 */
	private static final int DOWNLOAD_CONFIG = 0;
	private static final int DOWNLOAD_FILE = 1;
	private static final int DOWNLOAD_FAIL = 2;
	private static final int DOWNLOAD_FINISH = 3;

	/**
	 * Set in onCreate; steps are handled one message at a time on its looper, so they run in
	 * sequence and never concurrently.
	 */
	private SyncHandler handler;

	/**
	 * Maps each step code to a log name and to the method that runs it; an unknown code throws in
	 * both.
	 */
	private final class SyncHandler extends LoggingHandler {
		public SyncHandler(Looper looper, Logger logger) {
			super(looper, logger);
		}

		@Override
		protected String nameOf(int what) {
			switch (what) {
			case DOWNLOAD_CONFIG:
				return "DOWNLOAD_CONFIG";
			case DOWNLOAD_FILE:
				return "DOWNLOAD_FILE";
			case DOWNLOAD_FAIL:
				return "DOWNLOAD_FAIL";
			case DOWNLOAD_FINISH:
				return "DOWNLOAD_FINISH";
			default:
				throw new IllegalArgumentException("Unknown what: " + what);
			}
		}

		@Override
		protected void handle(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_CONFIG:
				downloadConfig();
				break;
			case DOWNLOAD_FILE:
				// obj is {config, next index} as posted by downloadConfig or downloadEasyList,
				// with the index boxed as an Integer.
				Object[] fileinfo = (Object[]) msg.obj;
				downloadEasyList((EasyListConfig) fileinfo[0],
						(Integer) fileinfo[1]);
				break;
			case DOWNLOAD_FINISH:
				// The config may be null, e.g. when Gson parsed an empty body to null; applyConfig
				// then only ends the job.
				applyConfig((EasyListConfig) msg.obj);
				break;
			case DOWNLOAD_FAIL:
				// obj is null when the config request itself failed, and the config when one list
				// failed.
				reportConfigFailure((EasyListConfig) msg.obj);
				break;
			default:
				throw new IllegalArgumentException("Unknown what: " + msg.what);
			}
		}
	}

	@Override
	protected void performJob() {
		if (logger.isDebugEnabled()) {
			logger.debug("runJob");
		}
		// Only queues the first step; the network work runs on the handler thread, not the
		// caller's.
		handler.sendEmpty(DOWNLOAD_CONFIG);
	}

	public EasyListSyncService() {
		super("EasyListSyncService");
	}

	@Override
	protected String getTimerAction() {
		return CHECK_TIMER_ACTION;
	}

	@Override
	protected String getLastCheckKey() {
		return LAST_CHECK_TIME;
	}

	@Override
	protected long getIntervalMillis() {
		return CHECK_UPDATE_INTERVAL;
	}

	@Override
	protected String getPendingKey() {
		return EASYLIST_CHECK_PENDING;
	}

	@Override
	protected boolean acceptIntent(Intent intent) {
		return super.acceptIntent(intent);
	}
	
	/**
	 * Asks this service to run now by sending the base class's ACTION_FORCE_RUN.
	 */
	public static void startForceRun(Context c) {
		c.startService(new Intent(ACTION_FORCE_RUN, null, c,
				EasyListSyncService.class));
	}

	@Override
	protected long computeNextCheckTime(long now) {
		return now + MAX_CHECK_UPDATE_INTERVAL;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set here, since performJob and every step post to this handler.
		handler = new SyncHandler(SyncUtils.startHandlerThread("EasyListSyncService")
				.getLooper(), logger);
	}

	/**
	 * Records a failed config or list download and finishes the job.
	 */
	private void reportConfigFailure(final EasyListConfig config) {

		// Ends the job the same way a success does, by sending ACTION_FINISHED.
		EventTracker.logEvent("Sync_esy_cfg_fail");
		notifyFinished();
	}

	/**
	 * Handles one list per call, then posts a message for index + 1, so a config with n lists
	 * takes n + 1 calls before DOWNLOAD_FINISH.
	 */
	private void downloadEasyList(EasyListConfig config, Integer index) {
		HttpURLConnection conn = null;
		boolean success = false;
		// A null config or an index at the end finishes; e.g. with 2 lists, index 2 posts
		// DOWNLOAD_FINISH.
		if (config != null && index < config.getEasyListCount()) {
			String md5 = config.getEasylists().get(index).getMd5();
			String urlStr = config.getEasylists().get(index).getUrl();
			String id = config.getEasylists().get(index).getId();

			// An invalid id leaves success false, so no path is built from it and the whole sync
			// fails.
			if (!isValidListId(id)) {
				if (logger.isDebugEnabled()) {
					logger.debug("invalid easylist id: " + id);
				}
			/**
			 * Check file existence, if the file already exists, skip the
			 * download
			 */
			} else if (SyncUtils.hasValidFile(
					EasyListPaths.getFinalPath(id),
					EasyListPaths.getTempPath(id),
					md5, true)) {
				success = true;
				if (logger.isDebugEnabled()) {
					logger.debug("file already exists: " + id);
				}
			} else {
				URL url;
				try {
					url = new URL(urlStr);
					conn = (HttpURLConnection) url.openConnection();
					if (logger.isDebugEnabled()) {
						logger.debug("URL:" + url.toString());
					}
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						int length = conn.getContentLength();
						// The old temp file is deleted first because RandomAccessFile in "rw" mode
						// would keep stale bytes past the new data.
						File file = new File(EasyListPaths.getTempPath(id));
						file.delete();
						RandomAccessFile out = new RandomAccessFile(file, "rw");
						BufferedInputStream in = null;
						try {
							in = new BufferedInputStream(
									conn.getInputStream());
							int total = 0;
							byte[] buffer = new byte[4096];
							int len;
							// Stops once total reaches Content-Length. At end of stream, success
							// is set only when the length was unknown (-1), so a short body fails;
							// e.g. length 10,000 ending at 8,192 leaves success false. A read of 0
							// loops again.
							while (true) {
								len = in.read(buffer);
								if (len > 0) {
									out.write(buffer, 0, len);
									total += len;
									if (total == length) {
										success = true;
										break;
									}
								} else if (len < 0) {
									if (length == -1) {
										success = true;
									}
									break;
								}
							}
						} catch (Exception e) {
							if (logger.isErrorEnabled()) {
								logger.error(e);
							}
							// A read or write error fails this list even if some bytes were
							// written.
							success = false;
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (Exception e) {
									if (logger.isErrorEnabled()) {
										logger.error(e);
									}
								}
							}
							try {
								out.close();
							} catch (Exception e) {
								if (logger.isErrorEnabled()) {
									logger.error(e);
								}
							}
						}
						try {
							if (logger.isDebugEnabled()) {
								logger.debug("downloadNextFilet response, length: " + length
										+ ", headers: " + conn.getHeaderFields().toString());
							}
						} catch (Exception e) {
							if (logger.isErrorEnabled()) {
								logger.error(e);
							}
						}

					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("downloadNextFilet, response code:"
									+ responseCode);
						}
					}
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error(e);
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			Message msg;
			// Success moves on to the next index. One failed list sends DOWNLOAD_FAIL, which skips
			// the remaining lists and moves no file to its final path.
			if (success) {
				msg = handler.createMessage(
						DOWNLOAD_FILE,
						new Object[] { config, index + 1 });
			} else {
				msg = handler.createMessage(DOWNLOAD_FAIL, config);
			}
			msg.sendToTarget();
		} else {
			// no more lists to download, apply the config
			handler.createMessage(DOWNLOAD_FINISH, config).sendToTarget();
		}
	}

	/**
	 * Moves each downloaded temp file over its final path, deletes the files of lists the new
	 * config dropped, and carries active flags over from the stored config. It then saves the
	 * config and asks the engine to update its blocker.
	 */
	private void applyConfig(EasyListConfig datacfg) {

		if (datacfg != null) {
			EasyListConfig oldCfg = EasyListConfigStore.getInstance().load();
			boolean foundNotDefault = false;
			// copy the active flag from the old config
			for (EasyListItem item : datacfg.getEasylists()) {
				// Ids match ignoring case, and a match also marks that the stored config already
				// knew some list.
				EasyListItem olditem = oldCfg.getItem(item.getId());
				if (olditem != null) {
					item.setActive(olditem.isActive());
                    foundNotDefault = true;
				}

				// Only items with a temp file are moved; lists skipped because a valid file
				// already existed keep their final file.
				if (isValidListId(item.getId())
						&& new File(EasyListPaths.getTempPath(item.getId()))
						.isFile()) {
					new File(EasyListPaths.getFinalPath(item.getId()))
							.delete();
					FileUtils.moveFile(
							EasyListPaths.getTempPath(item
									.getId()),
							EasyListPaths.getFinalPath(item.getId()));
				}
			}

			// Clear files from removed easylists
			for (EasyListItem item : oldCfg.getEasylists()) {
				// A stored list whose id is absent from the new config has both its temp and final
				// files removed.
				if(datacfg.getItem(item.getId())==null && isValidListId(item.getId())){
					new File(EasyListPaths.getTempPath(item.getId()))
					.delete();
					new File(EasyListPaths.getFinalPath(item.getId()))
					.delete();
				}
			}

            // When no new item matched a stored one, such as when the stored config has no lists,
            // items flagged default become active; otherwise only carried-over flags apply.
            if (!foundNotDefault)
            {
                for (EasyListItem item : datacfg.getEasylists()) {
                    if(item.isDefault()){
                        item.setActive(true);
                    }
                }
            }
			EventTracker.logEvent("Sync_esy_cfg_ok");

			// commit new config
			EasyListConfigStore.getInstance().save(datacfg);
			
			// signal the blocker to update
			Intent update = new Intent("com.pelvitec.melvelix.sbrowser.engine.ACTION_UPDATE_BLOCKER");
			update.setClass(this, MelveLixEngineService.class);
			startService(update);

            sendBroadcast(new Intent("com.pelvitec.melvelix.sbrowser.engine.ACTION_EASYLIST_CONFIG_UPDATED"));

		}

		// job is done
		notifyFinished();
	}


	/**
	 * Downloads the EasyList config from the sync server and starts
	 * downloading its lists
	 */
	private void downloadConfig() {
		URL url = null;
		HttpURLConnection postConnection = null;

		try {
			final String serverUrl = AppContextHolder.context.getResources()
					.getString(R.string.client_openchannel_easylist_sync_server);
			// The query carries the device id, timestamp and HMAC, and the POST body lists the
			// stored lists.
			url = new URL(serverUrl + "?" + buildQueryString());
			postConnection = (HttpURLConnection) url.openConnection();
			postConnection.setRequestMethod("POST");
			postConnection.setDoInput(true); // needed for body response
			postConnection.setDoOutput(true);

			String message = buildConfigRequestBody();

			if (logger.isDebugEnabled()) {
				logger.debug("URL:" + url.toString());
				logger.debug("Config Data:" + message);
			}
			OutputStream os = postConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(message);
			writer.flush();
			// The writer is closed before getResponseCode, which waits for the server's reply.
			writer.close();
			os.close();
			int responseCode = postConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Uses the same length rule as downloadEasyList: the body is accepted only if it
				// reaches Content-Length, or if it ends with no length given.
				int length = postConnection.getContentLength();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				BufferedInputStream in = null;
				boolean success = false;

				try {
					in = new BufferedInputStream(
							postConnection.getInputStream());
					int total = 0;
					byte[] buffer = new byte[4096];
					int len;
					while (true) {
						len = in.read(buffer);
						if (len > 0) {
							bos.write(buffer, 0, len);
							total += len;
							if (total == length) {
								success = true;
								break;
							}
						} else if (len < 0) {
							if (length == -1) {
								success = true;
							}
							break;
						}
					}
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error(e);
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							if (logger.isErrorEnabled()) {
								logger.error(e);
							}
						}
					}
				}

				if (success) {
					String res_data = null;
					try {
						res_data = new String(bos.toByteArray(), "UTF-8")
								.trim();
					} catch (Exception e) {
						if (logger.isErrorEnabled()) {
							logger.error(e);
						}
					}
					if (logger.isDebugEnabled()) {
						logger.debug("easylist config:" + res_data);
					}
					try {
						// A parse error falls through to DOWNLOAD_FAIL, while a null result still
						// goes on to DOWNLOAD_FILE.
						EasyListConfig cfg = new Gson().fromJson(
								res_data, EasyListConfig.class);
						if (logger.isDebugEnabled()) {
							logger.debug("downloadConfig:"
									+ (cfg == null ? "" : cfg.toString()));
						}
						handler.createMessage(DOWNLOAD_FILE,
								new Object[] { cfg, 0 }).sendToTarget();
						// Returning here skips the failure message posted at the end of the
						// method.
						return;

					} catch (Exception e) {
						if (logger.isErrorEnabled()) {
							logger.error(e);
						}
						success = false;
					}
				}
				if (!success) {
					try {
						if (logger.isDebugEnabled()) {
							logger.debug("downloadConfig response, length: " + length
									+ ", headers: " + postConnection.getHeaderFields().toString());
						}
					} catch (Exception e) {
						if (logger.isErrorEnabled()) {
							logger.error(e);
						}
					}
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("downloadConfig, response code:"
							+ responseCode);
				}
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e);
			}
		} finally {
			if (postConnection != null) {
				postConnection.disconnect();
			}
		}

		// error in download or parsing, set download to failed
		handler.createMessage(DOWNLOAD_FAIL, null).sendToTarget();
	}

	/** Builds the JSON request with the id and MD5 of each current easylist */
	private String buildConfigRequestBody() {
		// Sends the id and md5 of each list in the stored config.
		EasyListConfig cfg = EasyListConfigStore.getInstance().load();
		EasyListConfigRequest request = new EasyListConfigRequest();
		for (EasyListItem item : cfg.getEasylists()) {
			EasyListRequestItem reqitem = new EasyListRequestItem();
			reqitem.setId(item.getId());
			reqitem.setMd5(item.getMd5());
			request.addEasyList(reqitem);
		}
		Gson gson = new Gson();
		// If serialization throws, the body sent is an empty string.
		String data = "";
		try {
			data = gson.toJson(request);
			if (logger.isDebugEnabled()) {
				logger.debug("easyList request:" + data);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e);
			}
		}
		return data;
	}

	/**
	 * Builds the parameters did, ts (current time in ms), hm and brand, then joins them with
	 * SyncUtils.buildQuery.
	 */
	private String buildQueryString() {
		Map<String, String> params = new HashMap<String, String>();
		byte[] key = Base64
				.decode(
						"jP17PUuGA+z4LQIKOQI8yUnwEhAOCSGZ5jT5UGE2o/N4gV/4HErBTGvu3UeyesER",
						Base64.NO_WRAP);
		String did = SyncUtils.getDeviceId(AppContextHolder.context);
		params.put("did", did);
		String timestamp = System.currentTimeMillis() + "";
		params.put("ts", timestamp);
		// The HMAC input is the device id followed directly by the timestamp; e.g. "abc" and
		// "1700" give "abc1700".
		params.put("hm", SyncUtils.hmac(did + timestamp,
				key, Base64.NO_WRAP));
		params.put("brand", getString(R.string.installer_brand_identifier));
		return SyncUtils.buildQuery(params);
	}

	/**
	 * Ends the job by sending ACTION_FINISHED to this service for the base class to handle.
	 */
	private void notifyFinished() {
		startService(new Intent(ACTION_FINISHED, null, this,
				EasyListSyncService.class));
	}

	/** A list id is used as a single file name component. */
	private static boolean isValidListId(String id) {
		// Rejects null, empty, "." and "..", and any id containing '/', '\' or NUL; e.g. "../x"
		// and "a/b" fail, while "x.txt" passes.
		return id != null && id.length() > 0 && id.indexOf('/') < 0
				&& id.indexOf('\\') < 0 && id.indexOf('\0') < 0
				&& !".".equals(id) && !"..".equals(id);
	}
}

package com.pelvitec.melvelix.sbrowser.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelvitec.asimov.easylist.EasyListConfig;
import com.pelvitec.asimov.easylist.EasyListConfigStore;
import com.pelvitec.asimov.easylist.EasyListItem;
import com.pelvitec.melvelix.sbrowser.engine.EasyListInfo;
import com.pelvitec.melvelix.sbrowser.engine.MelveLixEngineService;

import java.util.ArrayList;
import java.util.List;

/**
 * The easylists as the screens see them: read from the saved config, switched on or off by name;
 * each change has the engine rebuild the blocker.
 */
public class EasyListManager {

	private static EasyListManager instance;

	private final Context context;
	private EasyListConfig config;

	private EasyListManager(Context context) {
		this.context = context;
	}

	public static synchronized EasyListManager init(Context context) {
		instance = new EasyListManager(context);
		return instance;
	}

	public static EasyListManager getInstance() {
		return instance;
	}

	/** Has the engine build the blocker from the saved lists after delayMillis. */
	public void schedule(long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				updateBlocker();
			}
		}, delayMillis);
	}

	/** Reads the saved config again, as the last sync left it. */
	public synchronized void syncConfigs() {
		config = EasyListConfigStore.getInstance().load();
	}

	public synchronized List<EasyListInfo> getEasyListInfos() {
		List<EasyListInfo> infos = new ArrayList<EasyListInfo>();
		for (EasyListItem item : config.getEasylists()) {
			infos.add(new EasyListInfo(item.getName(), item.getDescription(), item.getUpdateTime(),
					item.isActive() ? 1 : 0));
		}
		return infos;
	}

	public synchronized void setEasyListEnabled(String name, boolean enabled) {
		EasyListConfig saved = EasyListConfigStore.getInstance().load();
		for (EasyListItem item : saved.getEasylists()) {
			if (name.equals(item.getName())) {
				item.setActive(enabled);
			}
		}
		EasyListConfigStore.getInstance().save(saved);
		config = saved;
		updateBlocker();
	}

	private void updateBlocker() {
		context.startService(new Intent("com.pelvitec.melvelix.sbrowser.engine.ACTION_UPDATE_BLOCKER")
				.setClass(context, MelveLixEngineService.class));
	}
}

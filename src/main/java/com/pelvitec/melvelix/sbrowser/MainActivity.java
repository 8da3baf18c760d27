/*
 * Shows the filter lists as checkable rows the user can turn on or off, plus two buttons: one
 * opens the external browser's content-blocker settings and one shows an about page. onCreate
 * wires the adapter, builds a progress dialog the user cannot cancel, starts a forced sync and
 * runs LoadFiltersTask. That task syncs configs and reads list infos on a worker thread, then
 * refills the adapter on the main thread. A receiver registered in onCreate and removed in
 * onDestroy reruns the task on each config-updated broadcast. Ticking a checkbox writes the state
 * back to the row's EasyListInfo and to EasyListManager.
 */
package com.pelvitec.melvelix.sbrowser;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelvitec.melvelix.fsb.R;
import com.pelvitec.melvelix.sbrowser.app.MelveLixApplication;
import com.pelvitec.melvelix.sbrowser.app.EasyListManager;
import com.pelvitec.melvelix.sbrowser.app.EventTracker;
import com.pelvitec.melvelix.sbrowser.engine.BlockerSettings;
import com.pelvitec.melvelix.sbrowser.engine.EasyListInfo;
import com.pelvitec.asimov.easylist.EasyListSyncService;
import com.pelvitec.util.Logger;

import java.util.List;

public class MainActivity extends AppCompatActivity {
	
	private static final Logger LOG = Logger.forClass(MainActivity.class);

	private ListView filterListView;
	/**
	 * Filled only by applyFilters, which replaces its whole contents after each load.
	 */
	private FilterListAdapter adapter;
	/**
	 * Shown by each load's onPreExecute and dismissed by applyFilters, so it must exist before the
	 * first LoadFiltersTask is started.
	 */
	private ProgressDialog progressDialog;
	private Tracker tracker;
	/**
	 * onDestroy null-checks this before unregistering it.
	 */
	private BroadcastReceiver updateReceiver;
	
	/**
	 * Shared by both button rows set up in onCreate; it tells them apart by view id and ignores
	 * any other id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.config_layout:
				launchSbrowserSettings();
				break;
			case R.id.try_full_layout:
				openAboutPage();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Asks the package manager whether any activity handles the settings action before starting
	 * it, because startActivity with no handler throws ActivityNotFoundException. The extra toast
	 * appears only while BlockerSettings reports a new install; ContentBlockerContentProvider
	 * clears that flag the first time it hands out the blocker file.
	 */
	private void launchSbrowserSettings() {
		Intent intent = new Intent();
		intent.setAction("com.samsung.android.sbrowser.contentBlocker.ACTION_SETTING");
		List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
		if (resolveInfoList.size() > 0 ) {
			EventTracker.logEvent("Launch_sbrowser_cfg");
			startActivity(intent);
			if(BlockerSettings.isNewInstall()) {
				Toast.makeText(this,
							String.format(getString(R.string.config_browser_toast),
									getString(R.string.app_name)),
							Toast.LENGTH_SHORT).show();
			}
		} else {
			
			EventTracker.logEvent("No_sbrowser ");
			Toast.makeText(this,
					getString(R.string.sbrowser_not_availabe),
					Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * Logs the event and sets the screen name, then compares installType with google_play. On a
	 * match it opens the full-version URL and returns; otherwise it shows the bundled about.html
	 * in a popup. With installType as set here, the comparison fails and the popup branch runs.
	 */
	private void openAboutPage() {
		EventTracker.logEvent("Launch_about");
		tracker.setScreenName("MoreAboutMelveLix");
		String installType = "galaxy_apps_store";
		if(installType.equalsIgnoreCase("google_play")) {
			Intent intent = new Intent();
		    intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getString(R.string.full_melvelix_url)));
		    startActivity(intent);
		    
		    tracker.send(new HitBuilders.EventBuilder()
		      .setCategory("fromAdClearforSamsung")
		      .setAction("viewWebsite")
		      .setLabel("fromGalaxyStoreVersion")
		      .build());
			return;
		}
		LayoutInflater inflater = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Inflated without a parent, so the popup sets the size: MATCH_PARENT width,
		// WRAP_CONTENT height.
		View layout = inflater.inflate(R.layout.activity_ad_block_common_web_view_screen, null);
		PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		WebView webView = layout.findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/about.html");
		
		tracker.send(new HitBuilders.EventBuilder()
	      .setCategory("fromAdClearforSamsung")
	      .setAction("viewWebsite")
	      .setLabel("fromPlayStoreVersion")
	      .build());
		// A focusable popup with a background drawable can be dismissed with the back key or a
		// touch outside it.
		pw.setFocusable(true);
	    pw.setBackgroundDrawable(new ColorDrawable());
	    // The list's parent only supplies the window token; Gravity.BOTTOM with zero offsets pins
	    // the popup to the bottom edge.
	    pw.showAtLocation((View) filterListView.getParent(), Gravity.BOTTOM, 0, 0);
	      
	}

	/**
	 * Order matters: tracker and filterListView must be set before a click reaches openAboutPage,
	 * and progressDialog must exist before the first LoadFiltersTask calls show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// getTracker relies on analytics, which MelveLixApplication.onCreate sets before any
		// activity starts.
		tracker = ((MelveLixApplication) getApplication()).getTracker();
		filterListView = findViewById(R.id.filter_list_view);
		adapter = new FilterListAdapter(this);
		filterListView.setAdapter(adapter);
		
		// Not cancelable by the user; applyFilters dismisses it once a load finishes, onDestroy before.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(getString(R.string.loading_filters));	
		
		// The application object also forces a sync when the process starts, so this repeats it
		// each time the activity is created.
		EasyListSyncService.startForceRun(this);
				
		
		int[] layouts = new int[] {R.id.config_layout, R.id.try_full_layout};
		for (int layout : layouts) {
			LinearLayout buttonLayout = findViewById(layout);
			buttonLayout.setOnClickListener(clickListener );
		} 	
		
		// First load of the list; later reloads come only from the receiver below.
		new LoadFiltersTask().execute();
		
		// Each config-updated broadcast starts a fresh LoadFiltersTask, so the list picks up
		// changed configs without restarting the activity.
		updateReceiver = new BroadcastReceiver() {
		
			@Override
			public void onReceive(Context context, Intent intent) {
				 if(Logger.isDebugEnabled()) {
					 LOG.debug("Receive intent:action: "+intent.getAction());
				 }
				 if("com.pelvitec.melvelix.sbrowser.engine.ACTION_EASYLIST_CONFIG_UPDATED".equals(intent.getAction())) {
					 if(Logger.isDebugEnabled()) {
						 LOG.debug("Easylist config is updated...");
					 }	 
					 
					 new LoadFiltersTask().execute();
				 }
			}
			
		};
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvitec.melvelix.sbrowser.engine.ACTION_EASYLIST_CONFIG_UPDATED");
		registerReceiver(updateReceiver, filter);
		

	}
	
	@Override
	protected void onDestroy() {
		
		if(updateReceiver!=null) {
			unregisterReceiver(updateReceiver);
		}
		// A load still running would otherwise leave its dialog's window behind.
		progressDialog.dismiss();
		
		super.onDestroy();
	}

	/**
	 * Passes 0 as the row resource because getView inflates filterlist_item itself; the items are
	 * the EasyListInfo objects from the last load.
	 */
	class FilterListAdapter extends ArrayAdapter<EasyListInfo> {

		private LayoutInflater inflater;
		
		public FilterListAdapter(Context context) {
			super(context, 0);
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Reuses convertView and the ViewHolder stored in its tag, so views are looked up only
		 * when a row is first created.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View rowView = convertView;
			final EasyListInfo info = getItem(position);
			
			if (convertView == null) {
				holder = new ViewHolder();
				rowView = createItemView(holder, parent);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			// Set before setChecked on purpose. setChecked fires the listener when the state
			// changes, and the listener acts on holder.info. Example: a recycled row was ticked
			// for list A and is now bound to B with active 0. setChecked(false) fires, the
			// listener writes 0 back to B and calls setEasyListEnabled for B, so A is left
			// untouched.
			holder.info = info;
			
			holder.filterName.setText(info.name);
			holder.updateTime.setText(info.updateTime);
			
			// active is an int flag; only 1 counts as checked, so any other value shows unchecked.
			holder.checkBox.setChecked(info.active == 1);
			holder.description.setText(info.description);
			return rowView;
		}
		
		/**
		 * Inflates with the parent for layout params but does not attach, since ListView adds rows
		 * itself. The holder is tagged on the row, for reuse in getView, and on the checkbox, so
		 * the listener finds whichever item the row currently shows.
		 */
		private View createItemView(ViewHolder holder, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.filterlist_item, parent, false);
			holder.checkBox = rowView.findViewById(R.id.cb_active);
			
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ViewHolder holder = (ViewHolder) buttonView.getTag();
					// Flips the in-memory item first; if logging or the manager call below throws,
					// the exception is only logged and the flipped value stays.
					holder.info.active = isChecked ? 1 : 0;
					
					try {
						EventTracker.logEvent("Enable_filter", 
								String.valueOf(isChecked), holder.info.name);
						EasyListManager.getInstance()
								.setEasyListEnabled(holder.info.name, isChecked);
					} catch (Exception e) {
						if (Logger.isErrorEnabled()) {
							LOG.error("Failed to enableEasylist", e);
						}
					}
				}
			});
			
			holder.filterName = rowView.findViewById(R.id.filter_name);
			holder.description = rowView.findViewById(R.id.description);
			
			holder.updateTime = rowView.findViewById(R.id.update_time);
			rowView.setTag(holder);
			holder.checkBox.setTag(holder);
			return rowView;
		}

	}
	
	/**
	 * Caches one row's views and the item currently bound to that row.
	 */
	private static class ViewHolder {
		EasyListInfo info;
		TextView description;
		TextView filterName;
		CheckBox checkBox;
		TextView updateTime;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread;
	 * a null result means the load failed.
	 */
	private class LoadFiltersTask extends AsyncTask<Void, Void, List<EasyListInfo>> {

		@Override
		protected void onPreExecute() {
			if(Logger.isDebugEnabled()) {
				LOG.debug("onPreExecute...");
			}
			progressDialog.show();
		}
		
		@Override
		protected List<EasyListInfo> doInBackground(Void... params) {
			return loadFilters(params);
		}
		@Override
		protected void onPostExecute(
				List<EasyListInfo> result) {
			applyFilters(result);
			
		}

		/**
		 * syncConfigs runs before getEasyListInfos so the infos reflect the synced config. Any
		 * exception thrown before the assignment leaves filterList null, which applyFilters treats
		 * as an empty list.
		 */
		protected List<EasyListInfo> loadFilters(Void[] params) {
			List<EasyListInfo> filterList = null;
			try {
				EasyListManager.getInstance().syncConfigs();
				filterList = EasyListManager.getInstance().getEasyListInfos();
				if (Logger.isDebugEnabled()) {
					LOG.debug("Get " + filterList.size() + " filters.");
				}
				
			} catch (Exception e) {
				if (Logger.isErrorEnabled()) {
					LOG.error("Failed to loadAdditionalFilters", e);
				}
			} 

			return filterList;
		}
		
		/**
		 * Clears the adapter before adding results, so a failed load leaves an empty list rather
		 * than stale rows; the dismiss is guarded because the dialog may already be closed.
		 */
		protected void applyFilters(List<EasyListInfo> result) {
			if (Logger.isDebugEnabled()) {
				LOG.debug("onPostExecute...");
			}
			
			adapter.clear();
			// result is null when loading the filters failed
			if (result != null) {
				adapter.addAll(result);
			}
			adapter.notifyDataSetChanged();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with activate in onResume, so the event tracker is active only while the activity
		// is in front.
		EventTracker.deactivate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.activate(this);
	}


}

/*
 * Shows the route's points of interest whose visited status is 0 as a list, and opens a
 * SurveyListFragment for a tapped row with that point's fields packed into its arguments.
 * setContent rereads StorageDB when the view is built, on every resume and after a successful
 * refresh. A refresh starts from the toolbar refresh action or from an UPDATE_TASK_ACTION
 * broadcast. It runs RefreshRouteTask, which clears the stored points, reloads the route through
 * SubmitDataThread off the main thread, then refills the list. The broadcast receiver is
 * registered only between onResume and onPause.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.strim.fenrelio.adapter.PoIArrayAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.PoIItem;

import java.util.ArrayList;

public class TaskFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		SystemParam {

	/**
	 * Host activity captured once in onCreateView; StorageDB is opened with it and the refresh
	 * task's toasts use it.
	 */
	private Activity activity;
	private PoIArrayAdapter listAdapter;
	private ListView contentList;
	/**
	 * Rows from the last setContent call; each call clears this list and then replaces it with a
	 * fresh query result.
	 */
	private ArrayList<PoIItem> poiData;
	private StorageDB db;
	/**
	 * The same host activity cast to MainActivity, used for drawer updates and for reporting the
	 * selected drawer entry.
	 */
	private MainActivity main;
	private final String TAGNAME = "TaskFragment";

	public TaskFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = null;
		try {

			rootView = inflater.inflate(R.layout.task_list, container, false);
			activity = getActivity();
			db = StorageDB.getInstance(activity);

			// Keeps the host window's screen on; nothing in this class clears the flag again.
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			main = (MainActivity) getActivity();

			TextView textTitle = (TextView) rootView
					.findViewById(R.id.textTitle);
			textTitle.setText(R.string.title_route);

			poiData = new ArrayList<PoIItem>();
			contentList = (ListView) rootView.findViewById(R.id.tasklist);
			// setContent reads db, contentList and main, so it must come after all three are
			// assigned above.
			setContent();
			
			setHasOptionsMenu(true);

		} catch (Exception e) {
			// Any failure during setup is only logged; if inflate itself failed, null is returned
			// as the view.
			Log.e(TAGNAME, e.getMessage(), e);
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume: unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two calls must stay in matching lifecycle
		// callbacks.
		if (updateTaskReceiver != null)
			getActivity().unregisterReceiver(updateTaskReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the list so that points marked visited while another screen was showing drop out
		// on return.
		setContent();

		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		ContextCompat.registerReceiver(getActivity(), updateTaskReceiver,
				new IntentFilter("UPDATE_TASK_ACTION"),
				ContextCompat.RECEIVER_NOT_EXPORTED);

		main.setDrawerSelected(this);
	}

	/**
	 * Each UPDATE_TASK_ACTION broadcast starts a new RefreshRouteTask, the same path as the
	 * toolbar refresh action.
	 */
	private BroadcastReceiver updateTaskReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			new RefreshRouteTask().execute();
		}
	};

	/**
	 * Queries points with visited status 0 and shows them, hiding the list when there are none.
	 * The adapter is built once, on the first non-empty read, and reused afterwards; on each call
	 * it is reattached, cleared, refilled from poiData and notified. Errors are only logged.
	 */
	private void setContent() {
		try {
			if (poiData != null)
				poiData.clear();

			poiData = db.getPoiByStatusVisited(0);

			// On null or empty the list is hidden and the method returns before the drawer reload
			// at the end, so the drawer is not refreshed on this path.
			if (poiData == null || poiData.size() == 0) {
				contentList.setVisibility(View.GONE);
				return;
			}

			contentList.setVisibility(View.VISIBLE);

			if (listAdapter == null)
				listAdapter = new PoIArrayAdapter(getActivity(), poiData);

			contentList.setAdapter(listAdapter);
			contentList.setOnItemClickListener(this);
			listAdapter.clear();
			listAdapter.addAll(poiData);
			listAdapter.notifyDataSetChanged();

			main.loadNavDrawerItems();
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

	/**
	 * Opens SurveyListFragment for the tapped row. Top-level keys mark a planned visit rather than
	 * a ticket (POI_PLAN Y, POI_TICKET N, TICKET_ID 0), and a nested POI_BUNDLE carries the
	 * point's own fields. The shared ticketDesc preference is blanked before navigating.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			PoIItem item = listAdapter.getItem(position);

			SurveyListFragment fragment = new SurveyListFragment();

			AppMain.secPref.put("ticketDesc", "");

			Bundle params = new Bundle();
			params.putLong("id.co.fenrelio.strim.POI_ID", item.getId());
			params.putString("id.co.fenrelio.strim.POI_ATTRIBUTES1", item.getAttribute1());
			params.putString("id.co.fenrelio.strim.POI_PLAN", "Y");
			params.putString("id.co.fenrelio.strim.POI_TICKET", "N");
			params.putLong("id.co.fenrelio.strim.TICKET_ID", 0);

			Bundle businessParams = new Bundle();

			businessParams.putString("ADDRESS",
					item.getAddress());
			businessParams.putString("ATTRIBUTE1",
					item.getAttribute1());
			// poi_type repeats attribute1 under a second key.
			businessParams.putString("poi_type",
					item.getAttribute1());
			businessParams.putString("CITY", item.getCity());
			businessParams.putLong("ID", item.getId());
			businessParams.putString("NAME", item.getName());
			businessParams.putString("PROVINCE",
					item.getProvince());
			businessParams
					.putLong("ROUTE_ID", item.getRouteId());
			businessParams.putString("DISTRICY",
					item.getSubDistrict());
			businessParams
					.putString("VILLAGE", item.getVillage());
			businessParams.putBoolean("VISITED",
					item.isVisited());
			businessParams
					.putLong("TICKET_ID", item.getTicketId());
			businessParams.putString("PLAN_FLAG", "Y");

			Double lat = 0.0;
			Double lon = 0.0;

			// Both coordinates must be present; if either is null, both are sent as 0.0. For
			// example, lat 1.5 with a null lon gives LATITUDE 0.0 and LONGITUDE 0.0.
			if (item.getLat() != null && item.getLon() != null) {
				lat = item.getLat();
				lon = item.getLon();

				businessParams.putDouble("LATITUDE", lat);
				businessParams.putDouble("LONGITUDE", lon);
			} else {
				businessParams.putDouble("LATITUDE", 0.0);
				businessParams.putDouble("LONGITUDE", 0.0);
			}

			params.putBundle("id.co.fenrelio.strim.POI_BUNDLE", businessParams);

			fragment.setArguments(params);

			((MainActivity) getActivity()).replaceContent(fragment);
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Only the refresh action is handled here; every other menu item goes to the superclass.
		if (id != R.id.action_refresh)
			return super.onOptionsItemSelected(item);

		new RefreshRouteTask().execute();
		return true;
	}

	/**
	 * Reloads the route in the background. doInBackground returns null on success and the
	 * exception message on failure, and onPostExecute branches on that value.
	 */
	private class RefreshRouteTask extends AsyncTask<String, String, String> {
		private ProgressDialog progressDialog;

		@Override
		protected String doInBackground(String... params) {

			String ret = null;
			try {
				// Stored points are removed before the route is fetched again through
				// loadRoute(true).
				db.deleteAllPoI();

				SubmitDataThread submit = SubmitDataThread
						.getInstance(getActivity());
				submit.loadRoute(true);

			} catch (Exception e) {
				ret = e.getMessage();
			}

			return ret;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread before doInBackground, so the dialog is on
			// screen for the whole load.
			progressDialog = new ProgressDialog(getActivity());

			progressDialog.setMessage(getString(R.string.load_route_label));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
					// user cancel leads to no reload and no toast.
					RefreshRouteTask.this.cancel(true);
				}

			});
			progressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {

			if (progressDialog != null) {
				progressDialog.cancel();
			}

			// The toasts use the activity kept from onCreateView: once the phone has turned, this
			// fragment is detached and getActivity() is null.
			if (result != null) {
				Toast.makeText(activity, R.string.error_loading_route,
						Toast.LENGTH_SHORT).show();
			} else {
				// Success path: the list is reread from the freshly loaded points.
				setContent();
				// setContent skips the drawer reload when no rows remain, so it is called here as
				// well to cover that case.
				main.loadNavDrawerItems();
				Toast.makeText(activity, "Refresh route selesai",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

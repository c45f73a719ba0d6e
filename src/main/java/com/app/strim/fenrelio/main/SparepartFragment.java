/*
 * Lists stored spare parts and lets the user trigger a refresh. It also carries the loaders that
 * prepare survey screens for a POI ticket. onCreateView reads the parts from StorageDB into a
 * SparepartAdapter, or shows an info text when there are none. A RELOAD_SPAREPART broadcast,
 * received only between onResume and onPause, reloads the data and swaps in a fresh instance of
 * this fragment. RestService answers arrive in onTaskCompleted, which rewrites tickets in the
 * database. The two AsyncTasks fetch POI and option data over HTTP on a background thread, then
 * open SurveyListFragment or SurveyFragment through MainActivity.replaceContent on the UI thread.
 */
package com.app.strim.fenrelio.main;

import androidx.core.content.ContextCompat;

import android.app.Fragment;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.SparepartAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.data.apps.ActiveConfiguration;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.model.apps.Sparepart;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.Ticket;
import id.co.fenrelio.strim.model.apps.TicketDetail;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.model.apps.Wsid;
import id.co.fenrelio.strim.net.apps.RestService;
import id.co.fenrelio.strim.net.apps.WebEngine;
import id.co.fenrelio.strim.util.apps.ConnectionUtil;
import com.app.strim.fenrelio.util.FGeofence;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class SparepartFragment extends BaseFragment implements RestService.OnTaskCompleted,
		SystemParam {
	public ConnectionUtil conUtil;
	private String TAGNAME = "SparepartFragment";
	private TextView tvInfo;
	private ListView contentList;
	/**
	 * Its listener is set to this fragment in onCreateView, so every RestService response comes
	 * back through onTaskCompleted.
	 */
	private RestService rest = new RestService();
	private SparepartAdapter listAdapter = null;
	private ArrayList<Sparepart> dataList = null;
	private StorageDB dao = null;
	private ArrayList<PoIItem> poiList = null;
	/**
	 * Shared progress dialog, created only by showProgress; the refresh handler and
	 * onTaskCompleted dismiss it in finally blocks and null it, so a later dismissal finds nothing
	 * left to close.
	 */
	private ProgressDialog dialogProgress = null;
	/**
	 * Written by SurveyLoaderTask on its background thread and read in onPostExecute to choose the
	 * toast text; it is reset at the start of each run so an old message never leaks into a new
	 * failure.
	 */
	private String toastMessage;

	/**
	 * Taken from the container in onCreateView and used later for the adapter, broadcasts and
	 * toasts.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = container.getContext();
		dao = StorageDB.getInstance(getActivity());
		View view = inflater.inflate(R.layout.sparepart_list, container,
				false);
		tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		contentList = (ListView) view.findViewById(R.id.contentList);
		// Must be set before any request is sent, or responses would have no receiver.
		rest.listener = SparepartFragment.this;
		setHasOptionsMenu(true);
		// Default state is list shown and info hidden; getData only flips this when the stored
		// list is empty, and it never flips it back.
		contentList.setVisibility(View.VISIBLE);
		tvInfo.setVisibility(View.GONE);
		// Resets the screen flag to 0 whenever the view is rebuilt; an item click sets it to 1.
		AppMain.secPref.put("SCREEN_SPAREPART", 0);
		getData();


		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				try {
					AppMain.secPref.put("SCREEN_SPAREPART", 1);
					Sparepart selectedItem = (Sparepart) adapterView
							.getAdapter().getItem(position);
				} catch (Exception ex) {
					Log.e(TAGNAME, ex.getMessage(), ex);
				}
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		// Registered on every resume and unregistered on every pause, so reloads only run while
		// the fragment is in the foreground; RECEIVER_NOT_EXPORTED keeps broadcasts from other
		// apps from reaching it.
		ContextCompat.registerReceiver(getActivity(), reload, new IntentFilter("RELOAD_SPAREPART"), ContextCompat.RECEIVER_NOT_EXPORTED);
		super.onResume();
	}

	@Override
	public void onPause() {
		if (reload != null) {
			getActivity().unregisterReceiver(reload);
		}

		super.onPause();
	}

	/**
	 * Loads the whole spare part table; a null or empty result switches to the info text instead
	 * of building an adapter, so the list keeps whatever adapter it had before, or none. A
	 * database exception is only logged and leaves the views unchanged.
	 */
	private void getData() {
		try {
			ArrayList<Sparepart> tempList = dao.getSparePartList(null);
			if (tempList != null && tempList.size() != 0) {
				dataList = tempList;
				listAdapter = new SparepartAdapter(context,
						dataList);
				contentList.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
			}else {
				contentList.setVisibility(View.GONE);
				tvInfo.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			Log.e(TAGNAME, ex.getMessage(), ex);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_sparepart, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Refresh does not fetch anything here; it only announces REFRESH_SPAREPART, and the list is
	 * redrawn later when a RELOAD_SPAREPART broadcast arrives.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.menu_refresh) {
			try {
				Intent i = new Intent("REFRESH_SPAREPART");
				getActivity().sendBroadcast(i);
			} catch (Exception ex) {
				Log.e(TAGNAME, ex.getMessage(), ex);
			} finally {
				// Closes any dialog left open by showProgress, even if sending the broadcast
				// threw.
				if (dialogProgress != null) {
					dialogProgress.dismiss();
					dialogProgress = null;
				}
			}

			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Calls getData on the current view, then replaces the screen with a new SparepartFragment,
	 * whose onCreateView reads the database again and resets the screen flag.
	 */
	BroadcastReceiver reload = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				getData();
				((MainActivity) getActivity()).replaceContent(new SparepartFragment());
			} catch (Exception ex) {
				Log.e(TAGNAME, ex.getMessage(), ex);
			}
		}
	};

	/**
	 * Keeps the dialog in the shared field so the finally blocks in onOptionsItemSelected and
	 * onTaskCompleted can close it.
	 */
	private void showProgress(String message) {
		dialogProgress = new ProgressDialog(getActivity());
		dialogProgress.setMessage(message);
		dialogProgress.show();
	}

	/**
	 * Expects a JSONObject with "action" and "data" keys. The data string must parse as a JSON
	 * array, and RestService.status must read SUCCESS ignoring case. An empty data string does
	 * nothing, and any parse or database error is logged. In every case the finally block closes
	 * the progress dialog.
	 */
	@Override
	public void onTaskCompleted(Object response) {
		try {
			JSONObject resultJSON = (JSONObject) response;
			String actionName = resultJSON.getString("action");
			String dataResp = resultJSON.getString("data");

			if (RestService.status.equalsIgnoreCase("SUCCESS")) {
				if (dataResp.length() != 0) {
					JSONArray dataObject = new JSONArray(dataResp);
					if (actionName.equalsIgnoreCase("ACTION_GET_TICKET")) {
						// All tickets are deleted before any are added, so the table mirrors the
						// response. If one element fails to map, the loop stops, only the tickets
						// added before it stay, and REFRESH_TICKET is not sent.
						dao.deleteAllTicket();
						Ticket ticketObj = null;
						for (int i = 0; i < dataObject.length(); i++) {
							ticketObj = new ObjectMapper().readValue(dataObject
									.get(i).toString(), Ticket.class);
							dao.addTicket(ticketObj);
						}
						Intent intent = new Intent("REFRESH_TICKET");
						context.sendBroadcast(intent);
					} else if (actionName
							.equalsIgnoreCase("ACTION_GET_TICKET_DETAIL")) {
						// Each detail element is logged and mapped to a TicketDetail object, but
						// nothing is stored or broadcast for this action.
						TicketDetail ticketDetail = null;
						for (int i = 0; i < dataObject.length(); i++) {
							String ticketDetailStr = dataObject.get(i)
									.toString();
							Log.e("ACTION_GET_TICKET_DETAIL", ticketDetailStr);
							ticketDetail = new ObjectMapper().readValue(
									ticketDetailStr, TicketDetail.class);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAGNAME, ex.getMessage(), ex);
		} finally {
			if (dialogProgress != null) {
				dialogProgress.dismiss();
				dialogProgress = null;
			}
		}
	}

	/**
	 * Runs a POI name search against the REST service and stores every result through
	 * dao.addMasterPoI. It then reads the POI for poiId back from the database and opens
	 * SurveyListFragment for it.
	 */
	private class SearchLoaderTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;
		private MasterPoi poi = null;
		private Long poiId;
		private Long ticketId;
		private String poiTicketType = null;

		public SearchLoaderTask(Long poiId, Long ticketId, String ticketType) {
			this.poiId = poiId;
			this.ticketId = ticketId;
			this.poiTicketType = ticketType;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// Falls back to agent id 0 when no AGENT_ID is stored.
				Long agentId = AppMain.secPref.getLong("AGENT_ID", 0);

				String url = "http://api.survey-host.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name="
						+ URLEncoder.encode(params[0], "UTF-8") + "&agentId=" + agentId;

				// "STRIM" searches without a name filter
				if (params[0].equals("STRIM")) {
					url = "http://api.survey-host.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name="
							+ "&agentId=" + agentId;
				}

				String jsonStr = WebEngine.readResponse(WebEngine
						.openHttpGetConnection(url, null, true).is);
				JSONArray masterPoIArr = new JSONArray(jsonStr);
				JSONObject jsonObj = null;

				// id, poi_name, subdistrict, district and attributes1 are read with throwing
				// getters, so an element lacking one of them ends the loop in the catch, with
				// earlier elements already saved. Village, street, province and coordinates are
				// copied only when present, and a location needs both latitude and longitude.
				if (masterPoIArr.length() > 0) {
					Log.e("SEARCH RESULT", jsonStr);
					MasterPoi mPoi = null;
					for (int i = 0; i < masterPoIArr.length(); i++) {
						jsonObj = masterPoIArr.getJSONObject(i);
						Log.i("SEARCH RESULT " + i, jsonObj.toString());
						mPoi = new MasterPoi(jsonObj.getLong("id"),
								jsonObj.getString("poi_name"),
								jsonObj.getString("subdistrict"),
								jsonObj.getString("district"),
								jsonObj.getString("attributes1"));
						if (jsonObj.has("village")) {
							mPoi.setVillage(jsonObj.getString("village"));
						}
						if (jsonObj.has("street")) {
							mPoi.setAddress(jsonObj.getString("street"));
						}
						if (jsonObj.has("province")) {
							mPoi.setProvince(jsonObj.getString("province"));
						}

						if (jsonObj.has("latitude")
								&& jsonObj.has("longitude")) {
							mPoi.setLocation(new Geoposition(jsonObj
									.getDouble("latitude"), jsonObj
									.getDouble("longitude")));
						}

						dao.addMasterPoI(mPoi);
					}
				}
			} catch (Exception ex) {
				Log.e(TAGNAME, "Error", ex);
			}
			// Returns the same text whether the search worked or failed, so onPostExecute always
			// goes on to open the survey list from whatever the database holds.
			return "Data completed";
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Sedang menggambil data POI");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task with interruption; AsyncTask then
					// calls onCancelled instead of onPostExecute, so no screen change happens.
					SearchLoaderTask.this.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				if (result != null) {
					// The POI is read back from the database rather than from the search results.
					// If it is absent, building the arguments fails inside
					// openSurveyListFragment's catch, and the current screen stays.
					poi = dao.getMasterDataPoi(poiId);
					openSurveyListFragment(poiId, ticketId, poi, poiTicketType);
				}
			} catch (Exception ex) {
				Log.e(TAGNAME, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Builds the SurveyListFragment arguments for a ticket visit, with plan flag N and ticket flag
	 * Y, and nests the POI fields under POI_BUNDLE. LATITUDE and LONGITUDE are added only when the
	 * POI has a location. Any failure is logged and leaves the current screen in place.
	 */
	private void openSurveyListFragment(Long poiId, Long ticketId,
			MasterPoi masterPoi, String ticketType) {
		SurveyListFragment surveyListFragment = new SurveyListFragment();
		try {
			Bundle bundle = new Bundle();
			bundle.putLong("id.co.fenrelio.strim.POI_ID", poiId);
			bundle.putString("id.co.fenrelio.strim.POI_ATTRIBUTES1",
					masterPoi.getAttribute1());
			bundle.putString("id.co.fenrelio.strim.POI_PLAN", "N");
			bundle.putString("id.co.fenrelio.strim.POI_TICKET", "Y");
			bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
			bundle.putString("id.co.fenrelio.strim.POI_TICKET_TYPE",
					ticketType);

			Bundle poiBundle = new Bundle();
			poiBundle.putString("ADDRESS", masterPoi.getAddress());
			poiBundle.putString("ATTRIBUTE1", masterPoi.getAttribute1());
			poiBundle.putString("CITY", masterPoi.getCity());
			poiBundle.putLong("ID", masterPoi.getId());
			poiBundle.putString("NAME", masterPoi.getName());
			poiBundle.putString("PROVINCE", masterPoi.getProvince());
			// The DISTRICY key carries the sub-district value, not the district.
			poiBundle.putString("DISTRICY", masterPoi.getSubDistrict());
			poiBundle.putString("VILLAGE", masterPoi.getVillage());
			poiBundle.putLong("TICKET_ID", ticketId);

			if (masterPoi.getLocation() != null) {
				poiBundle.putDouble("LATITUDE", masterPoi.getLocation()
						.getLatitude());
				poiBundle.putDouble("LONGITUDE", masterPoi.getLocation()
						.getLongitude());
			}

			bundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);

			surveyListFragment.setArguments(bundle);
			((MainActivity) getActivity()).replaceContent(surveyListFragment);
		} catch (Exception ex) {
			Log.e(TAGNAME, ex.getMessage(), ex);
		}
	}


	/**
	 * Prepares a SurveyFragment for a ticket in the background. It looks up the survey and POI and
	 * may run a geofence check. It adds option lists for option-type form items and, for surveys
	 * on the poi table, the POI detail fields. A null result means failure, and onPostExecute
	 * turns it into a toast.
	 */
	class SurveyLoaderTask extends AsyncTask<Long, String, Fragment> {
		private ProgressDialog progressDialog;
		private Long poiId = 0L;
		private Long surveyId = 0L;
		private Long ticketId = 0L;

		public SurveyLoaderTask(Long poiId, Long surveyId, Long ticketId) {
			this.poiId = poiId;
			this.surveyId = surveyId;
			this.ticketId = ticketId;
		}

		@Override
		protected Fragment doInBackground(Long... params) {
			Bundle bundle = new Bundle();
			SurveyFragment mFragment = null;
			toastMessage = null;
			try {
				Survey survey = dao.getSurveyInfo(surveyId);
				MasterPoi masterPoi = dao.getMasterDataPoi(poiId);
				// A survey missing from the database returns null without a message, so the
				// generic error_loading_survey toast is shown.
				if(survey!=null){
					if (masterPoi == null) {
						toastMessage = getString(R.string.error_ticket_poi_not_found);
						return null;
					} else {

						// The enableGeoFancing preference only gates the distance test; with it
						// off, a missing POI or user location still fails the task whenever the
						// outer conditions hold. maxGeofence defaults to 250 and is passed
						// unchanged to FGeofence.validGeofence.
						boolean enableGeoFence = AppMain.secPref.getBoolean(
								"enableGeoFancing", true);
						ActiveConfiguration activeConfigurator = ActiveConfiguration
								.getInstance();
						int maxDistance = AppMain.secPref.getInt("maxGeofence",
								250);
						// Surveys on the "poi" table skip the geofence check
						if ((poiId != -1l) && (!survey.getTableName().equals("poi"))
								&& activeConfigurator.isEnableGeofencing()) {
							Geoposition targetPosition = new Geoposition(
									masterPoi.getLat(), masterPoi
											.getLon());

							TrackLog currentLocation = TrackingManager.getInstance(getActivity())
									.getLastValidLocation(false);

							// A coordinate equal to 360 in either axis gives error_poi_location,
							// even if the user position is known; only when both POI coordinates
							// differ from 360 does a null last location give
							// error_no_user_location.
							if ((targetPosition.getLatitude() == 360)
									|| (targetPosition.getLongitude() == 360)
									|| (currentLocation == null)) {
								if ((targetPosition.getLatitude() == 360)
										|| (targetPosition
												.getLongitude() == 360)) {
									toastMessage = getString(R.string.error_poi_location);
								} else {
									toastMessage = getString(R.string.error_no_user_location);
								}
								return null;
							} else {
								// Example: geofencing on, maxGeofence unset, so the limit is 250.
								// If validGeofence rejects the POI and current coordinates at that
								// distance, the task ends with error_geofencing_failed and no
								// fragment is built.
								if (enableGeoFence
										&& !FGeofence
												.validGeofence(
														targetPosition
																.getLatitude(),
														targetPosition
																.getLongitude(),
														currentLocation
																.getLatitude(),
														currentLocation
																.getLongitude(),
														maxDistance)) {
									toastMessage = getString(R.string.error_geofencing_failed);
									return null;
								}
							}
						}
						mFragment = new SurveyFragment();
						// masterPoi was checked for null above, so POI_ID is always put at this
						// point.
						if (masterPoi != null) {
							bundle.putLong("id.co.fenrelio.strim.POI_ID", poiId);
						}
						bundle.putLong("id.co.fenrelio.strim.SURVEY_ID", surveyId);
						bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
						bundle.putString("id.co.fenrelio.strim.POI_TICKET", "Y");

						Bundle poiBundle = new Bundle();
						poiBundle.putString("ATTRIBUTE1", masterPoi.getAttribute1());
						poiBundle.putString("poi_type", masterPoi.getAttribute1());
						poiBundle.putString("CITY", masterPoi.getCity());
						poiBundle.putLong("ID", masterPoi.getId());
						poiBundle.putString("NAME", masterPoi.getName());
						poiBundle.putString("PROVINCE", masterPoi.getProvince());
						poiBundle.putString("DISTRICY", masterPoi.getSubDistrict());
						poiBundle.putString("VILLAGE", masterPoi.getVillage());
						poiBundle.putLong("TICKET_ID", ticketId);
						poiBundle.putString("PLAN_FLAG", "Y");

						// A null address is stored as an empty string, so readers of ADDRESS get a
						// non-null value.
						poiBundle.putString(
								"ADDRESS",
								(masterPoi.getAddress() == null) ? "" : masterPoi
										.getAddress());
						// The location object is preferred; without one, the plain lat and lon
						// values are used.
						if (masterPoi.getLocation() != null) {
							poiBundle.putDouble("LATITUDE", masterPoi.getLocation()
									.getLatitude());
							poiBundle.putDouble("LONGITUDE", masterPoi.getLocation()
									.getLongitude());
						} else {
							poiBundle.putDouble("LATITUDE", masterPoi.getLat());
							poiBundle.putDouble("LONGITUDE", masterPoi.getLon());
						}
						bundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poiBundle);

						ArrayList<SurveyFormItem> surveyForms = dao
								.getSurveyFormData(surveyId);
						Long agentId = null;
						if (surveyForms.size() > 0) {
							for (SurveyFormItem formItem : surveyForms) {
								int formType = formItem.getType();
								// Form types 2, 13 and 3 take option lists. Each list is stored
								// under the item name plus "-_-options". When an option name is
								// set, the list comes from the server; otherwise only type 13 gets
								// one, built from the POI's stored WSIDs.
								if (formType == 2 || formType == 13 || formType == 3 ) { // Options
									if (formItem.getOptionName() != null) {
										try {
											agentId = AppMain.secPref.getLong(
													"AGENT_ID", 0);
											String endPoint = "http://api.survey-host.example:8888/SolidSurveyRestServices/rest/option/list_new?name="
													+ URLEncoder.encode(formItem.getOptionName(), "UTF-8")
													+ "&agentId=" + agentId;

											String jsonStr = WebEngine
													.readResponse(WebEngine
															.openHttpGetConnection(
																	endPoint, null, true).is);
											JSONArray jsonArr = new JSONArray(
													jsonStr);
											int length = jsonArr.length();
											// An empty server array puts no options key for that
											// item.
											if (length > 0) {
												JSONObject jObject = null;
												ArrayList<OptionItem> optionItems = new ArrayList<OptionItem>();
												Log.e(TAGNAME,
														"formItem.getSlaType() "
																+ formItem.getSla_Type());
												for (int s = 0; s < length; s++) {
													jObject = jsonArr
															.getJSONObject(s);
													// With no SLA type, each option gets id 0; with one,
													// the option id is read from the response, and a
													// missing id throws.
													if (formItem.getSla_Type() == null) {
														optionItems.add(new OptionItem(jObject.getString("val"),
																jObject.getString("lbl"), 0L));
													}else {
														formItem.setSla_Type(formItem.getSla_Type());
														optionItems.add(new OptionItem(jObject.getString("val"),
																jObject.getString("lbl"), jObject.getLong("id")));
													}
												}
												bundle.putParcelableArrayList(formItem.getName()+ "-_-options",optionItems);
											}
										} catch (Exception ex) {
											Log.e(TAGNAME, ex.getMessage(), ex);
											// One failed option fetch aborts the whole task with
											// no message, so the generic loading error is shown.
											return null;
										}
									} else {
										if (formType == 13) {
											ArrayList<Wsid> wsid = dao.getMasterWsid(poiId);
											ArrayList<OptionItem> options = new ArrayList<OptionItem>();
											// Each WSID serves as both value and label, with its
											// map_poi_id as the option id.
											for (Wsid w : wsid) {
												options.add(new OptionItem(w.getWsid(),
														w.getWsid(), w.getMap_poi_id()));
											}
											bundle.putParcelableArrayList(formItem.getName()+ "-_-options",options);
										}
									}
								}
							}
						}

						// Only surveys on the poi table with a real POI id (not -1) copy the
						// server's POI detail into the arguments. Every key except poi_image
						// becomes a string extra, and a failed fetch aborts the task.
						if (survey.getTableName().equals("poi")) {
							if (poiId != -1l) {
								try {
									String poiDetailStr = WebEngine
											.readResponse(WebEngine
													.openHttpGetConnection(
															"http://api.survey-host.example:8888/SolidSurveyRestServices/rest/poi/detail?poi_id="
																	+ poiId, null, true).is);
									Log.e(TAGNAME, poiDetailStr);
									JSONObject poiDetailObject = new JSONObject(
											poiDetailStr);
									Iterator<?> poiIter = poiDetailObject
											.keys();
									while (poiIter.hasNext()) {
										String key = poiIter.next().toString();
										if (key.equals("poi_image")) {
											continue;
										}
										bundle.putString(key, poiDetailObject
												.get(key).toString());
									}
								} catch (Exception ex) {
									Log.e(TAGNAME, ex.getMessage(), ex);
									return null;
								}
							}
						}
					}
				} else {
					return null;
				}
			} catch (Exception ex) {
				Log.e(TAGNAME, ex.getMessage(), ex);
			}

			if (mFragment != null) {
				mFragment.setArguments(bundle);
			}
			return mFragment;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.open_survey_label));
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							SurveyLoaderTask.this.cancel(true);
						}
					});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Fragment result) {
			// The dialog is closed first so it never stays over the toast or the new screen.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// A null result shows the specific message set during the background work if there is
			// one, else error_loading_survey.
			if (result == null) {
				if (toastMessage != null) {
					Toast.makeText(context, toastMessage,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.error_loading_survey,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				((MainActivity) getActivity()).replaceContent(result);
			}

			super.onPostExecute(result);
		}
	}

}

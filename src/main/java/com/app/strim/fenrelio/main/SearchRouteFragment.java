/*
 * Shows a searchable list of points of interest held in the local StorageDB and lets the user pick
 * one to start a survey. searchData decides for each query whether to filter the local cache or to
 * run SearchLoaderTask, which fetches matches from the server, writes each one into the cache and
 * then rebinds the list. While the FLAG_PROGRESS preference is 1, onResume shows a progress dialog
 * that the STOP_PROGRESS receiver dismisses before reloading the list from the cache. Picking an
 * item asks for confirmation: yes opens SurveyListFragment with the POI details as arguments, and
 * no deletes that POI from the cache.
 */
package com.app.strim.fenrelio.main;

import androidx.core.content.ContextCompat;

import android.app.AlertDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.valuequest.adapter.MasterPoiAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.net.apps.WebEngine;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRouteFragment extends BaseFragment implements AdapterView.OnItemClickListener, SystemParam {
	private MainActivity main;
	private MasterPoiAdapter listAdapter = null;
	ListView contentList;
	TextView emptyListLabel;
	public static final String PREFS_NAME = "NKDROID_APP";
	TextView textSearch;
	private Context context;
	private ArrayList<MasterPoi> poiList = null;
	private int selectedPosition;
	private AppMain app = new AppMain();
	private String TAGNAME = SearchRouteFragment.class.getName();
	private StorageDB dao = null;
	/**
	 * Progress dialog created by showProgress and dismissed by onResume or the stopProgress
	 * receiver; onResume also resets it to null.
	 */
	private ProgressDialog dialog =null;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.searchtemplate_list, container, false);
		try {
		
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setHasOptionsMenu(true);
			contentList = (ListView) view.findViewById(R.id.contentListLayout);
			emptyListLabel = (TextView) view.findViewById(R.id.textEmptyList);
			emptyListLabel.setText(R.string.empty_route_label);
			main = (MainActivity) getActivity();
			context = container.getContext();
			dao= StorageDB.getInstance(context);
			
			TextView txDesc = (TextView) view.findViewById(R.id.textTitle);
			txDesc.setText(R.string.title_search_route);
			textSearch = (TextView)view.findViewById(R.id.txtSearch);
			// The full cached list is bound first, so the screen has content before searchData
			// runs.
			poiList = dao.getMasterPoi(null);
			contentList.setVisibility(View.VISIBLE);
			this.listAdapter = new MasterPoiAdapter(getActivity(),poiList,dao);
	        contentList.setAdapter(this.listAdapter);
	    	contentList.setSelector(R.drawable.list_selector);
	    	contentList.setOnItemClickListener(this);
	        
			TextView searchButton = (TextView) view.findViewById(R.id.btnLogin);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String sSearch = textSearch.getText().toString();
					searchData(sSearch);
				}
			});
			// On an empty cache this starts a full download; on a filled cache it only refreshes
			// the adapter.
			searchData("");
		}catch(Exception e){
			Log.e(TAGNAME,e.getMessage(),e);
		}
		return view;
	}

	/**
	 * Stores the new dialog in the dialog field so that onResume and the receiver can dismiss it
	 * later.
	 */
	public ProgressDialog showProgress(Context context ,String title ,String loading){
		dialog = ProgressDialog.show(context, null, loading, true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
	}
	public void searchData(final String sSearch){
		ArrayList<MasterPoi> tmpPoi; 
		try {
			// Reloads the cache on every call, so the empty-cache check below sees rows that an
			// earlier download has added.
			poiList=  dao.getMasterPoi(null);
			// "STRIM" clears the local POI cache and reloads it from the server
			if(sSearch.equals("STRIM")){
				dao.deleteAllMasterPoI();
				SearchLoaderTask downloadTask = new SearchLoaderTask(contentList);
				downloadTask.execute(sSearch);
			 
			}else if(poiList!=null&&poiList.size()==0){
				SearchLoaderTask downloadTask = new SearchLoaderTask(contentList);
				downloadTask.execute("STRIM");
			}else if(sSearch.length()!=0&&!sSearch.equals("STRIM")){
				tmpPoi=   new ArrayList<MasterPoi>();
				tmpPoi= dao.getMasterPoi(sSearch);
				if(tmpPoi!=null){
					this.listAdapter = new MasterPoiAdapter(getActivity(),tmpPoi,dao);
					contentList.setAdapter(this.listAdapter);
				}
			}
			// An empty query on a filled cache reaches only this refresh, which keeps whatever
			// list the adapter already holds.
			listAdapter.notifyDataSetChanged();
		}catch (Exception e){
			Log.e(TAGNAME,e.getMessage(),e);

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The value 1 means a download is in progress, so the dialog is shown again after the
		// fragment comes back.
		if(app.secPref.getInt("FLAG_PROGRESS", 0) == 1) {
			showProgress(context ,null, "Download Data Poi. Please wait..");
		}else {
			this.getActivity().setProgressBarIndeterminateVisibility(false);
			if(dialog != null){
				dialog.dismiss();
				dialog=null;
			}
		}
		// Registered on every resume and unregistered in onPause, so the receiver is active only
		// while the fragment is resumed. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
		// out.
		ContextCompat.registerReceiver(context, stopProgress, new IntentFilter("STOP_PROGRESS"), ContextCompat.RECEIVER_NOT_EXPORTED);

		main.setDrawerSelected(this);
	}

	@Override
	public void onPause() {
		if(stopProgress != null)
			context.unregisterReceiver(stopProgress);
		super.onPause();

	}

	/**
	 * Fetches POIs for one keyword in the background and caches each result. The progress dialog
	 * spans the request, and cancelling the dialog cancels the task.
	 */
	private class SearchLoaderTask extends AsyncTask<String, Integer, ArrayList<MasterPoi>> {
	    private ProgressDialog progressDialog;
	    ListView contentList;
	    public SearchLoaderTask(ListView contentList) {
	       this.contentList=contentList;
	    }

		@Override
	    protected ArrayList<MasterPoi> doInBackground(String... param) {
			String result="";
			try {
				Long agentId = app.secPref.getLong("AGENT_ID", 0l);
				boolean isMobile = true;
				int multiBranch=app.secPref.getInt("multiBranch",0);
				// The keyword is URL-encoded and the agent id is appended. For example, "a b" with
				// agent 7 becomes "a+b&agentId=7".
				String query = URLEncoder.encode(param[0], "UTF-8")+"&agentId="+agentId;
				// The reload keyword sends an empty name, so only the agent filter remains.
				if(param[0].equals("STRIM")){
					query = "&agentId="+agentId;
				}

				// The multiBranch preference selects the endpoint: 0 uses the by-name search, and
				// any other value uses the multi-branch variant.
				if(multiBranch==0){
					result = WebEngine.readResponse(WebEngine.openHttpGetConnection("http://mobile.survey-host.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name="+query, null, isMobile).is);
				}else{
					result = WebEngine.readResponse(WebEngine.openHttpGetConnection("http://mobile.survey-host.example:8888/SolidSurveyRestServices/rest/poi/poi_multi_branch?name="+query, null, isMobile).is);
				}

				// The response must be a JSON array. Each element needs id, poi_name, subdistrict,
				// district and attributes1; the other fields are optional. A missing required
				// field throws into the catch, but POIs cached before that element stay in the
				// database.
				JSONArray array = new JSONArray(result);
				poiList = new ArrayList<MasterPoi>();
				if(array.length()>0){
					for(int i=0;i<array.length();i++) {
						JSONObject o = array.getJSONObject(i);
						MasterPoi poi = new MasterPoi(o.getLong("id"),o.getString("poi_name"),o.getString("subdistrict"),o.getString("district"),o.getString("attributes1"));
						if(o.has("village"))
							poi.setVillage(o.getString("village"));
						if(o.has("street"))
							poi.setAddress(o.getString("street"));
						if(o.has("province"))
							poi.setProvince(o.getString("province"));
						if(o.has("latitude") && o.has("longitude")){
							Geoposition g = new Geoposition(o.getDouble("latitude"),o.getDouble("longitude"));
							poi.setLocation(g);
						}
						poiList.add(poi);
						// Each POI is saved as soon as it is parsed, so the local cache fills up
						// one item at a time.
						dao.addMasterPoI(poi);
					}
				}
			}catch(Exception e){
				Log.e("SEARCH ROUTE", "Error", e);
				// Any failure, whether network or parsing, yields an empty list, which
				// onPostExecute reports as "not found".
				poiList = new ArrayList<MasterPoi>();
			}
			
			return poiList;
	    }

	    @Override
	    protected void onPostExecute(ArrayList<MasterPoi> result) {
	    
	    	if(this.progressDialog != null){
	    		this.progressDialog.cancel();
	    	}

			if(result == null){
				Toast.makeText(SearchRouteFragment.this.getActivity(),R.string.error_connection_failed, Toast.LENGTH_SHORT).show();
			}
			else{
				// When nothing is found, the list and its adapter are left unchanged.
				if(result.size() == 0){
					Toast.makeText(SearchRouteFragment.this.getActivity(), R.string.route_not_found, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(SearchRouteFragment.this.getActivity(), "Jumlah Data :"+result.size(), Toast.LENGTH_SHORT).show();
					emptyListLabel.setVisibility(View.GONE);
					contentList.setVisibility(View.VISIBLE);
					listAdapter = new MasterPoiAdapter(SearchRouteFragment.this.getActivity(),result,dao);
			        contentList.setAdapter(listAdapter);
			    	contentList.setSelector(R.drawable.list_selector);
			    	contentList.setOnItemClickListener(SearchRouteFragment.this);
				}
			}
	    }

	    @Override
	    protected void onPreExecute() {
	        this.progressDialog = new ProgressDialog(SearchRouteFragment.this.getActivity());
	        this.progressDialog.setMessage(getString(R.string.searching_route_label));
	        // Cancelling the dialog calls cancel(true). AsyncTask then skips onPostExecute, so the
	        // list is not rebound.
	        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
	        });
	        this.progressDialog.show();
	        super.onPreExecute();
	    }
	}
	/**
	 * Handles the end of the download signalled by STOP_PROGRESS: it closes the dialog and rebinds
	 * the list to the POIs now in the cache.
	 */
	BroadcastReceiver stopProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				ArrayList<MasterPoi> tmpPoi = new ArrayList<MasterPoi>();
				tmpPoi = dao.getMasterPoi("");
				if (tmpPoi != null) {
					listAdapter = new MasterPoiAdapter(getActivity(), tmpPoi, dao);
					contentList.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}
			}catch (Exception e){
				Log.e(TAGNAME,e.getMessage(),e);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());		
		// Reads the item from the adapter view, so the POI comes from whichever list is currently
		// bound, filtered or full.
		selectedPosition = position;
		final MasterPoi selectedPoI = (MasterPoi) parentView.getItemAtPosition(position);
		final StorageDB db = StorageDB.getInstance(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(getString(R.string.confirm_choose_route, selectedPoI.getName()));
		dialog.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				SurveyListFragment sList =new SurveyListFragment();
				Bundle dataBundle=new Bundle();
				// Clears any ticket description left over from an earlier selection before a new
				// survey starts.
				app.secPref.put("ticketDesc","");
				dataBundle.putLong("id.co.fenrelio.strim.POI_ID",selectedPoI.getId());
				dataBundle.putString("id.co.fenrelio.strim.POI_ATTRIBUTES1",selectedPoI.getAttribute1());
				dataBundle.putString("id.co.fenrelio.strim.POI_PLAN", "N");
				dataBundle.putLong("id.co.fenrelio.strim.TICKET_ID", 0);
				String ticketType = app.secPref.getString("CREATE_TICKET_KEBERSIHAN", null);
				dataBundle.putString("id.co.fenrelio.strim.POI_TICKET_TYPE", ticketType);
				// A stored ticket type marks the survey as a ticket, "Y"; if none is stored, it is
				// "N".
				if(ticketType != null)
					dataBundle.putString("id.co.fenrelio.strim.POI_TICKET", "Y");
				else
					dataBundle.putString("id.co.fenrelio.strim.POI_TICKET", "N");

				Bundle poi = new Bundle();
				poi.putString("ADDRESS", selectedPoI.getAddress());
				poi.putString("ATTRIBUTE1", selectedPoI.getAttribute1());
				poi.putString("CITY", selectedPoI.getCity());
				poi.putLong("ID", selectedPoI.getId());
				poi.putString("NAME", selectedPoI.getName());
				poi.putString("PROVINCE", selectedPoI.getProvince());
				// The DISTRICY key carries the subdistrict value.
				poi.putString("DISTRICY", selectedPoI.getSubDistrict());
				poi.putString("VILLAGE", selectedPoI.getVillage());
				// Coordinates are added only when the POI has a location. If either coordinate is
				// null, both are sent as 0.0.
				if(selectedPoI.getLocation() != null){
					if(selectedPoI.getLat()!=null && selectedPoI.getLon()!=null){
						poi.putDouble("LATITUDE", selectedPoI.getLat());
						poi.putDouble("LONGITUDE", selectedPoI.getLon());
					}else{
						poi.putDouble("LATITUDE", 0.0);
						poi.putDouble("LONGITUDE", 0.0);
					}
				}
				
				dataBundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", poi);
				sList.setArguments(dataBundle);
				((MainActivity) getActivity()).replaceContent(sList);
				dialogInterface.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
								
				// Declining deletes the POI from the local cache. The list on screen is not
				// rebuilt here.
				db.deletePoI(selectedPoI.getId());
				dialogInterface.dismiss();
			}
		});
		// Showing a dialog on an activity that is finishing can fail, so the prompt is skipped in
		// that case.
		if(getActivity().isFinishing())
			return;
		dialog.show();
	
	}
}

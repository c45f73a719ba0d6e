/*
 * Lists the agent's locally stored tickets, filters them by a field chosen in a spinner, and opens
 * the matching survey screen when a ticket is tapped. Tickets are read from StorageDB. The refresh
 * menu item sends a "REFRESH_TICKET" broadcast. A "RELOAD_TICKET" broadcast received while the
 * fragment is resumed reloads the list and swaps in a fresh TicketFragment. A tapped ticket with
 * no survey id goes to SurveyListFragment, and SearchLoaderTask first fetches and caches its POI
 * when it is not stored yet; a ticket with a survey id goes through SurveyLoaderTask, which checks
 * the geofence and loads option lists before opening SurveyFragment.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.TicketAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.MasterConfig;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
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

import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RestService responses come back through onTaskCompleted, and both the search and close buttons
 * route their clicks to onClick.
 */
public class TicketFragment extends BaseFragment implements RestService.OnTaskCompleted,SystemParam,View.OnClickListener{
	private Context context;
	private String TAGNAME = "TicketFragment";
	private TextView tvInfo;
	/**
	 * Its listener is set to this fragment in onCreateView, so any response it delivers reaches
	 * onTaskCompleted.
	 */
	private RestService rest = new RestService();
	private Spinner spSearch;
	private ListView contentList;
	private Button btnSearch, btnClose;
	/**
	 * Shown by the refresh menu item and dismissed by the reload receiver once a "RELOAD_TICKET"
	 * broadcast arrives.
	 */
	private ProgressDialog progressDialog;
	private String toastMessage;
	private TicketAdapter listAdapter =null;
	private LinearLayout llSearch;
	/**
	 * Holds the tickets currently bound to the list; getData and the search button replace it
	 * together with a new adapter.
	 */
	private ArrayList<Ticket> dataList = null;
	private EditText txtSearch;
	public ConnectionUtil conUtil;
	/**
	 * Assigned in onCreateView; every database read and write in this class, including those in
	 * the background tasks, depends on it.
	 */
	private StorageDB dao = null;
	private ArrayList<PoIItem> poiList = null;
	
	//Please take note, this fragment has BroadcastReceiver
	//Please unregister me before fragment stopping through receiver variable name reload
	
	private ProgressDialog dialogProgress = null;
	/**
	 * Tracks whether the search bar is visible and is toggled by the search menu item.
	 */
	private boolean bllSearch = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container's context is kept in the field and later used for adapters, toasts and
		// broadcasts; this relies on the fragment being placed in a container.
		Context context = container.getContext();
		this.context = context;
		this.dao = StorageDB.getInstance(getActivity());
		View rootView = inflater.inflate(R.layout.ticket_list,container, false);
		tvInfo = (TextView) rootView.findViewById(R.id.tvInfo);
		spSearch = (Spinner) rootView.findViewById(R.id.spSearch);
		btnSearch = (Button) rootView.findViewById(R.id.btnSearchTicket);
		btnClose = (Button) rootView.findViewById(R.id.btnCloseTicket);
		btnSearch.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		contentList = (ListView) rootView.findViewById(R.id.contentList);
		llSearch = (LinearLayout) rootView.findViewById(R.id.llSearch);
		rest.listener = this;
		// The search bar starts hidden, which matches the false starting value of bllSearch.
		llSearch.setVisibility(View.GONE);
		txtSearch = (EditText) rootView.findViewById(R.id.txtSearch);
		setHasOptionsMenu(true);
		
		contentList.setVisibility(View.VISIBLE);
		progressDialog = new ProgressDialog(getActivity());
		tvInfo.setVisibility(View.GONE);
		
		// "SCREEN_TICKET" is set to 0 while this list is shown and to 1 just before leaving for a
		// ticket or create-ticket screen; removing "CREATE_TICKET_KEBERSIHAN" clears the flag the
		// create-ticket menu item sets.
		AppMain.secPref.put("SCREEN_TICKET", 0);
		AppMain.secPref.remove("CREATE_TICKET_KEBERSIHAN");
		
		//search criteria spinner
		ArrayAdapter<CharSequence>adapter = ArrayAdapter.createFromResource(getActivity(),R.array.searchlist, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spSearch.setAdapter(adapter);
		//end search criteria spinner
		 getData();
		 
		 contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					try{
						AppMain.secPref.put("SCREEN_TICKET", 1);
						// The item comes from the adapter rather than dataList, so the tap
						// resolves against whatever list is currently shown, filtered or not.
						Ticket ticket = (Ticket) parent.getAdapter().getItem(position);
						AppMain.secPref.put("ticketDesc",ticket.ticketDesc);
						// A null result means the ticket's POI is not in the local store.
						MasterPoi mp = dao.getMasterDataPoi(ticket.poiId);
						// A surveyId of 0 means the ticket opens the survey list: a cached POI is
						// used directly, otherwise SearchLoaderTask fetches and stores it first;
						// with a survey id a missing POI only shows a toast.
						if(ticket.surveyId == 0){
							if(mp == null){
								// Passing "STRIM" makes SearchLoaderTask send only the agent id as
								// the query.
								new SearchLoaderTask(ticket.poiId,ticket.ticketId,ticket.answerType).execute("STRIM");
							}else{
								openSurveyListFragment(ticket.poiId,ticket.ticketId,mp,ticket.answerType);	
							}
						}else{
							if(mp == null){
								Toast.makeText(context, getString(R.string.error_ticket_poi_not_found), Toast.LENGTH_SHORT).show();
							}else{
								new SurveyLoaderTask(ticket.poiId, ticket.surveyId, ticket.ticketId, mp).execute();
							}
						}
					}catch(Exception e){
						Log.e(TAGNAME,e.getMessage(),e);
					}
				}
			 });
		 return rootView;
	}
	
	/**
	 * Runs only while the fragment is resumed: it closes the refresh dialog, reloads the list,
	 * then replaces the whole screen with a new TicketFragment, which reads the store again in its
	 * own onCreateView.
	 */
	BroadcastReceiver reload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try{
            	if(progressDialog!=null){
	            	progressDialog.dismiss();
	            }
            	getData();
            	((MainActivity) getActivity()).replaceContent(new TicketFragment());
        	}catch(Exception e){
    			Log.e(TAGNAME,e.getMessage(),e);
    		}
        }
    };
    
    @Override
    public void onResume() {
        // Registered here and unregistered in onPause so it only fires while the fragment is in
        // front; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
        ContextCompat.registerReceiver(getActivity(), reload, new IntentFilter("RELOAD_TICKET"), ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }
    
    @Override
    public void onPause() {
    	if(reload!=null){
    		getActivity().unregisterReceiver(reload);
    	}
        super.onPause();
    }
    
    /**
     * Loads every stored ticket, but only when the search text is empty; any search text leaves
     * the list as it is. An empty or null result hides the list and shows tvInfo instead.
     */
    private void getData() {
    	ArrayList<Ticket> tickets = null;
    	try {
    		String searchText = txtSearch.getText().toString();
    		
    		if(searchText != null && searchText.length() == 0)
    		{
	    		tickets = dao.getTicketList();
	    		
				if(tickets != null && tickets.size() != 0)
				{
					dataList = tickets;
					// A new adapter is built on each load instead of updating the existing one.
					listAdapter = new TicketAdapter(context, dataList);
				    contentList.setAdapter(listAdapter);
				    listAdapter.notifyDataSetChanged();
				}
				else
				{
					contentList.setVisibility(View.GONE);
					tvInfo.setVisibility(View.VISIBLE);
				}
	    	}
    		
    	} catch (Exception e) {
    		Log.e(TAGNAME,e.getMessage(),e);
		}
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_ticket, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Marks that a ticket is being created and opens the route search screen with the
		// "KEBERSIHAN" flag set.
		case R.id.menu_create_ticket:
			AppMain.secPref.put("SCREEN_TICKET", 1);
			AppMain.secPref.put("CREATE_TICKET_KEBERSIHAN", "KEBERSIHAN");
			((MainActivity) getActivity()).replaceContent(new SearchRouteFragment());
			return true;
		case R.id.menu_refresh_ticket:
			// Asks for a refresh by broadcast and then waits with progressDialog, which the reload
			// receiver closes when "RELOAD_TICKET" arrives.
			try {
				Intent intent = new Intent("REFRESH_TICKET");
				getActivity().sendBroadcast(intent);
				
				progressDialog.setMessage("Refresh Ticket. Please wait..");
				progressDialog.show();
		    	
			} catch (Exception e) {	
				Log.e(TAGNAME,e.getMessage(),e);
			}finally {
				// Closes any dialog left open by showProgress, whether or not the refresh step
				// threw.
				if (dialogProgress != null) { 
					dialogProgress.dismiss(); 
					dialogProgress = null; 
				} 
			}
			return true;
		case R.id.menu_search_ticket:
			if(!bllSearch)
			{
				llSearch.setVisibility(View.VISIBLE);
				bllSearch = true;
			}
			else
			{
				bllSearch = false;
				llSearch.setVisibility(View.GONE);
			}
			// The field is made focusable on every toggle, including when the bar is being hidden.
			txtSearch.setFocusable(true);
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stores the dialog in dialogProgress so the finally blocks in onOptionsItemSelected and
	 * onTaskCompleted can close it.
	 */
	private void showProgress(String message){
		dialogProgress = new ProgressDialog(getActivity());
		dialogProgress.setMessage(message);
		dialogProgress.show();
	}
	
	
	/**
	 * Expects a JSONObject with an "action" name and a "data" string holding a JSON array; it acts
	 * only when RestService.status is "SUCCESS" and data is not empty.
	 */
	@Override
	public void onTaskCompleted(Object response) {
		try{			
			JSONObject obj = (JSONObject)response;
			String action = obj.getString("action");
			String data = obj.getString("data");
			
			if(RestService.status.equalsIgnoreCase("SUCCESS")){
				if(data.length()==0) {} 
				else {
					final JSONArray jArray = new JSONArray(data);
						
					if(action.equalsIgnoreCase("ACTION_GET_TICKET"))
					{	
						// The stored tickets are cleared before inserting, so the store mirrors
						// the server list; if one entry fails to parse, the catch below stops the
						// loop and leaves only the entries added before it.
						dao.deleteAllTicket();
						for (int loop = 0; loop < jArray.length(); loop++) {
							//tiket
							Ticket ticket = new ObjectMapper().readValue(jArray.get(loop).toString(), Ticket.class);
							dao.addTicket(ticket);	
						}
						// After the store is rewritten, a "REFRESH_TICKET" broadcast is sent
						// through the saved context.
						Intent intent = new Intent("REFRESH_TICKET");
						context.sendBroadcast(intent);
					}
					else if(action.equalsIgnoreCase("ACTION_GET_TICKET_DETAIL")){
				    	// Each detail entry is logged and read into a TicketDetail with Jackson.
				    	for (int loop = 0; loop < jArray.length(); loop++) {
							//ticket_detail
							Log.e("ACTION_GET_TICKET_DETAIL",jArray.get(loop).toString());
							TicketDetail ticketDetail = new ObjectMapper().readValue(jArray.get(loop).toString(), TicketDetail.class);
						}
				    }
				}
			}
	    }catch(Exception e){
			Log.e(TAGNAME,e.getMessage(),e);
		}finally {
			// Runs on success and failure alike, so a dialog opened through showProgress is always
			// closed.
			if (dialogProgress != null) { 
				dialogProgress.dismiss(); 
				dialogProgress = null; 
			} 
		}
	}
	
	/**
	 * Builds the arguments SurveyListFragment reads: POI id, attribute1, plan flag "N", ticket
	 * flag "Y", ticket id and answer type, plus a nested bundle of POI fields. A null mp throws
	 * inside the try, so the error is only logged and the screen does not change.
	 */
	private void openSurveyListFragment(Long id, Long ticketId, MasterPoi mp, String answerType)
	{
		SurveyListFragment fragment = new SurveyListFragment();
		try{
			Bundle bundle = new Bundle();
			bundle.putLong("id.co.fenrelio.strim.POI_ID", id);
			bundle.putString("id.co.fenrelio.strim.POI_ATTRIBUTES1",mp.getAttribute1());
			bundle.putString("id.co.fenrelio.strim.POI_PLAN", "N");
			bundle.putString("id.co.fenrelio.strim.POI_TICKET", "Y");
			bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
			bundle.putString("id.co.fenrelio.strim.POI_TICKET_TYPE", answerType);
			
			Bundle bPoI = new Bundle();
			bPoI.putString("ADDRESS", mp.getAddress());
			bPoI.putString("ATTRIBUTE1", mp.getAttribute1());
			bPoI.putString("CITY", mp.getCity());
			bPoI.putLong("ID", mp.getId());
			bPoI.putString("NAME", mp.getName());
			bPoI.putString("PROVINCE", mp.getProvince());
			bPoI.putString("DISTRICY", mp.getSubDistrict());
			bPoI.putString("VILLAGE", mp.getVillage());
			bPoI.putLong("TICKET_ID", ticketId);
			
			// Coordinates are added only when the POI has a location, so without one the nested
			// bundle has no "LATITUDE" or "LONGITUDE" keys.
			if(mp.getLocation() != null){
				bPoI.putDouble("LATITUDE", mp.getLocation().getLatitude());
				bPoI.putDouble("LONGITUDE", mp.getLocation().getLongitude());
			}
			bundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", bPoI);
			fragment.setArguments(bundle);
			((MainActivity) getActivity()).replaceContent(fragment);
		}catch(Exception e){
			Log.e(TAGNAME,e.getMessage(),e);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		try {
		// The search button is matched by reference and the close button by view id.
		if (v == btnSearch)
		{
			String searchText = txtSearch.getText().toString();
			String fieldName = "ticketDesc";
			ArrayList<Ticket> tickets = null;
			
			// The spinner label picks the column: for example, "No.Ticket" searches ticketId. Any
			// label not listed keeps the default ticketDesc.
			if(spSearch.getSelectedItem().toString().trim().equalsIgnoreCase("Nama Problem atau SLA"))
				fieldName="ticketDesc";
			else if(spSearch.getSelectedItem().toString().trim().equalsIgnoreCase("No.Ticket"))
				fieldName="ticketId";
			else if(spSearch.getSelectedItem().toString().trim().equalsIgnoreCase("Nama POI"))
				fieldName="poiName";
			tickets = dao.getTicketListByKriteria(fieldName, searchText);
			
			if(tickets != null && tickets.size() != 0)
			{
				contentList.setVisibility(View.VISIBLE);
				tvInfo.setVisibility(View.GONE);
				dataList = tickets;
				listAdapter = new TicketAdapter(context, dataList);
			    contentList.setAdapter(listAdapter);
			    listAdapter.notifyDataSetChanged();
			}
			else
			{
				contentList.setVisibility(View.GONE);
				tvInfo.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.btnCloseTicket)
		{
			// Hides the bar and clears the text; the shown list is left unchanged.
			llSearch.setVisibility(View.GONE);
			txtSearch.setText("");
		}
		} catch (Exception e)
		{
			Log.e("ERROR", e.getMessage(),e);
		}
	}
	
	/**
	 * Fetches POIs from the server on a background thread, stores each one in the local store,
	 * then reads the ticket's POI back from the store on the UI thread and opens the survey list.
	 */
	private class SearchLoaderTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog progressDialog;
		private MasterPoi poi = null;
		private Long poiId;
		private Long ticketId;
		private String poiTicketType = null;
		
		public SearchLoaderTask(Long id, Long ticket, String poiTicketType) {
			super();
			this.poiId = id;
			this.ticketId = ticket;
			this.poiTicketType = poiTicketType;
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				// Falls back to 0 when no agent id has been saved.
				Long agentId = AppMain.secPref.getLong("AGENT_ID", 0l);
				String query = params[0]+"&agentId="+agentId;
				// With "STRIM" the name value is empty and only the agent id follows; any other
				// argument becomes the name followed by "&agentId=" and the id.
				String inJSON = WebEngine.readResponse(WebEngine.openHttpGetConnection("http://survey-api.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name="+(params[0].equals("STRIM")?"&agentId="+agentId:query), null, true).is);
				final JSONArray jArray = new JSONArray(inJSON);
				if(jArray.length()>0){
					Log.e("SEARCH RESULT",inJSON);
					for(int i=0;i<jArray.length();i++){
						JSONObject jObject = jArray.getJSONObject(i);
						Log.i("SEARCH RESULT "+i,jObject.toString());
						// The id, poi_name, subdistrict, district and attributes1 keys are
						// required; if one is missing, getString throws and the remaining entries
						// are skipped.
						MasterPoi poi = new MasterPoi(
								jObject.getLong("id"),
								jObject.getString("poi_name"),
								jObject.getString("subdistrict"),
								jObject.getString("district"),
								jObject.getString("attributes1"));
						// Village, street, province and the coordinate pair are optional, and a
						// location is set only when both latitude and longitude are present.
						if(jObject.has("village"))
							poi.setVillage(jObject.getString("village"));
						if(jObject.has("street"))
							poi.setAddress(jObject.getString("street"));
						if(jObject.has("province"))
							poi.setProvince(jObject.getString("province"));
						if(jObject.has("latitude") && jObject.has("longitude"))
							poi.setLocation(new Geoposition(jObject.getDouble("latitude"), jObject.getDouble("longitude")));
						
						dao.addMasterPoI(poi);
					}
				}
			}catch(Exception e){
				Log.e(TAGNAME,"Error",e);
			}
			// Always returns a non-null result, so onPostExecute still opens the list after a
			// network failure; if the POI was never stored, the lookup returns null and
			// openSurveyListFragment only logs the error.
			return "Data completed";
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if(this.progressDialog!=null)
					this.progressDialog.cancel();
				
				if(result != null)
				{
					poi = dao.getMasterDataPoi(poiId);
					openSurveyListFragment(poiId,ticketId,poi,poiTicketType);
				}
			} catch (Exception e) {
				Log.e(TAGNAME,e.getMessage(),e);
			}
		}
		@Override
		protected void onPreExecute() {
			progressDialog= new ProgressDialog(getActivity());
			progressDialog.setMessage("Sedang menggambil data POI");
			// Cancelling the dialog cancels the task, and AsyncTask then skips onPostExecute, so
			// no screen is opened.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
	}
	/**
	 * Checks that a survey can be opened for the ticket, fills the arguments with POI fields and
	 * option lists, and returns a ready SurveyFragment, or null with toastMessage explaining why.
	 */
	class SurveyLoaderTask extends AsyncTask<Long, String, Fragment> {
		private Long poiId = 0l;
		private Long surveyId = 0l;
		private Long ticketId = 0l;
		private ProgressDialog progressDialog;
		private MasterPoi masterPoi = null;
		public SurveyLoaderTask(Long id, Long sid,Long ticket, MasterPoi masterPoi) {
			super();
			this.poiId = id;
			this.surveyId = sid;
			this.ticketId = ticket;
			this.masterPoi = masterPoi;
		}
		@Override
		protected Fragment doInBackground(Long... args) {
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			// toastMessage is a fragment field that onPostExecute reads; resetting it here means a
			// stale message from an earlier run is not shown.
			toastMessage = null;
			try{	
				Survey survey = dao.getSurveyInfo(surveyId);
				// An unknown survey id returns null, which shows the generic loading error.
				if(survey == null) return null;
				
				// Config row 1 supplies the geofence radius and the enable flag; with no row, the
				// geofence check is skipped entirely.
				MasterConfig mConfig = dao.getMasterConfig(1);
				boolean geofenceConfigured = false;int radius = 250;
				if(mConfig != null) {
					radius = mConfig.getGeo_max();
					geofenceConfigured = true;
				}
				
				// Non-POI surveys require the user to be inside the POI's geofence when enabled
				if (poiId != -1) {
					if(!survey.getTableName().equals("poi")) {
						if(geofenceConfigured && mConfig.getEnable_geo() == 1){
							TrackingManager trackingManager = TrackingManager.getInstance(getActivity());
							TrackLog userLoc = trackingManager.getLastValidLocation(false);
							// A null POI, a missing coordinate, a coordinate equal to 360, or no
							// valid last user location all count as no location and stop the
							// opening.
							if (masterPoi == null || masterPoi.getLon() == null || masterPoi.getLat() == null || masterPoi.getLat() == 360 || masterPoi.getLon() == 360 || userLoc == null) {
								toastMessage = getString(R.string.error_no_user_location);
								return null;
							} else {
								if(geofenceConfigured){
									// A false result from FGeofence.validGeofence for the POI,
									// user position and configured radius blocks the survey with
									// the geofencing error.
									boolean check = FGeofence.validGeofence(masterPoi.getLat(), masterPoi.getLon(), userLoc.getLatitude(), userLoc.getLongitude(),radius);
									if (!check) {
										toastMessage = getString(R.string.error_geofencing_failed);
										return null;
									}
								}
							}
						}
					}
				}
				
				fragment = new SurveyFragment();
				if(masterPoi != null){
					// POI_ID is added only for a non-null POI, although the nested bundle below
					// reads masterPoi without a check.
					bundle.putLong("id.co.fenrelio.strim.POI_ID", poiId);
				}
				bundle.putLong("id.co.fenrelio.strim.SURVEY_ID", surveyId);
				bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
				bundle.putString("id.co.fenrelio.strim.POI_TICKET", "Y");
				
				Bundle bPoI = new Bundle();
				bPoI.putString("ATTRIBUTE1", masterPoi.getAttribute1());
				bPoI.putString("poi_type", masterPoi.getAttribute1());
				bPoI.putString("CITY", masterPoi.getCity());
				bPoI.putLong("ID", masterPoi.getId());
				bPoI.putString("NAME", masterPoi.getName());
				bPoI.putString("PROVINCE", masterPoi.getProvince());
				bPoI.putString("DISTRICY", masterPoi.getSubDistrict());
				bPoI.putString("VILLAGE", masterPoi.getVillage());
				bPoI.putLong("TICKET_ID", ticketId);
				bPoI.putString("PLAN_FLAG", "Y");
				bPoI.putString("ADDRESS", masterPoi.getAddress() == null ? "" : masterPoi.getAddress());
				// Falls back to the POI's own lat and lon getters when it has no location object.
				if(masterPoi.getLocation() == null){
					bPoI.putDouble("LATITUDE", masterPoi.getLat());
					bPoI.putDouble("LONGITUDE", masterPoi.getLon());
				}else{
					bPoI.putDouble("LATITUDE", masterPoi.getLocation().getLatitude());
					bPoI.putDouble("LONGITUDE", masterPoi.getLocation().getLongitude());
				}
				bundle.putBundle("id.co.fenrelio.strim.POI_BUNDLE", bPoI);
				ArrayList<SurveyFormItem> sfiArray= dao.getSurveyFormData(surveyId);
				if(sfiArray.size() > 0){
					Iterator<SurveyFormItem> iterator = sfiArray.iterator();
					while (iterator.hasNext()) {
						SurveyFormItem formItem = iterator.next();	
						int type = formItem.getType();
						// Types 2, 13 and 3 take option lists, stored under the item name plus
						// "-_-options". Without an option name, a type 13 item builds its options
						// from the POI's Wsid rows, using each wsid as both value and label; types
						// 2 and 3 get no list.
						if ((type == 2)||(type == 13)||(type == 3)) {
							if (formItem.getOptionName()== null) {
								if (type == 13) {
									ArrayList<Wsid> wsidList = dao.getMasterWsid(poiId);
									ArrayList<OptionItem> options = new ArrayList<OptionItem>();
									for (Wsid wsid : wsidList) {
										options.add(new OptionItem(wsid.getWsid(),wsid.getWsid(),wsid.getMap_poi_id()));
									}
									bundle.putParcelableArrayList(formItem.getName()+"-_-options", options);
								}
								continue;
							}
							
							try{
								Long agentId = AppMain.secPref.getLong("AGENT_ID", 0l);
								// One request per option list; any failure here returns null, so
								// the whole survey fails to open.
								String inJSON = WebEngine.readResponse(WebEngine.openHttpGetConnection("http://survey-api.example:8888/SolidSurveyRestServices/rest/option/list_new?name="+formItem.getOptionName()+"&agentId="+agentId, null, true).is);
								final JSONArray jArray = new JSONArray(inJSON);
								int iLength = jArray.length();
								if(iLength>0){
									ArrayList<OptionItem> options = new ArrayList<OptionItem>();
									Log.e(TAGNAME,"formItem.getSlaType() "+formItem.getSla_Type());
									for(int i=0;i<iLength;i++){
										JSONObject jObject = jArray.getJSONObject(i);
										
										// Without an SLA type each option gets id 0; otherwise its
										// id comes from the entry's "id" key.
										if(formItem.getSla_Type() == null)
											options.add(new OptionItem(jObject.getString("val"), jObject.getString("lbl"), 0l));
										else
	    								{
											formItem.setSla_Type(formItem.getSla_Type());
	    									options.add(new OptionItem(jObject.getString("val"), jObject.getString("lbl"),Long.valueOf(jObject.getLong("id"))));
	    								}
									}
									bundle.putParcelableArrayList(formItem.getName()+"-_-options", options);
								}
							}catch(Exception e){
								Log.e(TAGNAME,e.getMessage(),e);
								return null;
							}
						}
					}
				}
				// Surveys on the "poi" table also receive every POI detail key as a string at the
				// top level of the arguments, except "poi_image".
				if(survey.getTableName().equals("poi")){
					if (poiId != -1) {
						try{
							String inJSON = WebEngine.readResponse(WebEngine.openHttpGetConnection("http://survey-api.example:8888/SolidSurveyRestServices/rest/poi/detail?poi_id="+poiId, null, true).is);
							Log.e(TAGNAME,inJSON);
							JSONObject json = new JSONObject(inJSON);
							Iterator keys = json.keys(); 
							while( keys.hasNext() ){ 
								String key = keys.next().toString();
								if(key.equals("poi_image")) continue;
					            bundle.putString(key, json.get(key).toString());
					        }
						}catch(Exception e){
							Log.e(TAGNAME,e.getMessage(),e);
							return null;
						}
					}
				}
			}catch(Exception e){
				Log.e(TAGNAME,e.getMessage(),e);
			}
			if(fragment != null)
				fragment.setArguments(bundle);
			return fragment;
		}
		
		@Override
		protected void onPostExecute(Fragment result) {
			if(this.progressDialog!=null)
				this.progressDialog.cancel();
			// A null result shows the specific message when one was set, otherwise the generic
			// survey loading error.
			if(result==null){
				if(toastMessage!=null){
					Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, R.string.error_loading_survey, Toast.LENGTH_SHORT).show();
				}
			}else{
				((MainActivity) getActivity()).replaceContent(result);
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			progressDialog= new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.open_survey_label));
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
	}
}

/*
 * Lists the current agent's saved draft reports and reopens one in a survey form when it is
 * tapped, and can export the drafts as a zipped CSV backup and their pictures as a zip archive.
 * setContent reads drafts and draft pictures from PendingReportDB into the shared data and
 * dataPicture lists, which the list adapter, generateCsv and generateImage all read. A tap decodes
 * the draft's stored request into JSON and hands it to SurveyLoaderTask. The task rebuilds the
 * answer map and argument bundle in the background, checks the user's location against the POI,
 * and returns a SurveyDraftFragment that onPostExecute shows through MainActivity.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.valuequest.adapter.InprogressItemAdapter;
import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.util.FUtils;

import id.co.fenrelio.strim.data.apps.ActiveConfiguration;
import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.model.apps.UnsentReportImageItem;
import id.co.fenrelio.strim.model.apps.UnsentReportItem;
import id.co.fenrelio.strim.model.apps.Wsid;
import id.co.fenrelio.strim.net.apps.WebEngine;
import com.app.strim.fenrelio.util.FGeofence;
import id.co.fenrelio.strim.util.apps.TrackingManager;
import id.co.fenrelio.strim.util.apps.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DraftFragment extends BaseFragment implements AdapterView.OnItemClickListener, SystemParam
{
  private final String TAGNAME = "DraftFragment";
  private ListView contentList;
  private InprogressItemAdapter listAdapter;
  private String agentName;
  private SharedPreferences prefs;
  /**
   * Rows shown in the list, reloaded by every setContent call; generateCsv writes exactly these
   * rows to the backup.
   */
  private ArrayList<UnsentReportItem> data = null;
  /**
   * Picture records for the same agent's drafts, loaded together with data so the image archive
   * matches the list.
   */
  private ArrayList<UnsentReportImageItem> dataPicture = null;
  /**
   * Dialog id that createDialog recognises; any other id gives a dialog with no title, message or
   * buttons.
   */
  private final int DIALOG_GENERATE_CSV = 2001;
  private ZipUtil zipUtil;
  private Activity activity;
  private MainActivity main;
  private String toastMessage;
  private PendingReportDB db;
  
  /**
   * Set to "Y" when the tapped draft's request contains save_ticket, else "N", and passed on to
   * the loader task.
   */
  private String poiTicket = "N";
  private Context context 	 = null;
  
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.inprogress_fragment, container, false);
    db = PendingReportDB.getInstance(this.getActivity());
    // Taken from the container, so this needs a non-null container; it is later used for the
    // toasts in generateCsv and generateImage.
    context = container.getContext();
    
    this.main = ((MainActivity)this.getActivity());
    this.activity = this.getActivity();
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.main);
    // Drafts are filtered by this name, so an empty stored name looks up drafts saved under an
    // empty agent name.
    this.agentName = this.prefs.getString("id.co.fenrelio.strim.PREFS_AGENT_NAME", "");
    ((TextView)view.findViewById(R.id.textTitle)).setText(R.string.title_draft);
    this.data = new ArrayList();
    this.contentList = ((ListView)view.findViewById(R.id.listview));
    this.contentList.setOnItemClickListener(this);
    // Runs once here and again in onResume, so drafts edited or sent elsewhere disappear when the
    // user returns.
    setContent();    
    this.setHasOptionsMenu(true);
    
    return view;
  }
  
  @Override public void onResume()
  {
    super.onResume();
    this.main.setDrawerSelected(this);
    this.setContent();
  }
  
  /**
   * Reloads drafts and pictures for agentName, binds a new adapter when there are rows and hides
   * the list when there are none, then refreshes the navigation drawer.
   */
  private void setContent()
  {
    this.data = db.getDraftReports(agentName);
    dataPicture = db.getDraftPictures(agentName);
    if (this.data == null || this.data.size() == 0)
    {
      this.contentList.setVisibility(View.GONE);
    }
    else
    {
      this.listAdapter = new InprogressItemAdapter(this.getActivity(),
          R.layout.inprogress_item, this.data);
      this.contentList.setVisibility(View.VISIBLE);
    }
    // The adapter is set in both branches; when there are no rows the list is hidden, so nothing
    // is shown.
    this.contentList.setAdapter(this.listAdapter);
    this.contentList.setOnItemClickListener(this);
    this.main.loadNavDrawerItems();
  }
  
  /**
   * Reads the tapped row's stored request, which is a form-style string whose value after the
   * first '=' is a URL-encoded JSON object, and starts loading that draft.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    try
    {
      UnsentReportItem report = this.listAdapter.getItem(position);
      String r = report.getRequest();
      
      poiTicket = "N";
      if (r.contains("save_ticket")) 
    	  poiTicket = "Y";
      
      // Only the first '=' splits the string, so later '=' signs stay in the payload; for example
      // "data=%7B%22a%22%3A1%7D" becomes "%7B%22a%22%3A1%7D".
      String request = r.substring(r.indexOf("=") + 1, r.length());
      // Decoding the example above gives {"a":1}, which the next line parses; a non-JSON payload
      // throws and is only logged, so nothing opens.
      request = URLDecoder.decode(request);
      JSONObject jsonObject = new JSONObject(request);
      // The report id is passed both to the constructor and as the execute argument;
      // doInBackground reads only the constructor copy.
      new SurveyLoaderTask(jsonObject, 
    		  report.getId(), poiTicket).execute(new Long[] { Long.valueOf(this.listAdapter
          .getItem(position).getId()) });
    }
    catch (Exception e)
    {
      Log.e("DraftFragment", e.getMessage(), e);
    }
  }
  
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case R.id.action_refresh: 
      this.main.loadNavDrawerItems();
      this.main.refreshContent(this);
      return true;
    default: 
      return super.onOptionsItemSelected(item);
    }   
  }

  /**
   * Builds one CSV line per draft (id, name, request, survey, formatted time) and writes it with
   * writeBackup; flag must be true for anything to be written.
   */
  private void generateCsv(File folder, boolean flag)
  {
	 // Part of the backup file name; a missing preference gives 0.
	 long agentId = prefs.getLong("id.co.fenrelio.strim.PREFS_AGENT_ID", 0);
    try
    {      
      StringBuffer sb = new StringBuffer();
      // An empty list or a false flag falls to the else branch and shows the folder-not-found
      // toast.
      if ((this.data != null) && (this.data.size() > 0) && (flag))
      {
        for (UnsentReportItem item : this.data)
        {
          // getTime must not return null, or the unboxing throws and the whole export is only
          // logged.
          Date date = new Date(item.getTime().longValue());
          String t = yyyyMMddHHmmss.format(date);
          // Fields are joined with commas without quoting, so a comma inside a request or name
          // adds an extra column.
          sb.append(item.getId() + ",");
          sb.append(item.getName() + ",");
          sb.append(item.getRequest() + ",");
          sb.append(item.getSurvey() + ",");
          sb.append(t.concat("\n"));
        }       
        
        // the drafts leave the list only once their backup is written
        if (writeBackup(folder.getAbsolutePath(), sb, agentId))
          for (UnsentReportItem item : this.data)
            db.updateUnsentReport(item.getId());
        setContent();
      }
      else
      {
        Toast.makeText(context, "Folder "+ folder.getAbsolutePath()+ " not found", Toast.LENGTH_LONG).show();
      }
    }
    catch (Exception e)
    {
      Log.e("DraftFragment", e.getMessage(), e);
    }
  }
  
  /**
   * Zips every draft picture that still exists on disk into one archive in folder, named from the
   * current date and time; missing files are skipped.
   */
  private void generateImage(File folder, boolean flag){
	  
	  ZipOutputStream out = null;	  
	  try {
		  if ((this.dataPicture != null) && (this.dataPicture.size() > 0) && (flag)) {
			  // The archive is named "PICT_" plus the date part, "_" and the time part; two runs
			  // within the same time value write to the same name.
			  out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(folder+"/PICT_"+ yyyyMMdd.format(new Date())+"_"+ shortime.format(new Date())+".zip")));
			  for (UnsentReportImageItem item : this.dataPicture) { 
				  File f = new File(item.getFileLocation());
				  Log.e("DraftFragment", item.getFileLocation() +" "+ item.getName());
				  if(f.exists()){					  
					  ZipUtil.zipImage(folder.getAbsolutePath(), item.getFileLocation(), out);
					  // Pauses one second after each added picture, so an export of n pictures
					  // takes at least n seconds on the calling thread.
					  Thread.sleep(1000);
				  }				  
			  }			  
			  Toast.makeText(context, "Sukses generate", Toast.LENGTH_LONG).show();			  
		  } 		  
	  }
	  catch (Exception e) {
      Log.e("DraftFragment", e.getMessage(), e);
     }finally {		
			// The stream is flushed and closed even when zipping throws, so entries written before
			// a failure stay in the archive.
			try {
				if (out!=null) {
					out.flush();
					out.close();			
				}
			} catch (IOException e) {
				Log.e("DraftFragment", e.getMessage(), e);
			}			
		}
	 }
  
  
  
  /**
   * Writes the CSV text to a dated file named after agentId in folderLocation and zips it; returns
   * true only when both steps finish without throwing, so the caller clears drafts only then.
   */
  private boolean writeBackup(String folderLocation, StringBuffer sb, long agentId)
  {
    // For agentId 42 the name is the date part, "_", the time part and "_42.csv", and the archive
    // is that name plus ".zip".
    String fileName = yyyyMMdd.format(new Date())+"_"+ shortime.format(new Date()) + "_" + agentId + ".csv";
    FileWriter fileWriter = null;
    try
    {
      // A missing folder skips the write and falls through to return false.
      if(new File(folderLocation).exists()){        
        File actualFile = new File(folderLocation + "/" +fileName);
        fileWriter = new FileWriter(actualFile);  
        fileWriter.append(sb.toString());
        fileWriter.flush();
        fileWriter.close();
        // already closed, nothing left for the finally block to close
        fileWriter = null;

        // Zips the CSV into a file with the same name plus ".zip" in the same folder; a thrown
        // exception here also makes the method return false.
        ZipUtil.zip(folderLocation, fileName, fileName+".zip");
        return true;
      }
    }
    catch (Exception e)
    {
      Log.e("writeBackup", e.getMessage(), e);
    }
    finally
    {
      try
      {
        if (fileWriter != null) {
          fileWriter.flush();
          fileWriter.close();
        }
        // This path joins folder and name without a separator, so it points at a file next to the
        // folder rather than inside it.
        File fl = new File(folderLocation + fileName);
        if (fl.exists()) {
          fl.delete();
        }
      }
      catch (IOException e)
      {
        Log.e("DraftFragment", e.getMessage(), e);
      }
    }
    return false;
  }
  
  /**
   * Builds and shows a non-cancellable confirmation dialog; for DIALOG_GENERATE_CSV the yes button
   * exports the drafts to the app folder and no simply closes it.
   */
  protected void createDialog(int id)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    builder.setCancelable(false);
    switch (id)
    {
    case DIALOG_GENERATE_CSV: 
      builder.setTitle(R.string.app_name);
      builder.setMessage(R.string.confirm_choose);
      builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
         try
          {
        	  // Runs on the UI thread, so the file writes and the list refresh inside generateCsv
        	  // block the UI until done.
        	  generateCsv(FUtils.folder(context), true);
          }
          catch (Exception e)
          {
            Log.e("DraftFragment", e.getMessage(), e);
          }
        }
      });
      
	  builder.setNegativeButton(R.string.no_label, null);
    }
    
    builder.create();
    builder.show();
  }
  
  /**
   * Background loader that turns one draft's JSON into a ready SurveyDraftFragment, or null with
   * an optional message in the outer toastMessage.
   */
  class SurveyLoaderTask
  extends AsyncTask<Long, String, Fragment>
{
  private JSONObject jsonObject;
  private ProgressDialog progressDialog;
  private Long reportId;
  private String poiTicket;

  SurveyLoaderTask(JSONObject jsObject, Long reportId, String poi_ticket)
  {
    this.jsonObject = jsObject;
    this.reportId   = reportId;
    this.poiTicket  = poi_ticket;
    Log.e("DraftFragment", "jsonObject => "+jsonObject);
  }
  
  /**
   * Returns null on any parse, lookup, location or network failure; success needs the survey to
   * exist locally and every required option list to load.
   */
  protected Fragment doInBackground(Long... params)
  {
	  StorageDB storageDB = null;
	  Fragment draftFragment = null;
	  Bundle bundle 	  = new Bundle();
	  Map<String, Object> mapData = null;
	  // Cleared first so a message from an earlier failed load is not shown for this one.
	  toastMessage 		  = null;
	  
	  try{
		  mapData = new HashMap<String, Object>();
		  // The attribute value is itself a JSON string, so it is parsed a second time into its
		  // own object.
		  String attributeStr = jsonObject.getString("attribute");
		  JSONObject jsonAttribute = new JSONObject(attributeStr);
		  Log.e("DraftFragment", "jsonAttribute => "+jsonAttribute.toString());
		  
		  String tableName = jsonObject.getString("tableName");
		  Long ticketId    = jsonObject.getLong("ticketId");
		  Long surveyId    = jsonObject.getLong("surveyId");
		  
		  Long agentId  = jsonAttribute.getLong("agent_id");
		  Long poiId    = jsonAttribute.getLong("poi_id");
		  String visitNotes  = jsonAttribute.getString("visit_notes");
		  String visitFlag  = jsonAttribute.getString("visit_flag");
		  String surveyFlag  = jsonAttribute.getString("survey_flag");
		  String planFlag  = jsonAttribute.getString("plan_flag");
		  
		  mapData.put("tableName", tableName);
		  mapData.put("ticketId", ticketId);
		  mapData.put("agent_id", agentId);
		  mapData.put("visit_notes", visitNotes);
		  mapData.put("visit_flag", visitFlag);
		  mapData.put("survey_flag", surveyFlag);
		  mapData.put("plan_flag", planFlag);
		  mapData.put("reportId", reportId);
		  
		  int count  = jsonAttribute.length();
		  Iterator<String> keys = jsonAttribute.keys();
		  
		  // Only keys starting with "ans" are copied, as strings, into the answer map; other
		  // attributes are read only through the named lookups above.
		  while( keys.hasNext() ){
			  String key = keys.next();
			  String fieldName = key.substring(2, key.length());
			  if (key.startsWith("ans")) {
				  String value = jsonAttribute.getString(key);
				  mapData.put(key, value);
			  }
		  }
		  Log.e("DraftFragment", "mapData => "+mapData.toString());
		  
		  storageDB = StorageDB.getInstance(activity);
		  Survey survey = storageDB.getSurveyInfo(surveyId.longValue());
		  MasterPoi poi = storageDB.getMasterDataPoi(poiId);
		  
		  // A survey missing from local storage ends the load and onPostExecute shows the generic
		  // loading error.
		  if (survey == null) return null;
		  
		  ActiveConfiguration conf 	   = ActiveConfiguration.getInstance();			  
		  boolean enableGeofencing 	   = AppMain.secPref.getBoolean("enableGeoFancing", true);
		  TrackLog currentUserLocation;
		  
		  // Location checks run only for drafts with a real POI (poiId not -1) whose survey table
		  // is not "poi" and when the active configuration enables geofencing.
		  if (!(poiId == -1L || survey.getTableName().equals("poi") || !conf.isEnableGeofencing())){
			  currentUserLocation = TrackingManager.getInstance(activity).getLastValidLocation(false);              
    
			  // A coordinate of exactly 360.0 is treated like a missing one, so such a POI fails
			  // here with the no-location message.
			  if ((poi == null) || (poi.getLon() == null) || (poi.getLat() == null) || 
					  (poi.getLat().doubleValue() == 360.0D) || (poi.getLon().doubleValue() == 360.0D)){
				  toastMessage = getString(R.string.error_no_user_location);
				  return null;
			  }
			  if (currentUserLocation == null){
				  toastMessage = getString(R.string.error_no_user_location);
				  return null;
			  }
			  // This second switch, from secPref and defaulting to true, only controls the
			  // distance check; the POI and user location must exist even when it is off.
			  if (enableGeofencing)
			  {
				  // Passes when the last valid user position is within the configured range of the
				  // POI coordinates; otherwise the load stops with the geofencing message.
				  boolean stat = FGeofence.validGeofence(poi.getLat(), poi.getLon(), currentUserLocation.getLatitude(), currentUserLocation.getLongitude(), conf.getGeofencingValidRange());
				  if (!stat)
				  {
					  toastMessage = getString(R.string.error_geofencing_failed);
					  return null;
				  }
			  }  
		  }
		  
		  // The fragment gets the answer map directly and again through the bundle set as its
		  // arguments before returning.
		  draftFragment = new SurveyDraftFragment(mapData);
		  if (poiId.longValue() != -1L) {
			  bundle.putLong("id.co.fenrelio.strim.POI_ID", poiId);
		  }
		  bundle.putLong("id.co.fenrelio.strim.SURVEY_ID", surveyId);
		  bundle.putLong("id.co.fenrelio.strim.TICKET_ID", ticketId);
		  bundle.putString("id.co.fenrelio.strim.POI_TICKET", poiTicket);
		  // kept with the arguments, so that a fragment Android recreates reads the draft again
		  bundle.putSerializable("id.co.fenrelio.strim.DRAFT_DATA", (HashMap<String, Object>) mapData);
		  
		  Bundle poiBundle = new Bundle();			  
		  // POI details come from the local master record when there is one, or from the POI list
		  // when only the id is known; with neither, poiBundle stays empty.
		  if(poi!=null){
			  poiBundle.putString("ADDRESS", poi.getAddress());
			  poiBundle.putString("ATTRIBUTE1", poi.getAttribute1());
			  poiBundle.putString("poi_type", poi.getAttribute1());
			  poiBundle.putString("CITY", poi.getCity());
			  poiBundle.putLong("ID", poi.getId());
			  poiBundle.putString("NAME", poi.getName());
			  poiBundle.putString("PROVINCE", poi.getProvince());
			  poiBundle.putLong("ROUTE_ID", 0);
			  poiBundle.putString("DISTRICY", poi.getSubDistrict());
			  poiBundle.putString("VILLAGE", poi.getVillage());
			  poiBundle.putBoolean("VISITED", false);
			  poiBundle.putLong("TICKET_ID", ticketId);
			  poiBundle.putString("PLAN_FLAG", planFlag);
			  if(poi.getLocation() !=null){
				  poiBundle.putDouble("LATITUDE",  poi.getLocation().getLatitude());
				  poiBundle.putDouble("LONGITUDE",  poi.getLocation().getLongitude());
			  }else{
				  poiBundle.putDouble("LATITUDE",  poi.getLat());
				  poiBundle.putDouble("LONGITUDE",  poi.getLon());				  
			  }
		  }else if(poiId.longValue() != -1L){
			  PoIItem poiItem = storageDB.getPoiByPoiId(poiId);
			  poiBundle.putString("ADDRESS", poiItem.getAddress());
			  poiBundle.putString("ATTRIBUTE1", poiItem.getAttribute1());
			  poiBundle.putString("poi_type", poiItem.getAttribute1());
			  poiBundle.putString("CITY", poiItem.getCity());
			  poiBundle.putLong("ID", poiItem.getId());
			  poiBundle.putString("NAME", poiItem.getName());
			  poiBundle.putString("PROVINCE", poiItem.getProvince());
			  poiBundle.putLong("ROUTE_ID", poiItem.getRouteId());
			  poiBundle.putString("DISTRICY", poiItem.getSubDistrict());
			  poiBundle.putString("VILLAGE", poiItem.getVillage());
			  poiBundle.putBoolean("VISITED", poiItem.isVisited());
			  poiBundle.putLong("TICKET_ID", ticketId);
			  poiBundle.putString("PLAN_FLAG", planFlag);
			  if(poiItem.getLocation() !=null){
				  poiBundle.putDouble("LATITUDE",  poiItem.getLocation().getLatitude());
				  poiBundle.putDouble("LONGITUDE",  poiItem.getLocation().getLongitude());
			  }else{
				  poiBundle.putDouble("LATITUDE",  poiItem.getLat());
				  poiBundle.putDouble("LONGITUDE",  poiItem.getLon());				  
			  }
		  }
		  
		  bundle.putBundle( "id.co.fenrelio.strim.POI_BUNDLE",poiBundle);
		  
		  // Each list-type field gets its choices stored in the bundle under its name plus
		  // "-_-options".
		  ArrayList<SurveyFormItem> items = storageDB.getSurveyFormData(surveyId);
		  
		  if (items.size() > 0){
			  ArrayList<OptionItem> optionItems = null;
			  
			  for (SurveyFormItem sfi : items){
				  int type = sfi.getType();
				  // Types 2, 3 and 13 carry option lists; other types need nothing more.
				  if (type == 2 || type == 13 || type == 3){
					  // Without an option name only type 13 gets options, built from the POI's
					  // WSID records; types 2 and 3 get no list.
					  if (sfi.getOptionName() == null){
						  if (type == 13){
							  ArrayList<Wsid> wsidList = storageDB.getMasterWsid(poiId);
							  
							  optionItems = new ArrayList<OptionItem>();
							  for (Wsid wsid : wsidList)
								  optionItems.add(new OptionItem(wsid.getWsid(), wsid.getWsid(), wsid.getMap_poi_id()));
							  
							  bundle.putParcelableArrayList(sfi.getName() + "-_-options", optionItems);
						  }
						  continue;
					  }
					  // Named options are fetched from the server for this agent; any failure
					  // aborts the whole load instead of opening the form without choices.
					  try{
						  Long optionAgentId = AppMain.secPref.getLong("AGENT_ID", 0);
						  String url = "http://mobile.surveyhost.example:8888" + "/SolidSurveyRestServices/rest/option/list_new" + 
								  "?name=" + sfi.getOptionName() + "&agentId="+ optionAgentId;
						  String response       = WebEngine.readResponse(WebEngine.openHttpGetConnection(url, null, true).is);
						  JSONArray jsonArray = new JSONArray(response);
						  int size = jsonArray.length();
						  if (size > 0){
							  optionItems = new ArrayList<OptionItem>();
							  for (int i = 0; i < size; i++){
								  JSONObject item = jsonArray.getJSONObject(i);
								  Log.e("DraftFragment", "OPTION_VALUE : "+item.getString("val") +" OPTION_LABEL : "+item.getString("lbl"));
								  // The option id is read from the response only when the field
								  // has an SLA type; otherwise 0 is stored.
								  if (sfi.getSla_Type() == null) optionItems.add(new OptionItem(item.getString("val"), item.getString("lbl"), 0L));	
								  else optionItems.add(new OptionItem(item.getString("val"), item.getString("lbl"), item.getLong("id")));			  
							  }
						  }
						  bundle.putParcelableArrayList(sfi.getName() + "-_-options", optionItems);
					  }catch(Exception e){
						  Log.e("DraftFragment", e.getMessage(), e);
						  return null;
					  }
				  }
			  }
		  }
		  
		  // For surveys stored in the poi table, the server's POI detail fields are copied as
		  // strings into the top-level bundle, except poi_image.
		  if (survey.getTableName().equals("poi") && (poiId.longValue() != -1L)){
			  try{
				  String url = "http://mobile.surveyhost.example:8888" + "/SolidSurveyRestServices/rest/poi/detail" + 
						  "?poi_id=" + poiId;
				  String response = WebEngine.readResponse(WebEngine.openHttpGetConnection(url, null, true).is);
				  
				  Log.e("DraftFragment", response);
				  
				  JSONObject jsonObjectPoi = new JSONObject(response);
				  Iterator<String> keysPoi = jsonObjectPoi.keys();
				  while (keysPoi.hasNext()){
					  String key = keysPoi.next();
					  if (key.equals("poi_image"))
						  continue;
					  
					  bundle.putString(key, jsonObjectPoi.get(key).toString());
					  Log.e("DraftFragment", key+" => "+jsonObjectPoi.get(key).toString()+" masuk");
				  }
			  }catch(Exception e){
				  Log.e("DraftFragment", e.getMessage(), e);
				  return null;
			  }
		  }
	  }catch(Exception e){
	      Log.e("SurveyListFragment", e.getMessage(), e);
	      return null;
	  }
	  // Arguments are attached only on success, and the fragment is built only after every check
	  // passes, so a non-null result always carries them.
	  if (draftFragment != null) draftFragment.setArguments(bundle);
	  return draftFragment;       
   }
	 
  
  /**
   * Closes the progress dialog, then shows the prepared fragment through MainActivity or a toast
   * explaining why it could not be opened.
   */
  protected void onPostExecute(Fragment fragment)
  {
    if (this.progressDialog != null) {
      this.progressDialog.cancel();
    }
    // A null result with toastMessage set comes from the location or geofencing checks; any other
    // failure gets the generic loading error.
    if (fragment == null)
    {
      if (toastMessage != null)
      {
        Toast.makeText(activity, toastMessage, 
            Toast.LENGTH_SHORT).show();
      }
      else
      {
        Toast.makeText(activity, R.string.error_loading_survey, 
            Toast.LENGTH_SHORT).show();
      }
    }
    else {
      ((MainActivity)getActivity()).replaceContent(fragment);
    }
    super.onPostExecute(fragment);
  }
  
  /**
   * Shows a progress dialog while loading; cancelling it cancels the task, and onPostExecute then
   * does not run.
   */
  protected void onPreExecute()
  {
    this.progressDialog = new ProgressDialog(activity);
    this.progressDialog.setMessage(DraftFragment.this.getString(R.string.open_survey_label));
    this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        SurveyLoaderTask.this.cancel(true);
      }
      
    });
    this.progressDialog.show();
    super.onPreExecute();
  }
}  
}

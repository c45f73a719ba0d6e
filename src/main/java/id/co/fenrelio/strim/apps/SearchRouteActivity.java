/*
 * Lets the agent search points of interest by name on a remote service and pick one to survey.
 * searchData starts a SearchLoaderTask with the text box contents. Its background step sends an
 * HTTP GET, parses the JSON array into PoIItem objects, and onPostExecute binds them to the list
 * or shows a message. Tapping a row asks for confirmation. Yes opens SurveyListActivity with the
 * PoI's fields in a bundle and closes this screen, while no deletes that PoI id from StorageDB.
 * listAdapter is written by the task and read by onItemClick, so taps resolve against the latest
 * result.
 */
package id.co.fenrelio.strim.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.PoIArrayAdapter;
import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.net.apps.WebEngine;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRouteActivity extends Activity implements AdapterView.OnItemClickListener {
	

	private int selectedPosition;
	ListView contentList;
	TextView emptyListLabel;
    TextView textSearch;
	private PoIArrayAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtemplate_list);
		ActiveAgent agent = ActiveAgent.getActiveAgent();
		
		contentList = (ListView) findViewById(R.id.contentListLayout);
		emptyListLabel = (TextView) findViewById(R.id.textEmptyList);
		emptyListLabel.setText(R.string.empty_route_label);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(R.string.title_route);
		textSearch = (TextView) findViewById(R.id.txtSearch);

		TextView textSubtitle = (TextView) findViewById(R.id.textSubtitle);
		textSubtitle.setVisibility(TextView.VISIBLE);
		textSubtitle.setText(String.format(getString(R.string.login_as_label),
				agent.getName()));
		
		ImageView homeButton = (ImageView) findViewById(R.id.imgButtonHome);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	

	public void searchData(View v) {
    	
    	// A new task is built per search because an AsyncTask runs only once; besides the list
    	// view passed in, the task also reads emptyListLabel and writes listAdapter on the
    	// activity.
    	SearchLoaderTask task = new SearchLoaderTask(contentList); 
        task.execute(new String[]{textSearch.getText().toString()});

    	
    	
    }
	
	private class SearchLoaderTask extends AsyncTask<String, Integer, ArrayList<PoIItem>> {
		ListView contentList;
		private ProgressDialog progressDialog;
		public SearchLoaderTask(ListView contentList) {
			super();
			this.contentList = contentList;
		}
		@Override
		protected ArrayList<PoIItem> doInBackground(String... params) {
			// Stays null when the server returns an empty array, so onPostExecute shows
			// route_not_found for no matches as well as for errors.
			ArrayList<PoIItem> pois = null;
			try {
				// The search text is URL-encoded as UTF-8 so it stays a single query value; for
				// example, "Toko A&B" becomes Toko+A%26B.
				String url = "http://api.route-search.example:8888/SolidSurveyRestServices/rest/poi/searchbyname?name="
						+ URLEncoder.encode(params[0], "UTF-8");
				
				// The opened connection exposes its stream through the is field; readResponse
				// turns it into a string, which must parse as a JSON array or the next line
				// throws.
				String response = WebEngine.readResponse(WebEngine.openHttpGetConnection(url, null, true).is);
				JSONArray jsonArr = new JSONArray(response);
				
				if(jsonArr.length()>0){
					pois = new ArrayList<PoIItem>();
					Log.i("SEARCH RESULT", response);
					for(int i = 0; i<jsonArr.length(); i++){
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						Log.i("SEARCH RESULT "+i, jsonObj.toString());
						// id, route_id, poi_name, subdistrict, district and attributes1 are
						// required: a missing one throws JSONException, and the catch below
						// discards the whole result, not just that entry.
						PoIItem poiItem = new PoIItem(jsonObj.getLong("id"), jsonObj.getLong("route_id"), jsonObj.getString("poi_name"),jsonObj.getString("subdistrict"),jsonObj.getString("district"),jsonObj.getString("attributes1"));
						// Optional fields are set only when the key is present.
						if(jsonObj.has("village"))
							poiItem.setVillage(jsonObj.getString("village"));
						if(jsonObj.has("street"))
							poiItem.setAddress(jsonObj.getString("street"));
						if(jsonObj.has("province"))
							poiItem.setProvince(jsonObj.getString("province"));
						// A location is set only when both coordinates are present.
						if(jsonObj.has("latitude") && jsonObj.has("longitude") )
							poiItem.setLocation(new Geoposition(jsonObj.getDouble("latitude"), jsonObj.getDouble("longitude")));
						// visited is an integer flag; only 1 counts as visited, so 0 or 2 both map
						// to false.
						if(jsonObj.has("visited"))
							poiItem.setVisited(jsonObj.getInt("visited")==1);
						pois.add(poiItem);
					}
				}
			} catch (Exception e) {
				// Any failure, whether network, encoding or JSON, is logged and returns null.
				Log.e("SEARCH ROUTE", "Error",e);
				return null;
			}
			return pois;
		}
		
		@Override
		protected void onPostExecute(ArrayList<PoIItem> result) {
			if (progressDialog != null)
				progressDialog.cancel();
			if (result == null) {
				Toast.makeText(SearchRouteActivity.this,
						R.string.route_not_found,Toast.LENGTH_SHORT).show(); 
			}else {
				if(result.size()==0){
					emptyListLabel.setVisibility(android.view.View.VISIBLE);
		    		contentList.setVisibility(android.view.View.GONE);
					
				}else{
					Toast.makeText(SearchRouteActivity.this, "Jumlah Data :"+result.size() , Toast.LENGTH_SHORT).show();
					emptyListLabel.setVisibility(android.view.View.GONE);
		    		contentList.setVisibility(android.view.View.VISIBLE);
		    		
					// The adapter is rebuilt for each search, and onItemClick reads its rows from
					// this one.
					listAdapter = new PoIArrayAdapter(
	    					SearchRouteActivity.this, result);
	    			
	    			contentList.setAdapter(listAdapter);
	    			contentList.setSelector(R.drawable.list_selector);
	    			contentList.setOnItemClickListener(SearchRouteActivity.this);
					
				}
			}
		}
		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(SearchRouteActivity.this);

			progressDialog.setMessage(getString(R.string.searching_route_label));

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog){
					// Cancelling the dialog requests cancellation with interruption, so
					// onPostExecute is skipped and the list keeps its previous contents.
					SearchLoaderTask.this.cancel(true);
				}
			});

			progressDialog.show();
			super.onPreExecute();
		}
	} 
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		selectedPosition = position;
		// poi and db are final so the dialog listeners below can capture them.
		final PoIItem poi = listAdapter.getItem(position);
		
		final StorageDB db = StorageDB.getInstance(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		 
		builder.setTitle(R.string.app_name);
		
		builder.setMessage(getString(R.string.confirm_choose_route,poi.getName()));
		builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SearchRouteActivity.this, SurveyListActivity.class);
				intent.putExtra("id.co.fenrelio.strim.POI_ID", poi.getId());
				intent.putExtra("id.co.fenrelio.strim.POI_ATTRIBUTES1", poi.getAttribute1());
				
				// The bundle carries the PoI's fields under fixed keys alongside the POI_ID and
				// POI_ATTRIBUTES1 extras; DISTRICY holds the subdistrict value.
				Bundle extras = new Bundle();
				extras.putString("ADDRESS", poi.getAddress());
				extras.putString("ATTRIBUTE1", poi.getAttribute1());
				extras.putString("CITY", poi.getCity());
				extras.putLong("ID", poi.getId());
				extras.putString("NAME", poi.getName());
				extras.putString("PROVINCE", poi.getProvince());
				extras.putLong("ROUTE_ID", poi.getRouteId());
				extras.putString("DISTRICY", poi.getSubDistrict());
				extras.putString("VILLAGE", poi.getVillage());
				extras.putBoolean("VISITED", poi.isVisited());

				// Coordinates are added only when a location was parsed, so a receiver may find
				// LATITUDE and LONGITUDE absent.
				if(poi.getLocation()!=null){
					extras.putDouble("LATITUDE", poi.getLocation().getLatitude());
					extras.putDouble("LONGITUDE", poi.getLocation().getLongitude());
				}
				intent.putExtra("id.co.fenrelio.strim.POI_BUNDLE", extras);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				dialog.dismiss();
				finish();
			}
		});
		// Declining removes the PoI from local storage.
		builder.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes only from local storage by id; the row stays in the list on screen.
				db.deletePoI(poi.getId());
				dialog.dismiss();
			}
		});  
		// No dialog is shown once the activity is finishing, since showing one on a finishing
		// activity can fail with a window token error.
		if (isFinishing()) return;  
		builder.show();
		}

	

	// Back navigation is disabled on this screen.
	@Override
	public void onBackPressed() {
		
	}
	
}

/*
 * Shows the agent's stored points of interest as a list and lets the agent open one to survey.
 * onCreate reads the PoIs from StorageDB once, shows either the empty label or the list, and wires
 * the reload and home buttons. Reload runs RefreshRouteTask, which calls
 * SubmitDataThread.loadRoute in the background, then rereads the database and rebinds a new
 * adapter. Tapping a row passes that PoI's id, attribute and ticket id to SurveyListActivity and
 * closes this screen. poisData and listAdapter are shared by onCreate, onItemClick and the refresh
 * task, so a tap always resolves against the adapter bound last.
 */
package id.co.fenrelio.strim.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.PoIArrayAdapter;
import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.PoIItem;

import java.util.ArrayList;

public class RouteActivity extends Activity implements AdapterView.OnItemClickListener {

	private StorageDB db = null;
    /**
     * Rows currently shown; the refresh task clears this list and then replaces it with a fresh
     * read.
     */
    ArrayList<PoIItem> poisData = null;
    ActiveAgent agent = null;
	private ListView contentList = null;
    private String TAGNAME = "RouteActivity";
    MenuItem menu_refresh=null;
    private ProgressDialog progressDialog;
    private PoIArrayAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list);
		db = StorageDB.getInstance(this);
		poisData = db.getPois();
		agent = ActiveAgent.getActiveAgent();
		contentList = (ListView) findViewById(R.id.contentListLayout);
		TextView textEmptyList = (TextView) findViewById(R.id.textEmptyList);
		textEmptyList.setText(R.string.empty_route_label);
		LinearLayout template_list_layout = (LinearLayout) findViewById(R.id.template_list_layout);
		// Inflates news_menu into the list template before the view lookups below, which search
		// the whole content tree including this addition.
		template_list_layout.addView(getLayoutInflater().inflate(
				R.layout.news_menu, null));
		
		// With zero PoIs no adapter is created, so listAdapter stays null and no item listener is
		// set until a refresh succeeds.
		if (poisData.size() == 0) {
			textEmptyList.setVisibility(android.view.View.VISIBLE);
			contentList.setVisibility(android.view.View.GONE);
		} else {
			textEmptyList.setVisibility(android.view.View.GONE);
			contentList.setVisibility(android.view.View.VISIBLE);
			listAdapter = new PoIArrayAdapter(this, poisData);
			contentList.setAdapter(listAdapter);
			contentList.setSelector(R.drawable.list_selector);
			contentList.setOnItemClickListener(this);
		}
		
		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(R.string.title_route);
		TextView textSubtitle = (TextView) findViewById(R.id.textSubtitle);
		textSubtitle.setVisibility(TextView.VISIBLE);
		// login_as_label is a format string whose placeholder is filled with the agent's name.
		textSubtitle.setText(String.format(getString(R.string.login_as_label),
				agent.getName()));
		ImageView buttonReload = (ImageView) findViewById(R.id.btnReload);
		buttonReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is built on every click because an AsyncTask instance can be executed
				// only once.
				RefreshRouteTask task = new RefreshRouteTask();
				task.execute();
				
			}

		});
		 
		ImageView homeButton = (ImageView) findViewById(R.id.imgButtonHome);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads from listAdapter rather than poisData so the position matches the adapter actually
		// bound to the list.
		PoIItem poi = listAdapter.getItem(position);
		Intent intent = new Intent(this, SurveyListActivity.class);
		intent.putExtra("id.co.fenrelio.strim.POI_ID", poi.getId());
		intent.putExtra("id.co.fenrelio.strim.POI_ATTRIBUTES1", poi.getAttribute1());
		intent.putExtra("id.co.fenrelio.strim.TICKET_ID", poi.getTicketId());
		// The POI_TICKET extra is always "N" when the survey list is opened from this screen.
		intent.putExtra("id.co.fenrelio.strim.POI_TICKET", "N");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
		// Finishing after starting the survey list keeps this screen off the back stack.
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater();
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    
	    return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onDestroy() {
		try {
			// IllegalArgumentException is caught because dismissing a dialog whose window is no
			// longer attached can throw it; it is only logged.
			super.onDestroy();
			if (progressDialog != null)
				progressDialog.dismiss();
		} catch (IllegalArgumentException ex) {
			Log.e(TAGNAME, ex.getMessage());
		}
	}
	
	// Back navigation is disabled on this screen.
	@Override
	public void onBackPressed() {
		
	}
	
	private class RefreshRouteTask extends AsyncTask<String, String,String>{

		ArrayList<PoIItem> poisTemp = null;
		/**
		 * Separate from the activity's progressDialog field of the same name; only onPostExecute
		 * closes this one.
		 */
		private ProgressDialog progressDialog;
    	@Override
		protected String doInBackground(String... params) {
    		// Null means success; the message of any exception becomes the result, and
    		// onPostExecute treats any non-null value as a failure.
    		String message = null;
    		try {
    			// Runs off the UI thread; onPostExecute reads the new route back from StorageDB
    			// rather than getting it returned here.
    			SubmitDataThread.getInstance(RouteActivity.this).loadRoute(true);
    			
		} catch (Exception e) {
			message = e.getMessage();
		}
		return message;       
    	}
    	@Override
			protected void onPreExecute() { 

    		progressDialog = new ProgressDialog(RouteActivity.this);
			
			progressDialog.setMessage(getString(R.string.load_route_label));
 
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog){
					// Cancelling the dialog requests cancellation with interruption; a cancelled
					// task gets onCancelled instead of onPostExecute, so the list is left as it
					// was.
					RefreshRouteTask.this.cancel(true);
				}
			});
 
			progressDialog.show();
			super.onPreExecute();
		}
    	@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null)
				progressDialog.cancel();
			if (result != null) {
				 Toast.makeText(RouteActivity.this,
				 R.string.error_loading_route,Toast.LENGTH_SHORT).show();
			} else {
				if (poisData != null) { 
					poisData.clear(); 
				}  
				// The old list is emptied first, then replaced by the result of getPoisRefresh.
				poisData = db.getPoisRefresh();
				// A new adapter is bound and the item listener reattached each time, because when
				// onCreate found no PoIs neither had been set.
				listAdapter = new PoIArrayAdapter(RouteActivity.this,poisData); 
				listAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetInvalidated();
				contentList.setAdapter(listAdapter);	 
				contentList.setOnItemClickListener(RouteActivity.this);
				// Visibility follows the new size: for example, 0 rows shows the empty label and
				// hides the list.
				findViewById(R.id.textEmptyList).setVisibility(poisData.size() == 0 ? View.VISIBLE : View.GONE);
				contentList.setVisibility(poisData.size() == 0 ? View.GONE : View.VISIBLE);
				
				Toast.makeText(RouteActivity.this, 
						"Refresh route selesai", 
						Toast.LENGTH_SHORT).show();
				
			}
			
		}
 
    }
	
}

/*
 * Shows the current agent's sent reports, read from PendingReportDB, in a list that is rebuilt
 * when the view is created, on each resume and after the refresh action. The agent name from
 * default shared preferences keys the database query. MainActivity is held so the fragment can
 * mark itself in the navigation drawer and reload the drawer items each time the list is rebuilt.
 */
package com.app.strim.fenrelio.main;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.strim.valuequest.adapter.InprogressItemAdapter;

import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.model.apps.UnsentReportItem;

import java.util.ArrayList;

public class ArchiveFragment extends Fragment implements AdapterView.OnItemClickListener{
	private String agentName;
	private ArrayList<UnsentReportItem> data;
	private InprogressItemAdapter listAdapter;
	private ListView contentList;
	MainActivity main;
	private PendingReportDB db;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inprogress_fragment, container, false);
		// db and main must be set before setContent runs below, because setContent uses both.
		db = PendingReportDB.getInstance(getActivity());
		main = (MainActivity) getActivity();
		((TextView)view.findViewById(R.id.textTitle)).setText(R.string.title_archive);
		         
         SharedPreferences prefs = PreferenceManager
 				.getDefaultSharedPreferences(getActivity());
         // An empty name is used when no agent name has been stored.
         agentName = prefs.getString("id.co.fenrelio.strim.PREFS_AGENT_NAME", "");
         data = new ArrayList<UnsentReportItem>();
		contentList = (ListView)view.findViewById(R.id.listview);
		contentList.setOnItemClickListener(this);
		setContent();
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onResume() {
		 
		super.onResume();
		 
		// main was set in onCreateView, which runs before onResume.
		main.setDrawerSelected(this);
		setContent();
	}
	
	private void setContent() {
		data = db.getSentReports(agentName);
		// A null or empty result hides the list instead of building a new adapter.
		if (data == null || data.size() == 0) {
			contentList.setVisibility(View.GONE);
			
		} else {
	 
			listAdapter = new InprogressItemAdapter(getActivity(), R.layout.inprogress_item, data);
			contentList.setVisibility(View.VISIBLE);
		}
		contentList.setAdapter(listAdapter);
		main.loadNavDrawerItems();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == R.id.action_refresh) {
			main.loadNavDrawerItems();
			// Refresh hands this fragment back to MainActivity. The list itself is not reloaded
			// here.
			main.refreshContent(this);
			return true;
		} else { 
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}

/*
 * Shows the news items stored in StorageDB as a list, or an empty-list message when there are
 * none. Views are looked up through the activity in onActivityCreated. The list is reloaded there,
 * on each resume and after the refresh action, which starts a news refresh through
 * SubmitDataThread while MainActivity shows a loading message.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.strim.valuequest.adapter.NewsArrayAdapter;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.StorageDB;

import java.util.ArrayList;

public class BeritaFragment extends BaseFragment {
	private final String TAGNAME = "NewsListActivity";
	private ListView contentList;
	private ProgressDialog progressDialog;
	private MainActivity main;
	private NewsArrayAdapter listAdapter;
	private TextView emptyListText;
	private StorageDB db;
	private Activity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_main_news, container, false);
		main = (MainActivity) getActivity();
		setHasOptionsMenu(true);
		 
		return view;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		db = StorageDB.getInstance(activity);
		((TextView) getActivity().findViewById(R.id.textTitle))
				.setText(R.string.title_news);
		// Views are found through the activity rather than through the fragment's own inflated
		// view.
		contentList = (ListView) getActivity().findViewById(R.id.listview);
		emptyListText = (TextView) getActivity().findViewById(
				R.id.textEmptyList);
		emptyListText.setText(R.string.empty_news_label);
		setContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		 
		// main was set in onCreateView, which runs before onResume.
		main.setDrawerSelected(this);
		setContent();
	}

	private void setContent() {
		// Builds a new adapter from a fresh query each time, and toggles the list and the empty
		// label so that only one of them is visible.
		ArrayList items = db.getNewsData();
		Log.i(TAGNAME, "Num news data = " + items.size());
		if (items.size() == 0) {
			emptyListText.setVisibility(View.VISIBLE);
			contentList.setVisibility(View.GONE);
		} else {
			emptyListText.setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			
			listAdapter = new NewsArrayAdapter(getActivity(), items);
			contentList.setAdapter(listAdapter);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == R.id.action_refresh) {
			main.showLoadingProgress(getString(R.string.load_news_label));
	 		// setContent runs right after the refresh call, so it shows whatever the database
	 		// holds at that moment.
	 		SubmitDataThread.getInstance(getActivity()).refreshNewsData();
	 		setContent();
			return true;
		} else { 
			return super.onOptionsItemSelected(item);
		}
	}
}

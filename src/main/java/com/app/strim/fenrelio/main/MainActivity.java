/*
 * Hosts the app's main screens. A navigation drawer lists each entry with its count of pending
 * work. Picking an entry either starts an activity or makes its framework fragment the root of the
 * content frame. Fragments open further screens through replaceContent, which stacks them for back
 * navigation, and refreshContent rebuilds the screen shown. A receiver, registered for the
 * activity's whole life, follows SubmitDataThread's progress and toast broadcasts; when the work
 * ends, it closes the progress dialog and refreshes the shown screen. The options menu offers a
 * shared refresh item only on REFRESHABLE screens that lack one of their own.
 */
package com.app.strim.fenrelio.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.valuequest.main.ImageGalleryFragment;
import com.app.strim.valuequest.main.InprogressFragment;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.PoIItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home screen after login: shows one fragment at a time in the content frame and offers the
 * screens in a navigation drawer. Fragments opened from other fragments go on the back stack.
 */
public class MainActivity extends ManagedActivity implements AdapterView.OnItemClickListener {
	// The drawer entries: a title and the fragment or activity that each one opens. The survey
	// list of a route is reached by picking a POI in the route, search or ticket screens.
	private static final int[] TITLES = { R.string.title_route, R.string.title_search_route,
			R.string.title_draft, R.string.title_progress, R.string.title_archive,
			R.string.title_news, R.string.title_galleryphoto, R.string.title_ticket,
			R.string.title_sparepart, R.string.title_trx_sparepart, R.string.title_backup,
			R.string.title_backup_photo };
	/**
	 * SCREENS runs in parallel with TITLES: index i of both describes drawer row i, so the two
	 * arrays must change together.
	 */
	private static final Class<?>[] SCREENS = { TaskFragment.class, SearchRouteFragment.class,
			DraftFragment.class, InprogressFragment.class, ArchiveFragment.class,
			BeritaFragment.class, ImageGalleryFragment.class, TicketFragment.class,
			SparepartFragment.class, TrxSparepartFragment.class, BackupSenderActivity.class,
			BackupSenderPhotoActivity.class };
	/**
	 * Indices into TITLES and SCREENS of the entries that show a count; they must keep matching
	 * the order of those arrays.
	 */
	private static final int ROUTE = 0, DRAFT = 2, PROGRESS = 3, ARCHIVE = 4;
	// Screens that handle R.id.action_refresh without a menu of their own.
	private static final List<Class<?>> REFRESHABLE = Arrays.<Class<?>>asList(TaskFragment.class,
			SurveyListFragment.class, DraftFragment.class, InprogressFragment.class,
			ArchiveFragment.class, BeritaFragment.class, ImageGalleryFragment.class);

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ArrayAdapter<String> drawerAdapter;
	private ActionBarDrawerToggle drawerToggle;
	private MenuItem refreshItem;
	private ProgressDialog progressDialog;
	/**
	 * Index of the drawer entry last chosen for a fragment; it stays checked when an activity
	 * entry is tapped or the list reloads.
	 */
	private int selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(this);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		IntentFilter filter = new IntentFilter(SubmitDataThread.UPDATE_PROGRESS_ACTION);
		filter.addAction(SubmitDataThread.SHOW_TOAST_ACTION);
		// RECEIVER_NOT_EXPORTED limits the receiver to this app's broadcasts. It stays registered
		// until onDestroy, so it still hears progress while the activity is paused.
		ContextCompat.registerReceiver(this, progressReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		loadNavDrawerItems();
		// Only a fresh start opens the route screen; after recreation, the framework restores the
		// fragment and back stack itself.
		if (savedInstanceState == null)
			selectItem(ROUTE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the drawer indicator match whether the drawer is open.
		drawerToggle.syncState();
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate. Dismissing the dialog keeps its window
		// from outliving the activity.
		unregisterReceiver(progressReceiver);
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectItem(position);
	}

	/** Opens a drawer entry: an activity on top, or a fragment as the new root of the back stack. */
	private void selectItem(int position) {
		drawerLayout.closeDrawer(drawerList);
		// An entry whose class is not a Fragment is an activity started on top. The list has
		// already checked the tapped row, so the check goes back to the fragment still shown.
		if (!Fragment.class.isAssignableFrom(SCREENS[position])) {
			drawerList.setItemChecked(selected, true);
			startActivity(new Intent(this, SCREENS[position]));
			return;
		}
		// The search screen opened from here looks for a route, not for a POI of a new ticket.
		AppMain.secPref.remove(SystemParam.CREATE_TICKET_KEBERSIHAN);
		FragmentManager fm = getFragmentManager();
		// Popping the whole back stack (null name, inclusive) makes the new fragment the root, so
		// back from it leaves the activity instead of returning to screens of the previous entry.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Fragment.instantiate builds the fragment by class name through its public no-argument
		// constructor.
		Fragment fragment = Fragment.instantiate(this, SCREENS[position].getName());
		inOrder(fm).replace(R.id.content_frame, fragment).commit();
		setDrawerSelected(fragment);
	}

	/** Shows the fragment in place of the current one; back returns to the current one. */
	public void replaceContent(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		Fragment shown = fm.findFragmentById(R.id.content_frame);
		// A screen that reloads itself takes the place of the old copy instead of stacking on it.
		boolean reload = shown != null && shown.getClass() == fragment.getClass();
		// A different class is pushed onto the back stack. The same class over a stacked copy
		// first pops that copy and then stacks the new one, so back skips the old copy. The same
		// class at the root replaces it with no stack entry, so it stays the root.
		boolean stacked = fm.getBackStackEntryCount() > 0;
		if (reload && stacked)
			fm.popBackStack();
		FragmentTransaction ft = inOrder(fm).replace(R.id.content_frame, fragment);
		if (!reload || stacked)
			ft.addToBackStack(null);
		// commitAllowingStateLoss lets a late callback change the screen after onSaveInstanceState
		// without throwing, though that change may be lost on recreation.
		ft.commitAllowingStateLoss();
	}

	/** Rebuilds the views of the fragment shown, so it reads its data again. */
	public void refreshContent(Fragment fragment) {
		// Detaching destroys the fragment's view and attaching recreates it, so onCreateView runs
		// again while the same fragment instance and its arguments remain.
		inOrder(getFragmentManager()).detach(fragment).attach(fragment).commitAllowingStateLoss();
	}

	/**
	 * A transaction run op by op. (Framework fragments reorder by default from target O on: the new
	 * screen would look its views up through the activity, as BeritaFragment and SurveyListFragment
	 * do, while the old screen's views are still there, and detach/attach would rebuild nothing.)
	 */
	private static FragmentTransaction inOrder(FragmentManager fm) {
		return fm.beginTransaction().setReorderingAllowed(false);
	}

	/** Marks the drawer entry of the fragment and shows its title; other fragments keep both. */
	public void setDrawerSelected(Fragment fragment) {
		for (int i = 0; i < SCREENS.length; i++) {
			// The classes are compared exactly, so a subclass of a drawer screen does not match.
			if (SCREENS[i] == fragment.getClass()) {
				selected = i;
				drawerList.setItemChecked(i, true);
				setTitle(TITLES[i]);
			}
		}
	}

	/** Reloads the drawer entries with the count of unvisited POIs and of the agent's reports. */
	public void loadNavDrawerItems() {
		// Counts are per agent, keyed by the name in the default shared preferences; with none
		// stored, the name is empty.
		String agentName = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("id.co.fenrelio.strim.PREFS_AGENT_NAME", "");
		PendingReportDB reports = PendingReportDB.getInstance(this);
		// The route count is the number of POIs with visited status 0; a null list counts as 0.
		ArrayList<PoIItem> route = StorageDB.getInstance(this).getPoiByStatusVisited(0);
		// Entries other than the four counted keep 0 and show their plain title.
		int[] counts = new int[TITLES.length];
		counts[ROUTE] = route == null ? 0 : route.size();
		counts[DRAFT] = reports.countDraftReports(agentName);
		counts[PROGRESS] = reports.countUnsentReports(agentName);
		counts[ARCHIVE] = reports.countSentReports(agentName);
		drawerAdapter.clear();
		for (int i = 0; i < TITLES.length; i++)
			drawerAdapter.add(counts[i] > 0 ? getString(R.string.drawer_count, getString(TITLES[i]), counts[i])
					: getString(TITLES[i]));
		// Clearing the adapter can drop the checked row, so the selected entry is checked again.
		drawerList.setItemChecked(selected, true);
	}

	/** Shows a progress dialog until SubmitDataThread reports progress or a message. */
	public void showLoadingProgress(String message) {
		// The dialog is indeterminate and cancelable, so the user can dismiss it; the receiver
		// then finds it hidden and skips the refresh.
		progressDialog = ProgressDialog.show(this, null, message, true, true);
	}

	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The toast is shown whatever the progress state of the same broadcast.
			String message = intent.getStringExtra(SubmitDataThread.SHOW_TOAST_MESSAGE_EXTRA);
			if (message != null)
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
			// A step under way (e.g. PROGRESS_STATE_SYNC_NEWS, sent before the download) keeps the dialog.
			int state = intent.getIntExtra(SubmitDataThread.UPDATE_PROGRESS_STATE_EXTRA, SubmitDataThread.PROGRESS_STATE_DISMISSED);
			// A broadcast without the state extra counts as DISMISSED; LOGIN_SUCCESS and every
			// state above it also end the wait.
			if (state > SubmitDataThread.PROGRESS_STATE_DISMISSED && state < SubmitDataThread.PROGRESS_STATE_LOGIN_SUCCESS)
				return;
			// The work the dialog waited for is over: the screen shows what it loaded.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				refreshContent(getFragmentManager().findFragmentById(R.id.content_frame));
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The activity's own refresh item is kept so it can be told apart from refresh items that
		// fragments add to the same menu.
		refreshItem = menu.findItem(R.id.action_refresh);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Fragment shown = getFragmentManager().findFragmentById(R.id.content_frame);
		boolean screenHasOne = false;
		for (int i = 0; i < menu.size(); i++)
			screenHasOne |= menu.getItem(i) != refreshItem && menu.getItem(i).getItemId() == R.id.action_refresh;
		// The shared item is also hidden with no fragment shown, or when the shown class is not
		// exactly one listed in REFRESHABLE.
		refreshItem.setVisible(!screenHasOne && shown != null && REFRESHABLE.contains(shown.getClass()));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item falls through to the fragment shown.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/** Back closes the drawer, then returns to the previous fragment, then leaves. */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(drawerList))
			drawerLayout.closeDrawer(drawerList);
		else if (getFragmentManager().popBackStackImmediate())
			setDrawerSelected(getFragmentManager().findFragmentById(R.id.content_frame));
		else
			super.onBackPressed();
	}
}

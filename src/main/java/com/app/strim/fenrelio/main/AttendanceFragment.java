/*
 * Declares a fragment that registers as a list-item click listener and a REST task-completion
 * listener and takes SystemParam's members, but both callbacks are empty.
 */
package com.app.strim.fenrelio.main;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.net.apps.RestService;

public class AttendanceFragment extends Fragment 
	implements RestService.OnTaskCompleted, AdapterView.OnItemClickListener, SystemParam{
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onTaskCompleted(Object data) {
		 
		
	}

}

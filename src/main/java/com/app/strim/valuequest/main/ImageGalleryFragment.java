/*
 * Shows every stored picture recorded for the current agent in a grid, each with a thumbnail and a
 * sent/unsent label. The agent name comes from the default shared preferences. setContent rebuilds
 * the whole adapter from PendingReportDB at creation and again on every resume, so returning to
 * the screen shows current data. Thumbnails are decoded in two passes: the first reads only the
 * image bounds, the second decodes with a sample size chosen for a 200x200 target.
 */
package com.app.strim.valuequest.main;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.strim.valuequest.adapter.GridViewAdapter;
import com.app.strim.valuequest.model.ImageItem;
import com.app.strim.fenrelio.main.MainActivity;

import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.model.apps.UnsentReportImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryFragment extends Fragment{
	private GridViewAdapter customGridAdapter;
	private GridView gridView;
	private MainActivity main;
	
	private String agentName;
	
	private PendingReportDB db;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_gallery, container, false);
		
		db = PendingReportDB.getInstance(getActivity());
		main = ((MainActivity)getActivity());
		
		// Defaults to an empty string when no agent name is stored, and the picture query then
		// runs with that empty name.
		agentName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("id.co.fenrelio.strim.PREFS_AGENT_NAME", "");
		TextView title = (TextView)v.findViewById(R.id.textTitle);
		title.setText(R.string.title_galleryphoto);
		
		gridView = (GridView) v.findViewById(R.id.gridView);
		setContent();
		
		setHasOptionsMenu(true);
		
		return v;
	}

	private void setContent(){
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		List<UnsentReportImageItem> dataPicture = db.getAllPictures(agentName);
		
		for(UnsentReportImageItem item : dataPicture){
			Bitmap bm = decodeSampledBitmapFromUri(item.getFileLocation(), 200, 200);
			// Only a status of exactly 1 counts as sent; every other value is labelled unsent.
			String status = item.getStatus()==1?"Status - Sent":"Status - Unsent";
			imageItems.add(new ImageItem(bm, status, item.getName(), item.getFileLocation(), item.getExtra(), item.getSurvey()));
		}
		
		customGridAdapter = new GridViewAdapter(getActivity(), R.layout.row_grid, imageItems);
		
		gridView.setAdapter(customGridAdapter);
		customGridAdapter.notifyDataSetChanged();
		gridView.setTextFilterEnabled(false);
		gridView.setFastScrollEnabled(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreateView, so on first display the grid is built
		// twice.
		main.setDrawerSelected(this);
		setContent();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_refresh:
        	main.refreshContent(this);
        	return true;
       	default:
    	   return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Returns whatever the second decodeFile produces, which is null for a missing or undecodable
	 * file, and that null is handed to ImageItem as is.
	 */
	public Bitmap decodeSampledBitmapFromUri(String loc, int reqWidth, int reqHeight) { 
	    // First decode with inJustDecodeBounds=true to check dimensions 
	    final BitmapFactory.Options options = new BitmapFactory.Options(); 
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(loc, options);
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight); 
	    // Decode bitmap with inSampleSize set 
	    options.inJustDecodeBounds = false;
	    
	    return BitmapFactory.decodeFile(loc, options);
	}
	
	/**
	 * Returns 1 unless the image is larger than the request in either dimension. Otherwise it
	 * divides the shorter side by its requested size and rounds. Example: 800x600 against 200x200
	 * has width > height, so round(600/200) = 3. 150x400 takes the else branch, giving
	 * round(150/200) = 1.
	 */
	public int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth; 
	    int inSampleSize = 1; 
	    
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) 
	            inSampleSize = Math.round((float)height / (float)reqHeight); 
	        else 
	            inSampleSize = Math.round((float)width / (float)reqWidth); 
	    }
	    return inSampleSize;
	}
}

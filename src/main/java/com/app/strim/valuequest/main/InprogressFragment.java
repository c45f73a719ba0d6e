/*
 * Lists the current agent's unsent reports and offers an export that writes them to a CSV file
 * under Constants.imageStoragePath, zips it, and then calls db.updateUnsentReport for each
 * exported report. setContent reloads reports and pictures from the database at creation, on every
 * resume and after an export, and it also has MainActivity reload its drawer items. The export
 * starts from a confirmation dialog, which creates the folder if needed and passes whether it
 * exists to generateCsv.
 */
package com.app.strim.valuequest.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.valuequest.adapter.InprogressItemAdapter;
import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.main.BaseFragment;
import com.app.strim.fenrelio.main.MainActivity;

import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.model.apps.Constants;
import id.co.fenrelio.strim.model.apps.UnsentReportImageItem;
import id.co.fenrelio.strim.model.apps.UnsentReportItem;
import id.co.fenrelio.strim.util.apps.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipOutputStream;

public class InprogressFragment extends BaseFragment implements AdapterView.OnItemClickListener, SystemParam {
	private final String TAGNAME = "InprogressFragment";
	
	private ZipUtil zipUtil;
	
	private InprogressItemAdapter listAdapter;
	
	private MainActivity main;
	private String agentName;
	
	private PendingReportDB db;
	/**
	 * Holds the reports from the last setContent call; generateCsv exports exactly this list.
	 */
	private ArrayList<UnsentReportItem> data = null;
	private ArrayList<UnsentReportImageItem> dataPicture = null;
	
	private ListView contentList;
	
	/**
	 * Dialog id; createDialog adds a title, message and buttons only for this id.
	 */
	private final int DIALOG_GENERATE_CSV = 2001;
	
	private Context context = null;
	private SharedPreferences prefs = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.inprogress_fragment, container, false);
		
		db = PendingReportDB.getInstance(getActivity());
		context = container.getContext();
		
		main = ((MainActivity)getActivity());
		
		prefs = PreferenceManager.getDefaultSharedPreferences(main);
		
		agentName = prefs.getString("id.co.fenrelio.strim.PREFS_AGENT_NAME", "");
		
		TextView title = (TextView)v.findViewById(R.id.textTitle);
		title.setText(R.string.title_progress);
		
		data = new ArrayList<UnsentReportItem>();
		
		contentList = (ListView) v.findViewById(R.id.listview);
		contentList.setOnItemClickListener(this);
		
		setContent();
		
		setHasOptionsMenu(true);
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		main.setDrawerSelected(this);
		setContent();
	}
	
	private void setContent(){
		data = db.getUnsentReports(agentName);
		dataPicture = db.getUnsentPictures(agentName);
		
		// When no reports are found the list is hidden, and listAdapter is not replaced.
		if(data != null && data.size() != 0){
			listAdapter = new InprogressItemAdapter(getActivity(), R.layout.inprogress_item, data);
			contentList.setVisibility(View.VISIBLE);
		} else {
			contentList.setVisibility(View.GONE);
		}
		
		contentList.setAdapter(listAdapter);
		
		main.loadNavDrawerItems();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_refresh:
        	main.loadNavDrawerItems();
        	main.refreshContent(this);
        	return true;
        case R.id.action_generate_csv:
        	createDialog(DIALOG_GENERATE_CSV);
        	
        	return true;
       	default:
    	   return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_inprogress, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Writes one row per report: id, name, request, survey and the time formatted with
	 * yyyyMMddHHmmss, joined by commas with no quoting. Nothing is written unless data is
	 * non-empty and status is true; otherwise the folder toast is shown.
	 */
	private void generateCsv(File fdir, boolean status){
		// The agent id defaults to 0 and is only used in the backup file name.
		Long id = prefs.getLong("id.co.fenrelio.strim.PREFS_AGENT_ID", 0);
		
		try{
			StringBuffer csvRows = new StringBuffer();
			
			if(data != null && data.size() > 0 && status){
				for(UnsentReportItem item : data){
					Date date = new Date(item.getTime());
					String timeStr = yyyyMMddHHmmss.format(date);
					
					csvRows.append(item.getId()+",");
					csvRows.append(item.getName()+",");
					csvRows.append(item.getRequest()+",");
					csvRows.append(item.getSurvey()+",");
					csvRows.append(timeStr.concat("\n"));
				}
				
				// writeBackup rethrows when writing throws, which jumps to the catch below and
				// skips the update calls, so those reports are not updated.
				writeBackup(fdir.getAbsolutePath(), csvRows, id);
				// marked only once the backup holds them
				for(UnsentReportItem item : data)
					db.updateUnsentReport(item.getId());
				
				// Reloads from the database so the list and drawer reflect the updates just made.
				setContent();
			}else{
				Toast.makeText(context, "Folder " + fdir.getAbsolutePath() + " not found", Toast.LENGTH_LONG).show();
			}
		}catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}
	
	private void generateImage(File fdir, boolean status){
		ZipOutputStream zos = null;
		
		try{
			if(dataPicture != null && dataPicture.size() > 0 && status){
				zos = new ZipOutputStream(
						new BufferedOutputStream(
								new FileOutputStream(fdir + "/PICT_" + yyyyMMdd.format(new Date()) + "_" + shortime.format(new Date())+".zip")));
				
				for(UnsentReportImageItem item : dataPicture){
					File fp = new File(item.getFileLocation());
					
					Log.e(TAGNAME, item.getFileLocation()+" "+item.getName());
					
					if(fp.exists()){
						ZipUtil.zipImage(fdir.getAbsolutePath(), item.getFileLocation(), zos);
						Thread.sleep(1000);
					}
				}
				
				Toast.makeText(context, "Sukses generate", Toast.LENGTH_LONG).show();
			}
		}catch(Exception ex){
			Log.e(TAGNAME, ex.getMessage(), ex);
		}finally{
			if(zos != null){
				try {
					zos.flush();
					zos.close();
				} catch (IOException e) {
					Log.e(TAGNAME, e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Names the file date_time_id.csv using the yyyyMMdd and shortime formatters, and writes it
	 * only when the folder exists. It then passes the folder, the CSV name and that name plus
	 * ".zip" to ZipUtil.zip. With an id of 42 this gives "<date>_<time>_42.csv" and
	 * "<date>_<time>_42.csv.zip".
	 */
	private void writeBackup(String fdir, StringBuffer csvRows, long id) throws IOException{
		FileWriter fw = null;
		
		String csvName = yyyyMMdd.format(new Date())+"_" + shortime.format(new Date())+ "_" + id+".csv";
		
		try{
			File fp = new File(fdir);
			
			if(fp.exists()){
				fp = new File(fdir+"/"+csvName);
				fw = new FileWriter(fp);
				fw.append(csvRows.toString());
				fw.flush();
				fw.close();
				// already closed, nothing left for the cleanup below
				fw = null;
				
				ZipUtil.zip(fdir, csvName, csvName+".zip");
			}
		}catch (Exception e) {
			Log.e("writeBackup",  e.getMessage(), e);
			// Rethrowing lets generateCsv skip its database updates when writing fails.
			throw e;
		}finally{
			try{
				if(fw != null){
					fw.flush();
					fw.close();
				}
				
				File fp = new File(fdir+csvName);
				
				if(fp.exists())
					fp.delete();
			}catch (IOException e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	}
	
	protected void createDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		
		if(id == DIALOG_GENERATE_CSV){
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.confirm_choose);
			builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id){
					File fdir = new File(Constants.imageStoragePath);
					// status is true when the folder already exists or mkdir creates it. mkdir
					// creates only the last path segment, so it returns false when a parent folder
					// is missing.
					boolean status = !fdir.exists()?fdir.mkdir():true;
					
					generateCsv(fdir, status);
				}
			});
			// A null listener means "No" only dismisses the dialog.
			builder.setNegativeButton(R.string.no_label, null);
		}
		
		builder.create();
		builder.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
	}
}

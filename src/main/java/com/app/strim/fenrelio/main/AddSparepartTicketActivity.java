/*
 * An activity for adding spare-part usage against one ticket. The POI id, ticket id, POI name and
 * ticket description arrive as intent extras, and a searchable dialog picks the part. Saving
 * writes a TrxSparepart row marked UNSENT with the ticket, location and quantity. The list below
 * shows every UNSENT row of the current agent, and each row has a button that deletes it through
 * onButtonClickListner. The send action marks those rows INPROGRESS and broadcasts
 * SEND_TRX_SPAREPART, while back broadcasts RELOAD_TRX_SPAREPART and finishes; the REST callback
 * turns a successful ticket-list response into the tickets of this POI.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.fenrelio.adapter.TrxSparepartDetailAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.Sparepart;
import id.co.fenrelio.strim.model.apps.Ticket;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.model.apps.TrxSparepart;
import id.co.fenrelio.strim.net.apps.RestService;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddSparepartTicketActivity  extends Activity  implements SystemParam,
																	  TrxSparepartDetailAdapter.CustomButtonListener,
																	  RestService.OnTaskCompleted{

	private String TAGNAME = "AddSparepartActivity";
	/**
	 * Built once in onCreate and reused for the send confirmation dialog.
	 */
	private AlertDialog.Builder builder = null;
	private RestService rest = new RestService();
	private StorageDB dao = null;
	private ArrayList<Sparepart> sparepartList = null;
	private ArrayList<MasterPoi> masterPoiList = null;
	/**
	 * Filled only by onTaskCompleted, and only with tickets whose poiId matches this screen's POI.
	 */
	private ArrayList<Ticket> ticketOpenList = null;
	private ArrayList<TrxSparepart> dataList = null;
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private TrxSparepartDetailAdapter listAdapter = null;
		
	private TextView tvAtas;
	private EditText partId;
	private EditText partUnit;
	private EditText partName;
	private EditText partMerk;
	private EditText partQty;
	private EditText createdDate;
	
	private EditText poiName;
	private EditText partLatitude;
	private EditText partLongitude;
		
	private Button btnPart;
	private ListView contentList;
	private EditText ticketDesc;

	/**
	 * Both ids come from the launching intent and are written into every row saved here.
	 */
	private Long poiId;
	private Long ticketId;
	private Sparepart sparepart;
	Ticket ticket;
	MasterPoi mPoi;
	private Context context = null;

	private ArrayList<String> partList = new ArrayList<String>();
	private ArrayList<String> poiList = new ArrayList<String>();
	/**
	 * Descriptions of ticketOpenList in the same order, rebuilt on each ticket response.
	 */
	private ArrayList<String> ticketList = new ArrayList<String>();

	SpinnerDialog spinnerDialogPart;
	
	private TrackLog lastLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup sits in one try block, so any exception is only logged and the wiring after it
		// is skipped.
		try{
			setContentView(R.layout.trxsparepart_ticket_layout);
			context = this;
			dao = StorageDB.getInstance(this);
			builder = new AlertDialog.Builder(context);
			
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			rest.listener = this;
			
			tvAtas = (TextView)findViewById(R.id.tvAtas);
			partId = (EditText)findViewById(R.id.partId);
			partUnit = (EditText)findViewById(R.id.partUnit);
		
			partMerk = (EditText)findViewById(R.id.partMerk);
			partQty = (EditText)findViewById(R.id.partQty);
		
			contentList = (ListView)findViewById(R.id.contentList);
			
			partLatitude = (EditText)findViewById(R.id.partLatitude);
			partLongitude = (EditText)findViewById(R.id.partLongitude);		
			
			partMerk = (EditText)findViewById(R.id.partMerk);
			partName = (EditText)findViewById(R.id.partName);
			
			poiName = (EditText)findViewById(R.id.poiName);
			createdDate = (EditText)findViewById(R.id.createdDate);
			ticketDesc = (EditText)findViewById(R.id.ticketDesc);
			
			btnPart = (Button)findViewById(R.id.btnPart);
			
			// A launch without extras throws here and reaches the catch at the end; getLong
			// returns 0 for a missing key.
			Bundle bundle = getIntent().getExtras();
			poiId = bundle.getLong("poiId");
			ticketId = bundle.getLong("ticketId");
			poiName.setText(bundle.getString("poiName"));
			String desc = bundle.getString("ticketDesc");
			ticketDesc.setText(desc);
			
			// The fix is fetched only while lastLocation is null, so the one taken here is reused
			// for every later pick.
			if(lastLocation == null){
				lastLocation = TrackingManager.getInstance(context).getLastValidLocation(false);
			}
			
			partLatitude.setText(String.valueOf(lastLocation.getLatitude()));
			partLongitude.setText(String.valueOf(lastLocation.getLongitude()));
					
			spinnerDialogPart = new SpinnerDialog(AddSparepartTicketActivity.this,partList,"Cari Part");
					
	
			spinnerDialogPart.bindOnSpinerListener(new OnSpinerItemClick() {
				
				@Override
				public void onClick(String item, int position) {
					sparepart = sparepartList.get(position);
					partUnit.setText(sparepart.getPartUnit());
					partMerk.setText(sparepart.getPartMerk());
					partId.setText(String.valueOf(sparepart.getPartId()));
					createdDate.setText(sdf.format(new Date()));
					partName.setText(sparepart.getPartName().toString());
					
					// lastLocation was already used above, so here it is never null; each pick
					// rewrites the fields from the same cached fix rather than a new one.
					if(lastLocation == null){
						lastLocation = TrackingManager.getInstance(context).getLastValidLocation(false);
					}
					
					partLatitude.setText(String.valueOf(lastLocation.getLatitude()));
					partLongitude.setText(String.valueOf(lastLocation.getLongitude()));
					
					// Focus moves to quantity, the one field the user still has to type.
					partQty.requestFocus();
					
				}
			});
	
			btnPart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					spinnerDialogPart.showSpinerDialog();
					
				}
			});
	
			// getData must run before the part dialog is opened, since the pick handler indexes
			// into sparepartList.
			getData();
			getDataList();
	
			contentList.setOnTouchListener(new View.OnTouchListener() { 
			    // Setting on Touch Listener for handling the touch inside ScrollView
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        // Disallow the touch request for parent scroll on touch of child view
			        v.getParent().requestDisallowInterceptTouchEvent(true);
			        // Returning false leaves the event unconsumed, so the ListView still scrolls
			        // and handles taps itself.
			        return false;
			    }
			});
		}catch(Exception ex){
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
		
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tambah_trx, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Receivers are told to reload before this screen closes.
	        case R.id.action_back:
	        	Intent intent = new Intent("RELOAD_TRX_SPAREPART");
	        	sendBroadcast(intent);

	        	finish();
	        	
	            return true;
	        case R.id.action_save:
	        	// Save is refused with a toast while quantity is empty. clearData runs after
	        	// saveData whether or not the save succeeded, because saveData catches its own
	        	// errors.
	        	if(partQty.getText()==null || partQty.getText().length()==0){
	        		Toast.makeText(context, "Qty belum dimasukan. Mohon di isi",Toast.LENGTH_SHORT).show();
	        	}else{
	        		saveData();
	            	clearData();
	        	}
	        	
	            return true;
	        case R.id.action_send:
	        	// Sending needs a confirmation first. On Ya, each row in dataList (the UNSENT rows
	        	// last loaded) is set to INPROGRESS and updated, then SEND_TRX_SPAREPART is
	        	// broadcast. The reload that follows queries UNSENT again, so the marked rows drop
	        	// out of the list.
	        	builder.setMessage("Anda ingin kirim ke server?")
		       	.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		        		for(TrxSparepart data : dataList){
		        			data.setStatus("INPROGRESS");
		        			dao.updateTrxSparePart(data);
		        		}

		        		Intent intent = new Intent("SEND_TRX_SPAREPART");
		        		sendBroadcast(intent);
		        		getDataList();
		        		Toast.makeText(context,"Data dalam proses pengiriman", Toast.LENGTH_SHORT).show();
		            }
		        })
		       	.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	dialog.cancel();
		            }
		        })
		       .show();

	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	/**
	 * The name lists are not cleared first, but this runs only once, from onCreate, so each name
	 * is added once and the indexes line up with sparepartList and masterPoiList.
	 */
	private void getData(){
		try{
		  sparepartList = dao.getSparePartList(null);
		  masterPoiList = dao.getMasterPoi(null);
		  for(Sparepart c: sparepartList){
			  String nama = c.getPartName();
			  partList.add(nama);
		  }
		  
		for(MasterPoi m: masterPoiList){
			  String nama = m.getName();
			  poiList.add(nama);	  
		}	  		
		}catch(Exception ex){
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
	}
	
	/**
	 * An empty part id (no part picked) or a non-numeric quantity throws, and the catch shows the
	 * failure toast. Latitude and longitude are stored as the text shown in their fields.
	 */
	private void saveData(){
		try{
			TrxSparepart data = new TrxSparepart();
			String spartId = partId.getText().toString();
			String sqty = partQty.getText()==null ? "0" : partQty.getText().toString();
			data.setPartId(Long.parseLong(spartId));
			data.setAgentId(AppMain.secPref.getLong("AGENT_ID", 0L));
			
			data.setPoiId(poiId);
			data.setTicketId(ticketId);
			data.setQty(Double.parseDouble(sqty));
			data.setCreatedDate(createdDate.getText().toString());
			data.setPrice(sparepart.getPartPrice());
			data.setTicketDesc(ticketDesc.getText().toString());
			data.setStatus("UNSENT");
			
			String slong = partLongitude.getText().toString();
			String slat = partLatitude.getText().toString();
			
			
			data.setLongitude(slong);
			data.setLatitude(slat);

			data.setWsid("-");
			
			dao.addTrxSparePart(data);
			Toast.makeText(context,"Data Sukses tersimpan ", Toast.LENGTH_SHORT).show();
			getDataList();

		}catch(Exception ex){
			Toast.makeText(context,"Data gagal tersimpan " + ex.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
	}
	
	/**
	 * Clears the part fields and quantity but keeps the POI, ticket description and location, so
	 * several parts can be entered for the same ticket in a row.
	 */
	private void clearData(){
		partId.setText("");
		partQty.setText("");
		createdDate.setText("");
		partUnit.setText("");
		partName.setText("");
		partMerk.setText("");
		partQty.requestFocus();
		
	}
	
	
	/**
	 * The adapter is rebuilt on every call, even for an empty result, and this activity is
	 * registered as its row-button listener each time. invalidateViews then redraws the visible
	 * rows.
	 */
	private void getDataList(){
		try{
		  dataList = dao.getTrxSparePartList("UNSENT", AppMain.secPref.getLong("AGENT_ID", 0L));
	
		  listAdapter = new TrxSparepartDetailAdapter(context,dataList);
		  contentList.setAdapter(listAdapter);
		  listAdapter.notifyDataSetChanged();
		  listAdapter.setCustomButtonListner(AddSparepartTicketActivity.this);
		  contentList.invalidateViews();
		  

		}catch(Exception ex){
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
	}
	
	@Override
	public void onButtonClickListner(int position, Object obj) {
		try{
			TrxSparepart data = (TrxSparepart) obj;
			// Rows are deleted by trxId, then the list is reloaded from the database after a 20 ms
			// pause on the calling thread.
			dao.deleteTrxSparepart(data.getTrxId());

			Toast.makeText(context, " Data sukses dihapus " + data.getPoiName(), Toast.LENGTH_SHORT).show();
			Thread.sleep(20L);
			getDataList();
			
		}catch(Exception ex){
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
		
	}


	@Override
	public void onTaskCompleted(Object obj) {
		try{
			// The response must carry string fields named action and data; a missing key throws
			// JSONException and ends in the log below.
			JSONObject jsonObject = (JSONObject)obj;
			String act = jsonObject.getString("action"); 
			String out = jsonObject.getString("data"); 
			
			// Success is read from the static RestService.status, not from obj.
			if(RestService.status.equalsIgnoreCase("SUCCESS")){
				if(out.length()!=0){
					// Only ACTION_GET_TICKET is handled; other actions and an empty data string
					// change nothing.
					if(act.equalsIgnoreCase("ACTION_GET_TICKET")){
						JSONArray jsonArray = new JSONArray(out);	
						
						ticketOpenList = new ArrayList<Ticket>();
						ObjectMapper mapper =  new ObjectMapper();

						// Each element is mapped to a Ticket with Jackson and kept only when its
						// poiId matches this screen's poiId; for example, three tickets of which
						// one belongs to this POI leave one entry.
						for(int i=0;i<jsonArray.length();i++){
							String oStr =jsonArray.get(i).toString(); 
							Ticket data = mapper.readValue(oStr, Ticket.class);
							
							if(data.poiId == poiId){
								ticketOpenList.add(data);
							}
							
						}
						// ticketList is rebuilt in the order of ticketOpenList, so name i belongs
						// to ticket i.
						if(ticketList != null){
							ticketList.clear();
						}
						
						for(Ticket t : ticketOpenList){
							String nama = t.ticketDesc;
							ticketList.add(nama);
						}
						
					}

				}
				
			}
			
		}catch(Exception ex){
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
		
	}


}

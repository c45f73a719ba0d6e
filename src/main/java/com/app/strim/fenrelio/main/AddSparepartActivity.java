/*
 * Records spare-part usage for the current agent. The agent picks a POI, a part and optionally an
 * open ticket from searchable dialogs, enters a quantity, and saves the entry locally as UNSENT in
 * the list under the form. Picking a POI sends a REST ticket request, and onTaskCompleted keeps
 * only the tickets for that POI and refills the ticket dialog's entries. The RELOAD_TICKET
 * receiver refills the same entries from local storage instead. Sending marks the listed entries
 * INPROGRESS and broadcasts SEND_TRX_SPAREPART; leaving through home or back unregisters the
 * receiver and broadcasts RELOAD_TRX_SPAREPART.
 */
package com.app.strim.fenrelio.main;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class AddSparepartActivity extends Activity implements SystemParam,TrxSparepartDetailAdapter.CustomButtonListener,RestService.OnTaskCompleted {	
	private ListView contentList;
	private Context context = null;
	private String TAGNAME = "AddSparepartActivity";

	private AlertDialog.Builder builder = null;
	private RestService rest = new RestService();
	private StorageDB dao = null;

	private EditText poiName;
	private EditText createdDate;
	private EditText partId;
	private EditText partMerk;
	private EditText partUnit;
	private EditText partName;
	private EditText partQty;
	private EditText partLatitude;
	private EditText partLongitude;
	private EditText ticketDesc;
	
	/**
	 * Set only by the POI dialog, so it is null until a POI is picked, and saveData then stores a
	 * null POI id.
	 */
	private Long poiId;
	/**
	 * Reset to null on every POI pick and set by the ticket dialog, so an entry saved without
	 * picking a ticket carries a null ticket id.
	 */
	private Long ticketId;
	
    private Button btnPoi;
    private Button btnPart;
    private Button btnTicket;
    
	/**
	 * These model lists match partList, poiList and ticketList index for index, because each
	 * string list is filled in the same loop order; dialog positions are used as indexes into
	 * them.
	 */
	private ArrayList<Sparepart> sparepartList = null;
	private ArrayList<MasterPoi> masterPoiList = null;
	private ArrayList<Ticket> ticketOpenList = null;
	private ArrayList<TrxSparepart> dataList = null;
	
	/**
	 * Minute precision with no seconds; it stamps createdDate when a part is picked.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	SpinnerDialog spinnerDialogPoi;
	SpinnerDialog spinnerDialogPart;
	SpinnerDialog spinnerDialogTicket;

	private TrxSparepartDetailAdapter listAdapter = null;

	private TextView tvAtas;
	/**
	 * The same ArrayList objects are handed to the SpinnerDialogs below, and later code only
	 * clears and refills them rather than assigning new lists.
	 */
	private ArrayList<String> partList = new ArrayList<String>();
	private ArrayList<String> poiList = new ArrayList<String>();
	private ArrayList<String> ticketList = new ArrayList<String>();
	
	
	private Sparepart sparepart;
	MasterPoi mPoi;
	Ticket ticket;
	
	/**
	 * Fetched on the first POI pick and reused for every later pick while the activity lives.
	 */
	private TrackLog lastLocation;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.trxsparepart_layout);
			context = this;
			dao = StorageDB.getInstance(this);
			builder = new AlertDialog.Builder(this.context);
			
			this.getActionBar().setHomeButtonEnabled(true);
			this.getActionBar().setDisplayShowTitleEnabled(true);
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
			
			// Routes REST responses to onTaskCompleted in this activity.
			rest.listener=this;

			tvAtas = (TextView) findViewById(R.id.tvAtas);
			partId = (EditText) findViewById(R.id.partId);
			partUnit = (EditText) findViewById(R.id.partUnit);
			partMerk = (EditText) findViewById(R.id.partMerk);
			partQty = (EditText) findViewById(R.id.partQty);
			contentList = (ListView) findViewById(R.id.contentList);
			partLatitude = (EditText) findViewById(R.id.partLatitude);
			partLongitude = (EditText) findViewById(R.id.partLongitude);
			partMerk = (EditText) findViewById(R.id.partMerk);
			partName = (EditText) findViewById(R.id.partName);
			poiName = (EditText) findViewById(R.id.poiName);
			createdDate = (EditText) findViewById(R.id.createdDate);
			ticketDesc=(EditText)findViewById(R.id.ticketDesc);
						
			btnPoi = (Button) findViewById(R.id.btnPoi);
			btnPart = (Button) findViewById(R.id.btnPart);
			btnTicket=(Button)findViewById(R.id.btnTicket);
			
			// Unregistered only in the home and back menu branches.
			ContextCompat.registerReceiver(this, reload,new IntentFilter("RELOAD_TICKET"), ContextCompat.RECEIVER_NOT_EXPORTED);
			
			spinnerDialogPoi=new SpinnerDialog(this,poiList,"Cari POI");
			spinnerDialogPart=new SpinnerDialog(this,partList,"Cari Part");
			spinnerDialogTicket=new SpinnerDialog(this,ticketList,"Cari Ticket");
			
			spinnerDialogPoi.bindOnSpinerListener(new OnSpinerItemClick() {
				
				@Override
				public void onClick(String item, int position) {
					try {
						
						mPoi = masterPoiList.get(position);
						poiId=mPoi.getId();
						poiName.setText(mPoi.getName().toString());
						// A ticket chosen for another POI no longer applies.
						ticketId=null;
						ticketDesc.setText("");

						btnTicket.setEnabled(true);
						
						//get Ticket
						Log.e(TAGNAME,"get Ticket...");
						JSONObject ticketFilter = new JSONObject();
						// Asks for OPEN tickets of this agent, with agent id 0 if none is stored;
						// the reply comes back to onTaskCompleted under action ACTION_GET_TICKET.
						ticketFilter.put("agentId",AppMain.secPref.getLong("AGENT_ID",0));
						ticketFilter.put("ticketStatus", "OPEN");	
						ticketFilter.put("lastTicket", 0);			
						rest.restRequestService(context,"TICKET", "ACTION_GET_TICKET",ticketFilter, TAGNAME,null,null);
						
						// If no valid location is returned, the getLatitude call throws, the catch
						// below logs it, and the coordinate fields stay as they were.
						if(lastLocation==null){
							lastLocation = TrackingManager.getInstance(context).getLastValidLocation(false);
						}

						partLatitude.setText(String.valueOf(lastLocation.getLatitude()));
						partLongitude.setText(String.valueOf(lastLocation.getLongitude()));
						
						
					} catch (Exception e) {
						Log.e(TAGNAME, e.getMessage(), e);
					}
					
				}
			});
			
			spinnerDialogPart.bindOnSpinerListener(new OnSpinerItemClick() {
				
				@Override
				public void onClick(String item, int position) {
					// Copies the chosen part into the read-only fields and stamps the current
					// time, then moves focus to quantity, the only value typed by hand.
					sparepart = sparepartList.get(position);

					partUnit.setText(sparepart.getPartUnit());
					partMerk.setText(sparepart.getPartMerk());
					partId.setText(String.valueOf(sparepart.getPartId()));
					createdDate.setText(sdf.format(new Date()));
					partName.setText(sparepart.getPartName().toString());
					
					partQty.requestFocus();
				}
			});
			
			if(spinnerDialogTicket!=null){
				// At this point getData has not run and ticketList is still empty, so this call
				// binds nothing; binding happens after tickets arrive.
				openSpinnerTicket();
			}
			
		    btnPoi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					spinnerDialogPoi.showSpinerDialog();
				}
			});
		    
		    btnPart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					spinnerDialogPart.showSpinerDialog();
				}
			});
		    
		    btnTicket.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The check only logs; the dialog is shown either way.
					if(spinnerDialogTicket!=null)
					{
						Log.e(TAGNAME,"Sppiner Dialog Ticket");
					}
					
					spinnerDialogTicket.showSpinerDialog();
				}
			});
			
			

			// getData must fill the dialog lists before use, and getDataList loads the saved
			// UNSENT rows into the list view.
			getData();
			getDataList();

			contentList.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Disallow the touch request for parent scroll on touch of
					// child view
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});			

		} catch (Exception e) {	
			Log.e(TAGNAME, e.getMessage(), e);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_tambah_trx, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent senderIntent = null;

		switch (item.getItemId()) {
		// Home and action_back behave the same, so the calling screen is told to reload before
		// this one closes.
		case android.R.id.home:
			unregisterReceiver(reload);
			senderIntent = new Intent("RELOAD_TRX_SPAREPART");
			this.sendBroadcast(senderIntent);
			finish();
			return true;
		case R.id.action_back:	
			unregisterReceiver(reload);
			senderIntent = new Intent("RELOAD_TRX_SPAREPART");
			this.sendBroadcast(senderIntent);
			this.finish();
			return true;
		case R.id.action_save:
		// Only an empty quantity is rejected here; with no part picked, partId is empty and
		// saveData fails on parsing and shows its own toast.
		if (partQty.getText() == null || partQty.getText().length() == 0) {
			Toast.makeText(context, "Qty belum dimasukan. Mohon di isi", Toast.LENGTH_SHORT).show();
		} else {
			this.saveData();
			// The form is cleared after every save attempt, including one that saveData rejected.
			this.clearData();
		}
		return true;		
		
		case R.id.action_send:
		 builder.setMessage("Anda ingin kirim ke server?")
				.setPositiveButton("Ya", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Walks the rows loaded by the last getDataList, which are the UNSENT rows
						// on screen; once they are marked INPROGRESS, the refresh below no longer
						// lists them.
						for (TrxSparepart mTrxSparepart : dataList){
							mTrxSparepart.setStatus("INPROGRESS");	
							dao.updateTrxSparePart(mTrxSparepart);
						}
						Intent sIntent = new Intent("SEND_TRX_SPAREPART");
						sendBroadcast(sIntent);
						getDataList();
						Toast.makeText(context, "Data dalam proses pengiriman", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("Tidak",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		 // The builder is shared, so each send sets the message and both buttons again before
		 // showing.
		 builder.show();
		 return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void getData() {
		try {
			sparepartList = dao.getSparePartList(null);
			masterPoiList = dao.getMasterPoi(null);
			
			// poiId is still null when onCreate calls this, so the ticket entries are normally
			// filled later by onTaskCompleted or the reload receiver.
			ticketOpenList=dao.getTicketListByPoi(poiId);
					
			for (Sparepart mSparepart : sparepartList) {
				String listItem = mSparepart.getPartName();
				partList.add(listItem);
			}		
			
			for (MasterPoi masterPoi : masterPoiList) {
				String listItem = masterPoi.getName();
				poiList.add(listItem);
			}				
			
			if (ticketOpenList!=null && ticketOpenList.size() >0){
				for (Ticket mticket : ticketOpenList) {
					String listItem = mticket.ticketDesc;
					ticketList.add(listItem);
				}	
			}	
			
			
			
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}
	

	private void saveData() {
		try {
			TrxSparepart mTrxSparepart = new TrxSparepart();
			
			String strpartId = partId.getText().toString();

			// A null Editable becomes "0"; empty text is stopped earlier by the menu check.
			String strQty = partQty.getText() == null ? "0" : partQty.getText().toString();

			
			// An empty or non-numeric part id throws here, and the catch shows a failure toast
			// with nothing stored.
			mTrxSparepart.setPartId(Long.parseLong(strpartId));
			mTrxSparepart.setAgentId(AppMain.secPref.getLong("AGENT_ID",0));
			mTrxSparepart.setPoiId(poiId);	
			mTrxSparepart.setTicketId(ticketId);
			mTrxSparepart.setQty(Double.parseDouble(strQty));
			mTrxSparepart.setCreatedDate(createdDate.getText().toString());
			// sparepart is the last part picked; if none was picked, partId is empty and parsing
			// has already failed above.
			mTrxSparepart.setPrice(sparepart.getPartPrice());
			mTrxSparepart.setTicketDesc(ticketDesc.getText().toString());
			mTrxSparepart.setStatus("UNSENT");
			mTrxSparepart.setWsid("-");
						
			String strLongitude=partLongitude.getText().toString();
			String strLatitude=partLatitude.getText().toString();
			
			
			mTrxSparepart.setLongitude(strLongitude);
			mTrxSparepart.setLatitude(strLatitude);

			// After the insert, getDataList reloads the UNSENT rows so the new entry appears.
			dao.addTrxSparePart(mTrxSparepart);					
			Toast.makeText(context, "ticketId : "+ticketId+" Data Sukses tersimpan", Toast.LENGTH_SHORT).show();
			getDataList();

		} catch (Exception e) {
			Toast.makeText(context,"Data gagal tersimpan "+ e.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}
	
	/**
	 * POI id, ticket id and description, coordinates and the chosen part are kept, so the next
	 * entry reuses them unless they are picked again.
	 */
	private void clearData() {
		poiName.setText("");
		partId.setText("");
		partQty.setText("");
		createdDate.setText("");
		partUnit.setText("");
		partName.setText("");
		partMerk.setText("");
		poiName.requestFocus();
	}


	private void getDataList() {
		try {		
			// A new adapter is built on each reload, so the delete listener has to be set again
			// every time.
			dataList = dao.getTrxSparePartList("UNSENT",AppMain.secPref.getLong("AGENT_ID",0));	
			listAdapter = new TrxSparepartDetailAdapter(context, dataList);
			contentList.setAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			listAdapter.setCustomButtonListner(AddSparepartActivity.this);
			contentList.invalidateViews();
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}

	@Override
	public void onButtonClickListner(int position, Object value) {
		try {
			TrxSparepart mTrxSparepart = (TrxSparepart) value;
			dao.deleteTrxSparepart(mTrxSparepart.getTrxId());
		
			Toast.makeText(context," Data sukses dihapus " + mTrxSparepart.getPoiName(),
					Toast.LENGTH_SHORT).show();
			
			Thread.sleep(20);
			getDataList();
		} catch (Exception e) {
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}
	
	BroadcastReceiver reload = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Reloads the tickets for the current POI from local storage; a null result makes
				// the loop throw, and that is only logged.
				ticketOpenList=dao.getTicketListByPoi(poiId);
				// keep the spinner entries aligned with the freshly loaded tickets
				ticketList.clear();
				for (Ticket mticket : ticketOpenList) {
			        String listItem = mticket.ticketDesc;
			        ticketList.add(listItem);
			        Log.e(TAGNAME, "Ticket name "+listItem);
				}
			} catch (Exception e) {
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	};


	@Override
	public void onTaskCompleted(Object object) {
		try
		{
			// Expects a JSONObject holding action and data strings; success is read from the
			// shared RestService.status, not from this object.
			JSONObject result=(JSONObject)object;
			String action=result.getString("action");
			String data= result.getString("data");
			if(RestService.status.equalsIgnoreCase("SUCCESS")){
			    if(data.length()!=0)
			    {
				  //get Ticket
			    	  if(action.equalsIgnoreCase("ACTION_GET_TICKET"))
					  {
			    		  JSONArray tkList= new JSONArray(data);
			    		  
			    		  ticketOpenList = new ArrayList<Ticket>();
			    		  
			    		  Log.e(TAGNAME, "Data =>" + data);
			    		  
			    		  // Each array item is mapped to a Ticket with Jackson and kept only if
			    		  // its POI matches; ids are compared as strings, so ticket poiId 7 and
			    		  // poiId 7 both become "7" and match.
			    		  for(int tk=0; tk < tkList.length(); tk++)
						  {
									// map JSONObject to pojo Ticket.class
							   Ticket mTicket = new ObjectMapper().readValue(tkList.get(tk).toString(), Ticket.class);
							     
							    
							    Log.e(TAGNAME, "Data => masuk ticket.poiId "+mTicket.poiId +" = poiId "+poiId);
							    
							    
									if (String.valueOf(mTicket.poiId).equalsIgnoreCase(String.valueOf(poiId))){	
										ticketOpenList.add(mTicket);	
										Log.e(TAGNAME, "Data =>" + poiId + " ticket : " +mTicket.ticketDesc);
									}								
						  }
			    		  
			    		  if(!(ticketList==null))
							{
								// Cleared and refilled in place so the dialog's entries stay in
								// the same order as ticketOpenList.
								ticketList.clear();
							}
			    		  
			    		  for (Ticket mticket : ticketOpenList) {
						        String listItem = mticket.ticketDesc;
						        ticketList.add(listItem);
					    }
			    		  

				    	 // The listener is rebound only when at least one ticket matched the POI.
				    	 if(ticketOpenList.size()!=0)
						    {
				    		   openSpinnerTicket();
						    }					    	     		  
					}				
				  
			    }
			    
			}		
		}catch(Exception e)
		{
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}
	
	void  openSpinnerTicket()
	{
		if(!(ticketList==null) && ticketList.size() > 0)
		{
		   // The listener reads the ticketOpenList field when clicked, so the position indexes
		   // whichever list was loaded last.
		   spinnerDialogTicket.bindOnSpinerListener(new OnSpinerItemClick() {
					
			@Override
			public void onClick(String item, int position) {
					try {
						// The shown text goes into ticketDesc, and the chosen ticket's id becomes
						// the ticketId that saveData stores.
						ticketDesc.setText(item);
						ticket=ticketOpenList.get(position);						
						ticketId=ticket.ticketId;	
						Log.e(TAGNAME, "ticketId ==> "+String.valueOf(ticketId));
					} catch (Exception e) {
						Log.e(TAGNAME, e.getMessage(), e);	
					}						
				}
			});
		}
	}
}

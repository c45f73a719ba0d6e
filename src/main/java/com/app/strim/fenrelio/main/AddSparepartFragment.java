/*
 * A fragment screen for recording spare-part usage at a point of interest. It loads the spare
 * parts and POIs from the local StorageDB into two searchable pick dialogs and fills the form from
 * whatever the user picks. On the save menu action it writes a TrxSparepart row marked UNSENT for
 * the current agent. A pick maps back to the loaded objects by index, so each name list and its
 * object list must stay in the same order. After each save the list below the form is reloaded
 * from the agent's UNSENT rows, while the send menu item only broadcasts a reload intent.
 */
package com.app.strim.fenrelio.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.strim.valuequest.adapter.MasterPoiAdapter;
import com.app.strim.fenrelio.adapter.SparepartAdapter;
import com.app.strim.fenrelio.adapter.TrxSparepartAdapter;
import com.app.strim.fenrelio.base.SystemParam;

import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.MasterPoi;
import id.co.fenrelio.strim.model.apps.Sparepart;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.model.apps.TrxSparepart;
import id.co.fenrelio.strim.net.apps.RestService;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddSparepartFragment  extends BaseFragment  implements  RestService.OnTaskCompleted,
																	 SystemParam{

	private String TAGNAME = "AddSparepartFragment";
	private RestService rest = new RestService();
	
	private Context context = null;
	private StorageDB dao = null;
	private ArrayList<Sparepart> sparepartList = null;
	private ArrayList<MasterPoi> masterPoiList = null;
	private ArrayList<TrxSparepart> dataList = null;
	
	/**
	 * Minute-precision timestamp format; createdDate is stored as text in exactly this form.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private TrxSparepartAdapter listAdapter = null;
		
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
		
	private Button btnSimpan;
	private Button btnPoi;
	private Button btnPart;
	private ListView contentList;

	/**
	 * Set only by the POI dialog; it stays null until a POI is picked, and that null is what
	 * saveData then stores.
	 */
	private Long poiId;
	/**
	 * Set by the part dialog and read by saveData for the price; null until a part is picked.
	 */
	private Sparepart sparepart;
	MasterPoi mPoi;

	/**
	 * Display names for the two pick dialogs; getData fills them so that index i here is index i
	 * in sparepartList or masterPoiList.
	 */
	private ArrayList<String> partList = new ArrayList<String>();
	private ArrayList<String> poiList = new ArrayList<String>();
	private SparepartAdapter sparepartAdapter;
	private MasterPoiAdapter poiAdapter;
	SpinnerDialog spinnerDialogPoi;
	SpinnerDialog spinnerDialogPart;
	
	private TrackLog lastLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The container's context is kept for adapters and toasts; container is dereferenced
		// directly, so it must be non-null here.
		context = container.getContext();
		dao = StorageDB.getInstance(getActivity());

		View view = inflater.inflate(R.layout.trxsparepart_layout, container, false);
		rest.listener = this;
		setHasOptionsMenu(true);
						
		tvAtas = (TextView)view.findViewById(R.id.tvAtas);
		partId = (EditText)view.findViewById(R.id.partId);
		partUnit = (EditText)view.findViewById(R.id.partUnit);
	
		partMerk = (EditText)view.findViewById(R.id.partMerk);
		partQty = (EditText)view.findViewById(R.id.partQty);
	
		contentList = (ListView)view.findViewById(R.id.contentList);
		
		partLatitude = (EditText)view.findViewById(R.id.partLatitude);
		partLongitude = (EditText)view.findViewById(R.id.partLongitude);		
		
		partMerk = (EditText)view.findViewById(R.id.partMerk);
		partName = (EditText)view.findViewById(R.id.partName);
		
		poiName = (EditText)view.findViewById(R.id.poiName);
		createdDate = (EditText)view.findViewById(R.id.createdDate);
		
		btnPoi = (Button)view.findViewById(R.id.btnPoi);
		btnPart = (Button)view.findViewById(R.id.btnPart);
		
		// The fix is fetched only while the field is still null, so a fragment instance keeps its
		// first location for later views too.
		if(lastLocation == null){
			lastLocation = TrackingManager.getInstance(getActivity()).getLastValidLocation(false);
		}
		
		partLatitude.setText(String.valueOf(lastLocation.getLatitude()));
		partLongitude.setText(String.valueOf(lastLocation.getLongitude()));
				
		spinnerDialogPoi = new SpinnerDialog(getActivity(),poiList,"Cari POI");
		spinnerDialogPart = new SpinnerDialog(getActivity(),partList,"Cari Part");
		
		spinnerDialogPoi.bindOnSpinerListener(new OnSpinerItemClick() {
			
			@Override
			public void onClick(String item, int position) {
				// position indexes masterPoiList because poiList was built from it in the same
				// order; for example, picking the third name reads masterPoiList.get(2).
				mPoi = masterPoiList.get(position);
				poiId = mPoi.getId();
				
				poiName.setText(mPoi.getName().toString());
				
				
			}
		});

		spinnerDialogPart.bindOnSpinerListener(new OnSpinerItemClick() {
			
			@Override
			public void onClick(String item, int position) {
				// Same index mapping as the POI dialog. createdDate is stamped with the time of
				// picking, not the time of saving.
				sparepart = sparepartList.get(position);
				partUnit.setText(sparepart.getPartUnit());
				partMerk.setText(sparepart.getPartMerk());
				partId.setText(String.valueOf(sparepart.getPartId()));
				createdDate.setText(sdf.format(new Date()));
				partName.setText(sparepart.getPartName().toString());
				
			}
		});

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

		// getData must run before a dialog is opened, since both click handlers index into the
		// lists it loads; getDataList then shows the unsent rows.
		getData();
		getDataList();

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	private void getDataList(){
		try{
		  // Rows are filtered by status UNSENT and the stored AGENT_ID, which falls back to 0 when
		  // no agent id is saved.
		  dataList = dao.getTrxSparePartList("UNSENT", AppMain.secPref.getLong("AGENT_ID", 0L));
		  if(dataList != null){
			  // A null or empty result leaves whatever adapter the list already has in place.
			  if(dataList.size() != 0){
				  listAdapter = new TrxSparepartAdapter(context,dataList);
				  contentList.setAdapter(listAdapter);
				  listAdapter.notifyDataSetChanged();
				  
			  }
		  }
		}catch(Exception ex){
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
	}
	
	
	/**
	 * Names are filled anew in the same order as the loaded objects, which keeps the list positions
	 * aligned. Any exception is only logged, so the lists may stay partly filled.
	 */
	private void getData(){
		try{
		  sparepartList = dao.getSparePartList(null);
		  masterPoiList = dao.getMasterPoi(null);
		  partList.clear();
		  poiList.clear();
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
	 * REST results are not handled on this screen; the interface lets rest hold this fragment as
	 * its listener.
	 */
	@Override
	public void onTaskCompleted(Object obj) {
	}
	
	private void saveData(){
		try{
			TrxSparepart data = new TrxSparepart();
			// partId is filled only by picking a part; an empty field makes Long.parseLong throw,
			// and the catch below shows the failure toast.
			String spartId = partId.getText().toString();
			// The quantity must be text that Double.parseDouble accepts; an empty field gives ""
			// and throws the same way as a bad part id.
			String sqty = partQty.getText()==null ? "0" : partQty.getText().toString();
			data.setPartId(Long.parseLong(spartId));
			
			data.setAgentId(AppMain.secPref.getLong("AGENT_ID", 0L));
			data.setPoiId(poiId);
			data.setQty(Double.parseDouble(sqty));
			data.setCreatedDate(createdDate.getText().toString());
			// Price comes from the picked Sparepart object, not from a form field.
			data.setPrice(sparepart.getPartPrice());

			data.setStatus("UNSENT");
			// New rows start as UNSENT with wsid "-"; getDataList queries that same status, so the
			// new row appears in the list.
			data.setWsid("-");
			
			dao.addTrxSparePart(data);
			Toast.makeText(context,"Data Sukses tersimpan", Toast.LENGTH_SHORT).show();
			getDataList();

		}catch(Exception ex){
			Toast.makeText(context,"Data gagal tersimpan " + ex.getMessage(), Toast.LENGTH_SHORT).show();
			Log.e(TAGNAME,ex.getMessage(),ex);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items already in the menu are removed, so only the items from menu_tambah_trx remain.
		menu.clear();

		inflater.inflate(R.menu.menu_tambah_trx, menu);

		// On a MenuBuilder, the non-public setOptionalIconsVisible is called through reflection so
		// overflow items show their icons. A missing method is only logged, but any other
		// reflection failure is rethrown as a RuntimeException.
		if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Method m = menu.getClass().getDeclaredMethod(
						"setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (NoSuchMethodException e) {
				Log.e(TAGNAME, "onMenuOpened", e);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // This item neither saves nor sends anything itself; it only broadcasts
        // RELOAD_TRX_SPAREPART for a receiver to act on.
        if (itemId == R.id.menu_send_data) {
        	try{
        		Intent intent = new Intent("RELOAD_TRX_SPAREPART");
        		getActivity().sendBroadcast(intent);

            }catch(Exception ex){
    			Log.e(TAGNAME,ex.getMessage(),ex);
    		}
	
            return true;
        }
        if (itemId == R.id.action_save) {
        	saveData();
        	return true;
        }
        return super.onOptionsItemSelected(item);
		
	}
	

}

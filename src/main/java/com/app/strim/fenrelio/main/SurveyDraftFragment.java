/*
 * Shows a saved survey draft as an editable form and saves it again as a draft or as a submission.
 * onCreateView reads the fragment arguments and the draft map, then resolves the POI and the
 * survey through StorageDB. renderSurveyForm then inflates one widget per form item, fills it from
 * the draft map, the arguments or fixed rules, and wraps each in a FormData. Photo, signature and
 * barcode buttons are keyed by their view id in three tables, and that id is also the request code
 * of the activity each button starts, which is how onActivityResult puts captures, signatures and
 * scans back into the right field. onClick validates every FormData and hands them to
 * SubmitDataThread, while timer fields tick on one shared Timer that onDestroyView cancels.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.app.strim.fenrelio.util.FUtils;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.FormData;
import id.co.fenrelio.strim.model.apps.Geoposition;
import id.co.fenrelio.strim.model.apps.OptionItem;
import id.co.fenrelio.strim.model.apps.PoIItem;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.SurveyFormItem;
import id.co.fenrelio.strim.model.apps.TrackLog;
import id.co.fenrelio.strim.util.apps.DateUtil;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also the click listener for the back, home, submit and draft buttons and for the photo buttons
 * and photo images.
 */
public class SurveyDraftFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Argument key under which a captured image path can arrive; renderSurveyForm restores
	 * currentCapturedImage from it.
	 */
	private static final String CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS = "cameraActivityImagePath";
	/**
	 * Line count given to TYPE_TEXTAREA edit fields; plain text fields keep the layout's default.
	 */
	private final int TEXTAREA_NUM_LINES = 4;
	private static final String TAGNAME = "SurveyActivity";
	/**
	 * Ids switched on by createDialog, each choosing the title, message and buttons of one
	 * non-cancelable alert.
	 */
	private static final int DIALOG_INVALID_SURVEY = 2001;
	private static final int DIALOG_SUBMIT_SURVEY_RESULT = 2002;
	private static final int DIALOG_DRAFT_SURVEY_RESULT = 2012;
	private static final int DIALOG_CONFIRM_BACK = 2003;
	private static final int DIALOG_CONFIRM_BACK_TO_HOME = 2004;
	/**
	 * Id of the most recently created barcode button, set in renderSurveyForm.
	 */
	private int idTempBarcode = 0;
	/**
	 * File the camera app writes into; one file serves every photo field, so onActivityResult
	 * reads whichever capture was started last.
	 */
	public File currentCapturedImage = null;
	private Survey currentSurvey;
	/**
	 * One entry per rendered form item, in form order; validation and saving walk it in that
	 * order.
	 */
	private ArrayList<FormData> formData;
	private String dialogMessage;
	/**
	 * Fetched at most once per render, so the latitude and longitude fields show the same fix.
	 */
	private TrackLog lastLocation;
	private String toastMessage = "";
	/**
	 * Set from the POI bundle or from the database by POI id, and left null when neither is given;
	 * hidden id and route values and photo file names then fall back to 0.
	 */
	private PoIItem currentPoI;
	private ProgressDialog progressDialog;
	private int progressState;
	private boolean flagNewPoi;
	/**
	 * These three tables map a button's view id to its FormData; the same id is the request code
	 * of the activity that button starts, so onActivityResult finds the field by request code.
	 */
	private Hashtable<Integer, FormData> cameraInputs;
	private Hashtable<Integer, FormData> barcodeInputs;
	private Hashtable<Integer, FormData> signInputs;
	/**
	 * Default value of a plan_flag hidden field; a POI bundle replaces it with its PLAN_FLAG
	 * string.
	 */
	private String planFlag = "Y";
	/**
	 * Set to the POI id and then to the survey id, so with a valid survey it ends as the survey
	 * id.
	 */
	private long imageIndicator = 0;
	private String form_type = null;
	private Long surveyId = 0L;
	private Long ticketId = 0L;
	/**
	 * Passed to every save; replaced by the POI_TICKET argument, which is null when the arguments
	 * lack that key.
	 */
	private String poiTicket = "N";
	/**
	 * Saved field values of the draft, keyed by form field name; text, combo box and photo fields
	 * are filled from it.
	 */
	private Map<String,Object> mapData = null;
	/**
	 * Given to each saveDataToDB call together with the "UPDATE" mode.
	 */
	private Long reportId = 0L;
	
	/**
	 * Takes the draft's field values; mapData must be non-null, and its "reportId" entry must be a
	 * Long or absent, or this constructor throws.
	 */
	public SurveyDraftFragment(Map<String,Object> mapData){
		this.mapData = mapData;
		this.reportId = (Long) mapData.get("reportId");
		Log.e(TAGNAME, "reportId : " + reportId);
		Log.e(TAGNAME, "SurveyDraftFragment => " + mapData);
	}

	/**
	 * Used when Android recreates the fragment: mapData then comes from the arguments, where
	 * DraftFragment puts it under "id.co.fenrelio.strim.DRAFT_DATA".
	 */
	public SurveyDraftFragment(){
	}
	
	/**
	 * Reads the arguments, resolves the POI and the survey, then renders the form. Any exception,
	 * such as a draft value missing for a text field, is logged and turns into the invalid-survey
	 * dialog, and the partly built view is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.template, container, false);
		// The form's back and home buttons ask before the changes are discarded.
		rootView.findViewById(R.id.imgButtonBack).setOnClickListener(this);
		rootView.findViewById(R.id.imgButtonHome).setOnClickListener(this);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extras = getArguments();
		StorageDB sdb = StorageDB.getInstance(getActivity());
		// Reset first; only the FRAGMENT_NEW_POI argument can set it.
		flagNewPoi = false;
		try{
			setHasOptionsMenu(true);
			if( extras != null){
				// After recreation the no-argument constructor leaves mapData null, so the draft
				// map and reportId are read from the arguments instead.
				if(mapData == null){
					mapData = (Map<String,Object>) extras.getSerializable("id.co.fenrelio.strim.DRAFT_DATA");
					reportId = (Long) mapData.get("reportId");
				}
				// Bundle.getLong returns 0 for a missing key, so a missing survey id leads to the
				// invalid-survey dialog below.
				surveyId = extras.getLong("id.co.fenrelio.strim.SURVEY_ID");
				long poiId = extras.getLong("id.co.fenrelio.strim.POI_ID");
				flagNewPoi = extras.getBoolean("id.co.fenrelio.strim.FRAGMENT_NEW_POI",false);
				ticketId = extras.getLong("id.co.fenrelio.strim.TICKET_ID");
				poiTicket = extras.getString("id.co.fenrelio.strim.POI_TICKET");
				// A POI bundle takes precedence over a POI id: its values build the PoIItem
				// directly and mark the form as FORM_POI.
				if(extras.containsKey("id.co.fenrelio.strim.POI_BUNDLE")){
					Bundle poiBundle = extras.getBundle("id.co.fenrelio.strim.POI_BUNDLE");
						form_type = "FORM_POI";	
						Geoposition geoposition = null;
						// The location is set only when both coordinates are present; otherwise
						// the PoIItem gets a null location, and the log line prints 0.0 for a
						// missing key.
						if(poiBundle.containsKey("LATITUDE") & poiBundle.containsKey("LONGITUDE"))
						{
							geoposition = new Geoposition(poiBundle.getDouble("LATITUDE"),poiBundle.getDouble("LONGITUDE"));
						}
						Log.e(TAGNAME,"LATITUDE => " + poiBundle.getDouble("LATITUDE") + " LONGITUDE => " + poiBundle.getDouble("LONGITUDE"));
						imageIndicator = poiBundle.getLong("ID");
						currentPoI = new PoIItem(poiBundle.getLong("ID"),poiBundle.getLong("ROUTE_ID"),poiBundle.getString("NAME"),poiBundle.getString("ADDRESS"),
								poiBundle.getString("VILLAGE"),poiBundle.getString("DISTRICY"),poiBundle.getString("CITY"),
								poiBundle.getString("PROVINCE"), geoposition,
								poiBundle.getBoolean("VISITED"),poiBundle.getString("ATTRIBUTE1"),
								poiBundle.getLong("TICKET_ID"));
						planFlag = poiBundle.getString("PLAN_FLAG");
				}
				else if(poiId != 0){
					imageIndicator = poiId;
					currentPoI = sdb.getPoiByPoiId(poiId);
					currentPoI.setTicketId(ticketId);
					if(currentPoI.getLocation() == null){
						Geoposition geoposition = new Geoposition(currentPoI.getLat(),currentPoI.getLon());
						currentPoI.setLocation(geoposition);
					}
				}
				if(surveyId == 0){
					createDialog(DIALOG_INVALID_SURVEY);
				} else {
					// currentSurvey must be set before renderSurveyForm, which reads its id, table
					// name and SLA type.
					currentSurvey = sdb.getSurveyInfo(surveyId);
					imageIndicator = surveyId;
					TextView title = (TextView) rootView.findViewById(R.id.textTitle);
					// A survey on the poi table opened without a POI id is titled as a new POI;
					// every other survey shows its own name.
					if(currentSurvey.getTableName().equals("poi") && poiId == 0){
						title.setText(R.string.title_new_poi);
					}else{
						title.setText(currentSurvey.getName());
					}
					if(currentPoI != null){
						TextView subtitle = (TextView) rootView.findViewById(R.id.textSubtitle);
						subtitle.setVisibility(View.VISIBLE);
						subtitle.setText(currentPoI.getName());
					}
					renderSurveyForm(extras, rootView);
				}
			} else {
				createDialog(DIALOG_INVALID_SURVEY);
			}
			
			// Keeps this instance, with its FormData list, mapData and startJob, across
			// configuration changes.
			setRetainInstance(true);
		} catch(Exception e){
			Log.e(TAGNAME, e.getMessage(), e);
			createDialog(DIALOG_INVALID_SURVEY);
		}
		return rootView;
	}
	
	/**
	 * Tells MainActivity which fragment is showing so the drawer can mark it.
	 */
	@Override
	public void onResume(){
		super.onResume();
		((MainActivity) getActivity()).setDrawerSelected(this);
	}

	/**
	 * Stops the timer fields' ticking with the views they update; the next onCreateView starts a
	 * new timer.
	 */
	@Override
	public void onDestroyView(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Builds one widget per SurveyFormItem inside a single inner LinearLayout, wraps each in a
	 * FormData and adds it to formData in item order. Values come from mapData, from the arguments
	 * bundle, or from fixed rules for hidden fields. The submit and draft buttons, which onClick
	 * handles, are appended last.
	 */
	private void renderSurveyForm(Bundle bundle, View rootView){
		formData = new ArrayList<FormData>();
		ArrayList<SurveyFormItem> formItems;
		formItems = StorageDB.getInstance(getActivity()).getSurveyFormData(currentSurvey.getId());
		Iterator<SurveyFormItem> iterator = formItems.iterator();
		LinearLayout linearLayoutContent = (LinearLayout) rootView.findViewById(R.id.contentLayout);
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		SurveyFormItem currentItem;
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.content_linear_layout, null);
		linearLayoutContent.addView(linearLayout);
		TextView txtLabel;
		EditText editText;
		// Every inflated template reuses the same layout ids, so each view is given the next id
		// from 8000 upward right after it is looked up; the next findViewById on the layout id
		// then reaches only the newly inflated copy. For example, the first text field gets label
		// 8000 and edit 8001, and the next field starts at 8002.
		int viewId = 8000;
		
		cameraInputs = new Hashtable<Integer, FormData>();
		barcodeInputs = new Hashtable<Integer, FormData> ();
		signInputs = new Hashtable<Integer, FormData> ();
		
		// A capture path saved in the arguments brings back the pending camera file.
		if(bundle.containsKey(CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS)){
			currentCapturedImage = new File(bundle.getString(CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS));
		}
		
		int itemType;
	
		while(iterator.hasNext()){
			currentItem = iterator.next();
			itemType = currentItem.getType();
			String fieldname = currentItem.getName();
			switch(itemType){
				case SurveyFormItem.TYPE_TEXTFIELD :
				case SurveyFormItem.TYPE_TEXTAREA :
					layoutInflater.inflate(R.layout.editfield, linearLayout);
					txtLabel = (TextView) rootView.findViewById(R.id.editfieldLabel);
					txtLabel.setText(currentItem.getLabel());
					txtLabel.setId(viewId++);
					editText = (EditText) rootView.findViewById(R.id.editfieldEdit);
					// Bundle text is set first, but the mapData value below replaces it.
					if(bundle.containsKey(currentItem.getName())){
						editText.setText(bundle.getString(currentItem.getName()));
					}
					if(itemType == SurveyFormItem.TYPE_TEXTAREA){
						editText.setLines(TEXTAREA_NUM_LINES);
					}
					// The input type follows the data type; any other data type keeps the layout's
					// own input type.
					switch(currentItem.getDataType()){
						case SurveyFormItem.DATA_TYPE_STRING :
							try{
							editText.setInputType(InputType.TYPE_CLASS_TEXT);
							}catch(Exception e){
								Log.e(TAGNAME, e.getMessage(), e);	
							}
							break;
						case SurveyFormItem.DATA_TYPE_INT :
						case SurveyFormItem.DATA_TYPE_LONG :
							try{
							editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
							}catch(Exception e){
								Log.e(TAGNAME, e.getMessage(), e);	
							}
							break;
						case SurveyFormItem.DATA_TYPE_DOUBLE :
							try{
							editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
							}catch(Exception e){
								Log.e(TAGNAME, e.getMessage(), e);	
							}
							break;
						default :
							break;
					}
					// A positive maximum length becomes a length filter; 0 or less leaves the
					// input unbounded.
					if(currentItem.getMaxLength() > 0){
						InputFilter[] filterArray = { new InputFilter.LengthFilter(currentItem.getMaxLength()) };
						editText.setFilters(filterArray);
					}
					if(currentItem.isReadOnly()){
						editText.setFocusable(false);
						editText.setEnabled(false);
					}
					editText.setId(viewId++);
					// The draft value wins over any bundle text. A field name missing from mapData
					// throws here, and onCreateView then shows the invalid-survey dialog.
					editText.setText(mapData.get(fieldname).toString());
					formData.add(new FormData(currentItem, editText));
					break;
				case SurveyFormItem.TYPE_COMBOBOX :
				case SurveyFormItem.TYPE_WSID :
					layoutInflater.inflate(R.layout.combobox, linearLayout);
					txtLabel = (TextView) rootView.findViewById(R.id.comboBoxLabel);
					txtLabel.setText(currentItem.getLabel());
					txtLabel.setId(viewId++);
					Spinner spinner = (Spinner) rootView.findViewById(R.id.comboBoxSpinner);
					// Options saved in the bundle under the field name plus "-_-options" replace
					// the item's own list.
					ArrayList<OptionItem> options = bundle.containsKey(currentItem.getName()+"-_-options") ?
							bundle.<OptionItem>getParcelableArrayList(currentItem.getName()+"-_-options") : currentItem.getOptions(); 
					ArrayAdapter<OptionItem> arrayAdapter = new ArrayAdapter<OptionItem>(getActivity(), R.layout.spinner_view_closed, options);
					arrayAdapter.setDropDownViewResource(R.layout.spinner_view_dropdown);
					spinner.setAdapter(arrayAdapter);
					// Selects the first option whose value equals the draft value; with no match
					// the spinner keeps its default selection.
					if(mapData.get(fieldname)!=null && fieldname.equalsIgnoreCase(currentItem.getName())){
						String comboListSelect = mapData.get(fieldname).toString();
						int idx = 0;
						for(OptionItem option: options) {
							if (option.getValue().equals(comboListSelect)) {
								spinner.setSelection(idx);
							    break;
							}
							idx++;
						}
					}
					if(currentItem.isReadOnly()){
						spinner.setFocusable(false);
						spinner.setEnabled(false);
					}
					spinner.setId(viewId++);
					// Then any option with a positive id whose value matches the ticketDesc
					// preference is selected and the spinner is locked, copying the survey's SLA
					// type onto the item. The loop does not stop at a match, so the last match
					// stays selected.
					int idx = 0;
					for(OptionItem option: options) {
						if (option.getId() != null && option.getId() > 0 && 
		    				option.getValue().equalsIgnoreCase(AppMain.secPref.getString("ticketDesc", null))) {
							currentItem.setSla_Type(currentSurvey.getSla_type());
							spinner.setSelection(idx);
							spinner.setFocusable(false);
							spinner.setEnabled(false);
						}
						idx++;
					}
					
					formData.add(new FormData(currentItem, spinner));
					break;
				case SurveyFormItem.TYPE_RADIOBUTTON :
					layoutInflater.inflate(R.layout.radiogroup, linearLayout);
					txtLabel = (TextView) rootView.findViewById(R.id.radioGroupLabel);
					txtLabel.setText(currentItem.getLabel());
					txtLabel.setId(viewId++);
					RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupButtons);
					radioGroup.setId(viewId++);
					ArrayList<OptionItem> radiogroupOptions = bundle.containsKey(currentItem.getName()+"-_-options") ?
									bundle.<OptionItem>getParcelableArrayList(currentItem.getName()+"-_-options") : currentItem.getOptions();
					RadioButton radioButton;
					Iterator<OptionItem> ite = radiogroupOptions.iterator();
					String currentRadioSelect = bundle.containsKey(currentItem.getName()) ? bundle.getString(currentItem.getName()) : null;
					OptionItem itemOption;
					
					// The first option is always created checked and is not compared with the
					// saved value.
					if(ite.hasNext()){
						itemOption = ite.next();
						layoutInflater.inflate(R.layout.radiobutton, radioGroup);
						radioButton = (RadioButton) rootView.findViewById(R.id.radioButtonItem); 
						radioButton.setText(itemOption.getLabel());
						radioButton.setId(viewId++);
						radioButton.setChecked(true);
						if(currentItem.isReadOnly()){
							radioButton.setFocusable(false);
							radioButton.setEnabled(false);
						}
					}
					
					// Later options are also set checked when their value equals the value saved
					// in the bundle under the field name.
					while(ite.hasNext()){
						itemOption = ite.next();
						layoutInflater.inflate(R.layout.radiobutton, radioGroup);
						radioButton = (RadioButton) rootView.findViewById(R.id.radioButtonItem);
						radioButton.setText(itemOption.getLabel());
						radioButton.setId(viewId++);
						if(currentRadioSelect != null && itemOption.getValue().equals(currentRadioSelect)){
							radioButton.setChecked(true);
						}
						if(currentItem.isReadOnly()){
							radioButton.setFocusable(false);
							radioButton.setEnabled(false);
						}
					}
					if(currentItem.isReadOnly()){
						radioGroup.setFocusable(false);
						radioGroup.setEnabled(false);
					}
					formData.add(new FormData(currentItem, radioGroup));
					break;
				case SurveyFormItem.TYPE_TEXTHIDDEN :
					// Hidden fields get no widget; their value is chosen here from the field name,
					// with the checks tried in the order written.
					String fieldValue = "Y";
					
					if(fieldname.equals("agent_id")){
						fieldValue = String.valueOf(AppMain.secPref.getLong("AGENT_ID", 0));
					}else if(fieldname.equals("id") && currentSurvey.getTableName().equals("poi") || fieldname.equals("poi_id")) {
						fieldValue = (currentPoI != null) ? String.valueOf(currentPoI.getId()) :	"0";
				
					}else if(fieldname.toLowerCase().equals("visit_time")){
						// visit_time and visit_date both get the current time as formatted by
						// DateUtil.
						fieldValue = DateUtil.toDateTimeString(new Date(),true);
					}else if(fieldname.toLowerCase().equals("visit_notes")){
						fieldValue = "";
					}else if(fieldname.toLowerCase().equals("visit_date")){
						fieldValue = DateUtil.toDateTimeString(new Date(),true);
					}else if(fieldname.toLowerCase().equals("visit_flag") || fieldname.toLowerCase().equals("survey_flag")) {
						fieldValue = "Y";
					}else if(fieldname.toLowerCase().equals("plan_flag")) {
						fieldValue = planFlag;
					}else if(fieldname.equals("route_id")){
						fieldValue = (currentPoI != null) ?	String.valueOf(currentPoI.getRouteId()) :	"0";
					}else{
						// Other hidden fields take the bundle value. Without one, date and string
						// fields get null, which becomes an empty string below, and every other
						// type gets "0".
						fieldValue = bundle.containsKey(fieldname) ? bundle.getString(fieldname) : 
							(currentItem.getDataType() == SurveyFormItem.DATA_TYPE_DATE || currentItem.getDataType() == SurveyFormItem.DATA_TYPE_STRING) ? null : "0";
					}
					// planFlag or a bundle value can be null here, so FormData always receives a
					// non-null string.
					if(fieldValue == null)
						fieldValue = "";
					FormData fdata = new FormData(currentItem, fieldValue);
					formData.add(fdata);
					break;
				case SurveyFormItem.TYPE_BARCODE :
					layoutInflater.inflate(R.layout.barcode, linearLayout);
					txtLabel = (TextView) rootView.findViewById(R.id.barcodeLabel);
					txtLabel.setText(currentItem.getLabel());
					txtLabel.setId(viewId++);
					final EditText barcodeNumber = (EditText) rootView.findViewById(R.id.barcodeNumber);
					// The barcode number is read-only, so only a scan result fills it.
					barcodeNumber.setFocusable(false);
					barcodeNumber.setEnabled(false);
					barcodeNumber.setId(viewId++);
					// The button takes the id after the number field; that id keys barcodeInputs
					// and is the scan request code.
					idTempBarcode = viewId;
					TextView barcodeButton = (TextView) rootView.findViewById(R.id.barcodeButton);
					barcodeButton.setId(viewId);
					barcodeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts the ZXing scan intent; the result returns to onActivityResult
							// with the button id as the request code.
							startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), v.getId());
						}
					});
					// Two FormData wrap the same EditText: one is for the scan-result lookup, the
					// other for validation and saving.
					FormData fbdata = new FormData(currentItem, barcodeNumber);
					barcodeInputs.put(viewId++, fbdata);
					FormData fapdata = new FormData(currentItem, barcodeNumber);
					formData.add(fapdata);
					break;
				case SurveyFormItem.TYPE_PHOTO :
					// A path saved under the field name is loaded into the FormData below, after
					// the draft photo is handled.
					String imagePath = bundle.containsKey(currentItem.getName()) ? bundle.getString(currentItem.getName()) : null;
					if(imagePath != null){
						Log.e("Camera", imagePath);
					}
					layoutInflater.inflate(R.layout.camera, linearLayout);
					txtLabel = (TextView) rootView.findViewById(R.id.cameraLabel);
					txtLabel.setText(currentItem.getLabel());
					txtLabel.setId(viewId++);
					ImageView imageViewIcon = (ImageView) rootView.findViewById(R.id.cameraImage);
					imageViewIcon.setId(viewId++);
					imageViewIcon.setOnClickListener(this);
					TextView cameraButton = (TextView) rootView.findViewById(R.id.cameraButton);
					// The camera button gets the id right after the image view; onClick relies on
					// this to map an image tap to its field.
					cameraButton.setId(viewId);
					cameraButton.setOnClickListener(this);
					
					// A draft photo is stored as a file name relative to FUtils.path and is shown
					// scaled by decodeFile with a 640 limit.
					if(mapData.get(fieldname) != null){
						try{
							String path = FUtils.path(getActivity().getApplicationContext()) + "/";
							imageViewIcon.setImageBitmap(decodeFile(path+ mapData.get(fieldname).toString(), 640));
							imageViewIcon.setAdjustViewBounds(true);
						}catch(Exception e){
							Log.e("SurveyActivity", e.getMessage(), e);
						}
					}
					
					FormData fcdata = new FormData(currentItem, imageViewIcon);
					
					if(mapData.get(fieldname) != null){
						try{
							String path = FUtils.path(getActivity().getApplicationContext()) + "/";
							// The full path is kept on the FormData as its extra value, alongside
							// the widget.
							fcdata.setItemExtraValue(path + mapData.get(fieldname).toString());
						}catch(Exception e){
							Log.e("SurveyActivity", e.getMessage(), e);
						}
					}
					
					// Keyed by the camera button id, which is also the capture request code.
					cameraInputs.put(viewId++, fcdata);
					if(imagePath != null){
						try{
							fcdata.setFileImagePath(imagePath, this.getActivity().getWindowManager().getDefaultDisplay().getWidth());
						} catch(Exception e){
							Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					formData.add(fcdata);
					break;
				case SurveyFormItem.TYPE_SIGNATURE :
					// A signature path saved in the arguments is loaded into the FormData below.
					String imageSignPath = bundle.containsKey(currentItem.getName()) ? bundle.getString(currentItem.getName()) : null;
					if(imageSignPath != null){
						Log.e("Sign", imageSignPath);
					}
					layoutInflater.inflate(R.layout.sign, linearLayout);
					txtLabel = (TextView) rootView.findViewById(R.id.signLabel);
					txtLabel.setText(currentItem.getLabel());
					txtLabel.setId(viewId++);
					ImageView imageViewSign = (ImageView) rootView.findViewById(R.id.signImage);
					imageViewSign.setId(viewId++);
					TextView signButton = (TextView) rootView.findViewById(R.id.signButton);
					signButton.setId(viewId);
					
					signButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), CaptureSignatureActivity.class);
				            startActivityForResult(intent,v.getId());
						}
					});
					
					// keyed by the button id, which is the request code of the signature activity
					FormData fsdata = new FormData(currentItem, imageViewSign);
					signInputs.put(viewId++, fsdata);
					if(imageSignPath != null){
						try{
							fsdata.setFileImagePath(imageSignPath, this.getActivity().getWindowManager().getDefaultDisplay().getWidth());
						} catch(Exception e){
							Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					formData.add(fsdata);
					break;
				case SurveyFormItem.TYPE_LONGITUDE :
				case SurveyFormItem.TYPE_LATITUDE :
					// The location is fetched once and reused, so the latitude and longitude
					// fields come from one fix.
					if(lastLocation == null){
						lastLocation = TrackingManager.getInstance(getActivity()).getLastValidLocation(false);
					}
					String coordinate = bundle.containsKey(currentItem.getName()) ? bundle.getString(currentItem.getName()) : null;
					layoutInflater.inflate(R.layout.editfield, linearLayout);
					txtLabel = (TextView) rootView.findViewById(R.id.editfieldLabel);
					txtLabel.setText(currentItem.getLabel());
					txtLabel.setId(viewId++);
					editText = (EditText) rootView.findViewById(R.id.editfieldEdit);
					if(lastLocation == null){
						editText.setText("360"); // coordinate invalid
					} else {
						if(itemType == SurveyFormItem.TYPE_LATITUDE){
							editText.setText(String.valueOf(lastLocation.getLatitude()));
						} else {
							editText.setText(String.valueOf(lastLocation.getLongitude()));
						}
					}
					editText.setEnabled(false);
					editText.setFocusable(false);
					editText.setId(viewId++);
					formData.add(new FormData(currentItem, editText));
					break;
					// Each timer field resets the shared startTime and adds its own one-second
					// task to the single Timer, which onDestroyView cancels.
					case SurveyFormItem.TYPE_TIMER :
						layoutInflater.inflate(R.layout.timer, linearLayout);
						txtLabel = (TextView) rootView.findViewById(R.id.timerLabel);
						txtLabel.setText(currentItem.getLabel());
						txtLabel.setId(viewId++);
						EditText timerText = (EditText) rootView.findViewById(R.id.timerValue);
						timerText.setFocusable(false);
						timerText.setEnabled(false);
						timerText.setId(viewId++);
						startTime = SystemClock.uptimeMillis();
						if(timer == null)
							timer = new Timer();
						timer.scheduleAtFixedRate(createRunnableTimer(timerText),0, 1000L);
						formData.add(new FormData(currentItem, timerText));
						break;
				default :
					break;
			}
		}
		
		// The submit and draft buttons come after all fields, in that order.
		layoutInflater.inflate(R.layout.submit_button, linearLayout);
		TextView txtSubmit = (TextView) rootView.findViewById(R.id.btnSubmit);
		txtSubmit.setOnClickListener(this);
		
		layoutInflater.inflate(R.layout.draft_button, linearLayout);
		TextView txtDraft = (TextView) rootView.findViewById(R.id.btnDraft);
		txtDraft.setOnClickListener(this);
		
	}
	
	/**
	 * Builds and shows a non-cancelable alert for the given id. The invalid-survey and
	 * submit-result dialogs offer only OK, which backs out of the fragment, while the confirm
	 * dialogs add a No button that just closes the dialog.
	 */
	protected void createDialog(int dialogId){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		switch(dialogId){
			case DIALOG_INVALID_SURVEY:
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.error_invalid_survey);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(getActivity() != null){
							getActivity().onBackPressed();
						}
					}
				});
				break;
			case DIALOG_SUBMIT_SURVEY_RESULT:
				// A progress dialog that is still open is closed before the result is shown.
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				dialogMessage = getString(R.string.message_form_submit_success);
				builder.setTitle(R.string.app_name);
				builder.setMessage(dialogMessage);
				builder.setPositiveButton(android.R.string.ok, new GoBackListener());
				break;
			case DIALOG_CONFIRM_BACK:
			case DIALOG_CONFIRM_BACK_TO_HOME:
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.confirm_discard_survey_changes);
				if(dialogId == DIALOG_CONFIRM_BACK){
					builder.setPositiveButton(R.string.yes_label, new GoBackListener());
				} else {
					builder.setPositiveButton(R.string.yes_label, new GoBackListener());
				}
				builder.setNegativeButton(R.string.no_label, null);
				break;
			default:
		}
		builder.create();
		builder.show();
	}
	
	/**
	 * Backs out through the activity's back handling; getActivity is checked because it returns
	 * null once the fragment is detached.
	 */
	private class GoBackListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which)
        {
			if(getActivity() != null){
				getActivity().onBackPressed();
			}
        }
	}
	
	/**
	 * Dispatches by view id. Submit and draft validate every field and then save, back and home
	 * ask for confirmation, and any other id is looked up as a camera button or, one id higher, as
	 * the camera button of a tapped photo image.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.btnSubmit){
			// The first field whose validate returns a message stops the save and shows that
			// message.
			for(FormData fdata : formData){
				String validationResult = fdata.validate();
				if(validationResult != null){
					Toast.makeText(getActivity(), validationResult, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Log.e(TAGNAME, "reportId onClick : " + reportId);
			// Saves through SubmitDataThread with mode SUBMIT, then refreshes the drawer items and
			// shows the success dialog.
			SubmitDataThread.getInstance(getActivity())
			.saveDataToDB(currentSurvey, currentPoI, formData, cameraInputs, signInputs, surveyId, poiTicket, "SUBMIT", "UPDATE",reportId,startJob);
			((MainActivity) getActivity()).loadNavDrawerItems();
			createDialog(DIALOG_SUBMIT_SURVEY_RESULT);
		} else if(viewId == R.id.btnDraft){
			for(FormData fdata : formData){
				String validationResult = fdata.validate();
				if(validationResult != null){
					Toast.makeText(getActivity(), validationResult, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The same save with DRAFT in place of SUBMIT, followed by the same success dialog.
			SubmitDataThread.getInstance(getActivity())
			.saveDataToDB(currentSurvey, currentPoI, formData, cameraInputs, signInputs, surveyId, poiTicket, "DRAFT", "UPDATE",reportId,startJob);
			((MainActivity) getActivity()).loadNavDrawerItems();
			createDialog(DIALOG_SUBMIT_SURVEY_RESULT);
		} else if(viewId == R.id.imgButtonBack || viewId == R.id.imgButtonHome){
			createDialog(viewId == R.id.imgButtonBack ? DIALOG_CONFIRM_BACK : DIALOG_CONFIRM_BACK_TO_HOME);
		} else {
			try{
				if(cameraInputs.containsKey(viewId)){
					// Capturing requires mounted external storage; otherwise a toast reports that
					// no storage is available.
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
						Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Every capture targets the same temporary file, overwriting any earlier
						// one; the FileProvider URI lets the camera app write to it.
						currentCapturedImage = new File(FUtils.path(getActivity().getApplicationContext()), "tmp_image.jpeg");
						imageUri = FileProvider.getUriForFile(getActivity(), 
								"com.app.strim.fenrelio.main.fileprovider", currentCapturedImage);
						imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						imageCaptureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Integer.toString(65536));
						imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(imageCaptureIntent, viewId);
					} else {
						Toast.makeText(getActivity(), R.string.error_no_picture_storage, Toast.LENGTH_SHORT).show();
					}
				} else if(cameraInputs.containsKey(++viewId)){
					// the image view sits right before its camera button
					FormData fdata = cameraInputs.get(viewId);
					// Opens the stored photo in a viewer only when a file path has been set.
					if(fdata.getFileImagePath() != null){
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
								"com.app.strim.fenrelio.main.fileprovider", new File(fdata.getFileImagePath())),"image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(intent);
					}
				}
			} catch(Exception e){
				Log.e(TAGNAME, e.getMessage(), e);
			}
		}
	}
	private Uri imageUri;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retains the instance before super.onCreate so the same fragment object survives
		// recreation.
		setRetainInstance(true);
	    super.onCreate(savedInstanceState);
	}
	/**
	 * Time this instance was created; because the instance is retained, every save passes the same
	 * start time.
	 */
	private Date startJob = new Date();
	/**
	 * Acts only on RESULT_OK, so a cancelled camera, signature or scan leaves its field unchanged.
	 * Every exception, such as a missing data intent, is logged and dropped, and super is then
	 * skipped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			// Request codes are the camera, signature and barcode button ids, which are the keys of
			// cameraInputs, signInputs and barcodeInputs.
			Integer iRequestCode = Integer.valueOf(requestCode);
			if(resultCode == Activity.RESULT_OK){
				if(cameraInputs.containsKey(iRequestCode)){
					Bitmap imageBitmap = null;
			        
					if (currentCapturedImage != null) {
						imageBitmap = BitmapFactory.decodeFile(currentCapturedImage.getAbsolutePath());
					} else{
						Toast.makeText(getActivity(), "imageBitmap is null.", Toast.LENGTH_SHORT).show();
					}
			
					FormData fdata = cameraInputs.get(iRequestCode);
					
					// The EXIF orientation of the capture decides the rotation: 90, 270 or 180
					// degrees; any other value keeps the bitmap as decoded.
					ExifInterface exif = new ExifInterface(currentCapturedImage.getAbsolutePath());
					
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED); 
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) 
					{ 
						imageBitmap = FormData.rotate(imageBitmap,90);
					} 
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) 
					{ 
						imageBitmap = FormData.rotate(imageBitmap,270);
					} 
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) 
					{ 
						imageBitmap = FormData.rotate(imageBitmap,180);
					}
					
					// The display width is the target size handed to the FormData.
					int iSize = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
					
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					Long fileAgentId = AppMain.secPref.getLong("AGENT_ID", 0);
					Long filePoiId = (currentPoI != null) ? Long.valueOf(currentPoI.getId()) : 0L;
					// Names the saved copy timestamp_agent_poi.jpeg, so agent 12 without a POI
					// gives "<timestamp>_12_0.jpeg". The file goes into the FUtils.path directory
					// at JPEG quality 100.
					String fileName = simpleDateFormat.format(new Date())+ "_" + fileAgentId + "_" + filePoiId + ".jpeg";
					
					String path = FUtils.path(getActivity().getApplicationContext()) + "/";
					File file = new File(path, fileName);
					FileOutputStream out = new FileOutputStream(file);
			        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			        out.close();
			        out.flush();
			        if(currentCapturedImage == null){
			        	Toast.makeText(getActivity(), R.string.error_taking_picture, Toast.LENGTH_SHORT).show();
			        } else {
			        	fdata.setFileImagePathNew(getActivity(), file.getAbsolutePath(), iSize);
			        }
				}

				// A signature result carries a status; only "done" sets the image from the
				// returned path.
				if(signInputs!= null){
					if(signInputs.containsKey(iRequestCode)){
						Bundle extras = data.getExtras();
						String status = extras.getString("status");
						String filePath = "";
						
						if(status.equalsIgnoreCase("done")){
							filePath = extras.getString("path");
							int iSize = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
			                signInputs.get(iRequestCode).setFileImagePath(filePath, iSize);
						}
					}
				}
				
				if(barcodeInputs != null){
					if(barcodeInputs.containsKey(iRequestCode)){
						// Writes the scan result into the barcode's number field.
						barcodeInputs.get(iRequestCode).setValue(data.getStringExtra(ZBarConstants.SCAN_RESULT));
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch(Exception e){
			Log.e(TAGNAME, e.getMessage(), e);
		}
	}
	/**
	 * Reads the image bounds without decoding pixels, then decodes with a power-of-two sample
	 * size. When the height exceeds maxSize, the scale is 2 raised to round(log2(width /
	 * maxSize)); a 2560-wide image with maxSize 640 gives log2 of 4 = 2, so a scale of 4 and a
	 * 640-wide result. Returns null when the file cannot be opened or read.
	 */
	private Bitmap decodeFile(String f, int maxSize){
		Bitmap b = null;

	    File file = new File(f);
	    FileInputStream fis = null;
	    
	    try {
	    	
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	    	fis = new FileInputStream(file);

	        BitmapFactory.decodeStream(fis, null, o);
	        fis.close();

	        int scale = 1;
	        if (o.outHeight > maxSize) {
		        //Find the correct scale value. It should be the power of 2.
	        	scale = (int)Math.pow(2, (int) Math.round(Math.log(maxSize / (double) o.outWidth) / Math.log(0.5)));
	        }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        fis = new FileInputStream(file);
	        b = BitmapFactory.decodeStream(fis, null, o2);
	        fis.close();
	        
	    } catch (FileNotFoundException e) {
	    	Log.e("decodeFile", e.getMessage(), e);
	    } catch (IOException e) {
	    	Log.e("decodeFile", e.getMessage(), e);
		} finally {
			// Closes the stream again if an exception left it open.
			try{
				if(fis != null)
					fis.close();
			} catch(IOException ignored){
				Log.e("decodeFile", ignored.getMessage(), ignored);
			}
		}
	    
	    return b;
	}
	
	/**
	 * Timer state shared by every timer field; startTime holds the uptime at which the last timer
	 * field was rendered.
	 */
	private long startTime = 0L;
	private long timeInMilliseconds = 0L;
	private long timeSwapBuff = 0L;
	private long updatedTime = 0L;
	/**
	 * One Timer for all timer fields, created at the first timer field and cancelled in
	 * onDestroyView.
	 */
	private Timer timer = null;
	
	/**
	 * Returns a task that posts to the UI thread on each run and shows the time elapsed since
	 * startTime as h:m:ss; for example, 125000 ms gives 125 seconds, 2 minutes and 0 hours, shown
	 * as "0:2:05". A run is skipped when the fragment has no activity.
	 */
	private TimerTask createRunnableTimer(final EditText timerValue) {
		return new TimerTask() {
			
			@Override
			public void run() {
				if(getActivity() == null)
					return;
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
						updatedTime = timeSwapBuff + timeInMilliseconds;
						int secs = (int) (updatedTime / 1000L);
						int mins = secs / 60;
						int hours = mins / 60;
						secs = secs % 60;
						int milliseconds = (int) (updatedTime % 1000L);
						timerValue.setText(""+ hours + ":" + mins + ":"
								+ String.format("%02d", secs));
					}
				});
			}
		};
	}
	
}

/*
 * Builds a survey form screen at runtime from stored form definitions and submits the entered
 * values. onCreate works out the survey and optional point of interest from the intent, then
 * renderSurveyForm inflates one widget group per form item and records each in formData, with
 * photo fields also kept in cameraInputs. Tapping a camera button starts the camera app, and
 * onActivityResult attaches the renamed picture to that field. Submit hands formData and
 * cameraInputs to SubmitDataThread; progress and toast broadcasts update progressState and
 * toastMessage, and the handler runnables then show or dismiss dialogs on the main thread. Across
 * a configuration change the form values, the progress state and the pending image path travel in
 * a Bundle that is fed back into renderSurveyForm.
 */
package id.co.fenrelio.strim.apps;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import com.app.strim.fenrelio.main.R;
import com.app.strim.fenrelio.util.FUtils;

import id.co.fenrelio.strim.data.apps.ActiveAgent;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class SurveyActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Bundle key for the path of the pending camera image; onRetainNonConfigurationInstance writes
	 * it and renderSurveyForm reads it back.
	 */
	private final String CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS = "cameraActivityImagePath";
	
	private final int TEXTAREA_NUM_LINES = 4;
	private final String TAGNAME = "SurveyActivity";
	
	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private final int DIALOG_INVALID_SURVEY = 2001;
	private final int DIALOG_SUBMIT_SURVEY_RESULT = 2002;
	private final int DIALOG_CONFIRM_BACK = 2003;
	private final int DIALOG_CONFIRM_BACK_TO_HOME = 2004;
	
	/**
	 * First holds the temporary capture file, then the renamed file once onActivityResult has run;
	 * submit refuses to send while it is null on a form with a photo field.
	 */
	public File currentCapturedImage = null;
	
	private Survey currentSurvey;
	private PoIItem currentPoI;
	
	/**
	 * One entry per rendered form item, in render order; items of unknown type get no entry.
	 */
	private ArrayList<FormData> formData;
	/**
	 * Photo fields keyed by the id given to their camera button; the same id is the camera request
	 * code and lies one above the image view's id.
	 */
	private Hashtable<Integer, FormData> cameraInputs;
	private TrackLog lastLocation;
	
	/**
	 * Shared by the broadcast receiver, both runnables, the cancel listener and the retained
	 * Bundle; 0 means no submit progress is shown.
	 */
	private int progressState = 0;
	private String toastMessage = "";
	private ProgressDialog progressDialog;
	private String dialogMessage;
	
	
	/**
	 * Sent as the hidden plan_flag value; it stays "Y" unless a POI bundle supplies one, and a
	 * missing PLAN_FLAG key makes it null, which renders as an empty hidden value.
	 */
	private String planFlag="Y";
	
	/**
	 * Set by renderSurveyForm when any photo field exists; turns on the photo checks at submit.
	 */
	private boolean hasCameraField = false;
	
	//image
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Bundle extras = this.getIntent().getExtras();
		StorageDB dbStorage = StorageDB.getInstance(this);
		
		setContentView(R.layout.template);
		findViewById(R.id.imgButtonBack).setOnClickListener(this);
		findViewById(R.id.imgButtonHome).setOnClickListener(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(extras != null){
			// A missing key reads as 0, which below means no survey or no stored POI.
			long surveyId = extras.getLong("id.co.fenrelio.strim.SURVEY_ID");
			long poiId = extras.getLong("id.co.fenrelio.strim.POI_ID");
			
			// jika ada data POI, maka create POI dulu
			if (extras.containsKey("id.co.fenrelio.strim.POI_BUNDLE")){
				// A POI passed in full takes precedence over looking one up by id in storage.
				Bundle poiBundle = extras.getBundle("id.co.fenrelio.strim.POI_BUNDLE");
				
				form_type = "FORM_POI";
				
				Geoposition currentLocation = null;
				// Both keys must be present; otherwise the POI is built with a null location.
				if(poiBundle.containsKey("LATITUDE")& poiBundle.containsKey("LONGITUDE")){
					currentLocation = new Geoposition(poiBundle.getDouble("LATITUDE"),poiBundle.getDouble("LONGITUDE"));
				}
				imageIndicator = poiBundle.getLong("ID");
				currentPoI = new PoIItem(
						poiBundle.getLong("ID"), poiBundle.getLong("ROUTE_ID"),
						poiBundle.getString("NAME"), poiBundle.getString("ADDRESS"),
						poiBundle.getString("VILLAGE"), poiBundle.getString("DISTRICY"),
						poiBundle.getString("CITY"), poiBundle.getString("PROVINCE"),
						currentLocation, poiBundle.getBoolean("VISITED"), poiBundle.getString("ATTRIBUTE1"),
						poiBundle.getLong("TICKET"));
				
						planFlag = poiBundle.getString("PLAN_FLAG");
			}else if (poiId != 0){
				imageIndicator = poiId;
				currentPoI = dbStorage.getPoI(poiId);
			}
			
			if(surveyId==0){
				showDialog(DIALOG_INVALID_SURVEY);
			}else{
				currentSurvey = dbStorage.getSurveyInfo(surveyId);
				// This overwrites the POI id stored just above, so image file names use the survey
				// id whenever the survey is valid.
				imageIndicator = surveyId;
				
				TextView title = (TextView)findViewById(R.id.textTitle);
				// A survey bound to the poi table opened without a POI id is treated as creating a
				// new POI and gets the fixed title.
				if(currentSurvey.getTableName().equals("poi") && poiId == 0){
					title.setText(R.string.title_new_poi);
				}else{
					title.setText(currentSurvey.getName());
				}
				
				if(currentPoI != null){
					TextView subtitle = (TextView)findViewById(R.id.textSubtitle);
					subtitle.setVisibility(View.VISIBLE);
					subtitle.setText(currentPoI.getName());
				}
				
				// Non-null only after a configuration change, when it is the Bundle built by
				// onRetainNonConfigurationInstance; it replaces the intent extras so entered
				// values survive.
				Object savedInstance = getLastNonConfigurationInstance(); 
				if( savedInstance != null){
					Bundle activityInstance = (Bundle)savedInstance;
					
					renderSurveyForm(activityInstance);
					
					progressState = activityInstance.getInt("id.co.fenrelio.strim.UPDATE_PROGRESS_STATE",0);
					// Re-creates the progress dialog, or shows the result, for a submit still
					// running when the activity was recreated.
					if(progressState != SubmitDataThread.PROGRESS_STATE_DISMISSED){
						mHandler.post(mUpdateProgress);
					}
					
				}else{
					renderSurveyForm(extras);
				}
			}
		}else{
			showDialog(DIALOG_INVALID_SURVEY);
		}
		
		// Registered on every path, including the invalid-survey one, so the two unregister calls
		// in onDestroy always have a registered receiver to remove.
		ContextCompat.registerReceiver(this, progressDialogStateReceiver, new IntentFilter("id.co.fenrelio.strim.UPDATE_PROGRESS"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, showToastReceiver, new IntentFilter("id.co.fenrelio.strim.SHOW_TOAST"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}	
	
	@Override
	protected void onDestroy(){
		
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		
		// Pairs with the registrations at the end of onCreate; without it the receivers would keep
		// a destroyed activity alive.
		unregisterReceiver(progressDialogStateReceiver);
		unregisterReceiver(showToastReceiver);
		
		super.onDestroy();
	}
	
	/**
	 * Takes prefill values from extras, which are either the intent extras or the retained Bundle,
	 * keyed by each item's name. Every layout inflated here reuses the same resource ids, so each
	 * found view is given a fresh id at once; that leaves the newly inflated copy as the only
	 * match for the next findViewById.
	 */
	private void renderSurveyForm (Bundle extras){
		formData = new ArrayList<FormData>();
		ArrayList<SurveyFormItem> surveyForm = StorageDB.getInstance(this).getSurveyFormData(currentSurvey.getId());
		Iterator<SurveyFormItem> iterator =  surveyForm.iterator();
		// Running id for generated views; for example, a photo field rendered first gets label
		// 8000, image 8001 and camera button 8002.
		int nextViewId = 8000;
		
		LinearLayout parentForm = (LinearLayout)findViewById(R.id.contentLayout);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout surveyLayout = (LinearLayout)inflater.inflate(R.layout.content_linear_layout,null);
		parentForm.addView(surveyLayout);
		
		cameraInputs = new Hashtable<Integer, FormData>();
		
		if(extras.containsKey(CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS)){
			currentCapturedImage = new File(extras.getString(CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS));
		}
		
		// Reset because this method runs again on every activity recreation.
		hasCameraField=false;
		
		while(iterator.hasNext()){
			SurveyFormItem surveyFormItem = iterator.next();
			FormData formItem = null;
			int componentType = surveyFormItem.getType();
			
			switch (componentType) {
			
			case SurveyFormItem.TYPE_TEXTFIELD: 
			case SurveyFormItem.TYPE_TEXTAREA:{
				inflater.inflate(R.layout.editfield , surveyLayout);
				TextView label = (TextView)findViewById(R.id.editfieldLabel);
				label.setText(surveyFormItem.getLabel());
				label.setId(nextViewId++);
				
				EditText editfield = (EditText)findViewById(R.id.editfieldEdit);
				// A value saved before a configuration change restores the text the user typed.
				if(extras.containsKey(surveyFormItem.getName())){
					editfield.setText(extras.getString(surveyFormItem.getName()));
				}
				if(componentType == SurveyFormItem.TYPE_TEXTAREA){
					editfield.setLines(TEXTAREA_NUM_LINES);
				}
				
				int datatype = surveyFormItem.getDataType();
				// Data types not listed keep the layout's default input type.
				switch(datatype){
					case SurveyFormItem.DATA_TYPE_STRING:
						try{
							editfield.setInputType(InputType.TYPE_CLASS_TEXT);
						} catch (Exception e){
							/* NON ACTION */
						}
						break;
					case SurveyFormItem.DATA_TYPE_INT:
					case SurveyFormItem.DATA_TYPE_LONG:
						try{
							editfield.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
						} catch (Exception e){
							/* NON ACTION */
						}
						break;
					case SurveyFormItem.DATA_TYPE_DOUBLE:
						try{
							editfield.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
						} catch (Exception e){
							/* NON ACTION */
						}
						break;
				}
				
				// A max length of 0 or below means no length limit.
				if(surveyFormItem.getMaxLength()>0){
					editfield.setFilters(new InputFilter[] {new InputFilter.LengthFilter(surveyFormItem.getMaxLength())});
				}
				
				if(surveyFormItem.isReadOnly()){
					editfield.setFocusable(false);
					editfield.setEnabled(false);
				}
				editfield.setId(nextViewId++);
				
				formItem = new FormData(surveyFormItem, editfield);				
			}
				break;
			case SurveyFormItem.TYPE_COMBOBOX:{
				inflater.inflate(R.layout.combobox , surveyLayout);
				TextView label = (TextView)findViewById(R.id.comboBoxLabel);
				label.setText(surveyFormItem.getLabel());
				label.setId(nextViewId++);
				
				Spinner combobox = (Spinner)findViewById(R.id.comboBoxSpinner);
				 
				ArrayList<OptionItem>  options = null;
				
				Log.i("SurveyActivity Extras", extras.toString());
				
				// An option list passed in extras under the name plus "-_-options" replaces the
				// options stored with the form item.
				if(extras.containsKey(surveyFormItem.getName()+"-_-options")){
					options = extras.getParcelableArrayList(surveyFormItem.getName()+"-_-options"); 
				}else{
					options =  surveyFormItem.getOptions();
				}
				ArrayAdapter<OptionItem> lookupAdapter= new ArrayAdapter<OptionItem>(this, R.layout.spinner_view_closed, options);
				lookupAdapter.setDropDownViewResource(R.layout.spinner_view_dropdown);
				combobox.setAdapter(lookupAdapter);
				
				if(extras.containsKey(surveyFormItem.getName())){
					String selectedValue = extras.getString(surveyFormItem.getName());
					
					// Selects the first option whose value equals the saved one; with no match the
					// spinner stays on position 0.
					int i = 0;
					for(OptionItem option : options){
						if(option.getValue().equals(selectedValue)){
							combobox.setSelection(i);
							break;
						}
						i++;
					}
					
				}
				
				if(surveyFormItem.isReadOnly()){
					combobox.setFocusable(false);
					combobox.setEnabled(false);
				}
				combobox.setId(nextViewId++);
				
				formItem = new FormData(surveyFormItem, combobox);			
			}
				break;
			case SurveyFormItem.TYPE_RADIOBUTTON:{
				inflater.inflate(R.layout.radiogroup , surveyLayout);
				
				TextView label = (TextView)findViewById(R.id.radioGroupLabel);
				label.setText(surveyFormItem.getLabel());
				label.setId(nextViewId++);
				
				RadioGroup radiogroup = (RadioGroup)findViewById(R.id.radioGroupButtons);
				// The group is renamed before its buttons are inflated so that the next radio
				// field's findViewById finds its own group.
				radiogroup.setId(nextViewId++);
				
				ArrayList<OptionItem>  options;
				if(extras.containsKey(surveyFormItem.getName()+"-_-options")){
					options = extras.getParcelableArrayList(surveyFormItem.getName()+"-_-options"); 
				}else{
					options =  surveyFormItem.getOptions();
				}
				
				String selectedValue = null;
				if(extras.containsKey(surveyFormItem.getName())){
					selectedValue = extras.getString(surveyFormItem.getName());
				}
				
				Iterator<OptionItem> optionsIterator = options.iterator();
				
				// The first option is always checked, so a radio field never submits with nothing
				// selected; a later option whose value matches the saved one takes the check from
				// it, since a RadioGroup keeps one button checked.
				if(optionsIterator.hasNext()){
					OptionItem option = optionsIterator.next();
					inflater.inflate(R.layout.radiobutton , radiogroup);
					RadioButton radiobutton = (RadioButton)findViewById(R.id.radioButtonItem);
					radiobutton.setText(option.getLabel());
					radiobutton.setId(nextViewId++);
					radiobutton.setChecked(true);
				}
				
				while(optionsIterator.hasNext()){
					OptionItem option = optionsIterator.next();
					inflater.inflate(R.layout.radiobutton , radiogroup);
					RadioButton radiobutton = (RadioButton)findViewById(R.id.radioButtonItem);
					radiobutton.setText(option.getLabel());
					radiobutton.setId(nextViewId++);
					
					if(selectedValue!=null){
						if(option.getValue().equals(selectedValue)){
							radiobutton.setChecked(true);
						}
					}
					
					if(surveyFormItem.isReadOnly()){
						radiobutton.setFocusable(false);
						radiobutton.setEnabled(false);
					}
				}
				
				if(surveyFormItem.isReadOnly()){
					radiogroup.setFocusable(false);
					radiogroup.setEnabled(false);
				}
				
				formItem = new FormData(surveyFormItem, radiogroup);			
			}
				break;
			case SurveyFormItem.TYPE_TEXTHIDDEN:{
				
				String hiddenValue = null;
				
				// Rules are tried in this order, so the computed fields (agent, POI ids, visit
				// times, flags, route) ignore any value in extras; after a rotation, visit_time
				// and visit_date get the current time again. Names other than agent_id, id, poi_id
				// and route_id are compared in lower case.
				if(surveyFormItem.getName().equals("agent_id")){
					hiddenValue = String.valueOf(ActiveAgent.getActiveAgent().getId());
				}else if ((surveyFormItem.getName().equals("id") && currentSurvey.getTableName().equals("poi")) || surveyFormItem.getName().equals("poi_id")){
					if(currentPoI!=null){
						hiddenValue = String.valueOf(currentPoI.getId());
					}else{
						hiddenValue = "0";
					}
				}else if(surveyFormItem.getName().toLowerCase().equals("visit_time")){
					hiddenValue = DateUtil.toDateTimeString(new Date(),true);
				}else if(surveyFormItem.getName().toLowerCase().equals("visit_notes")){
					hiddenValue = "";
				}else if(surveyFormItem.getName().toLowerCase().equals("visit_date")){
					hiddenValue = DateUtil.toDateTimeString(new Date(),true);
				}else if(surveyFormItem.getName().toLowerCase().equals("visit_flag") ||
						surveyFormItem.getName().toLowerCase().equals("survey_flag")){
					hiddenValue = "Y";
				}else if(surveyFormItem.getName().toLowerCase().equals("plan_flag")){
					hiddenValue = planFlag;
				}else if(surveyFormItem.getName().equals("route_id")){
					if(currentPoI!=null){
						hiddenValue = String.valueOf(currentPoI.getRouteId());
					}else{
						hiddenValue = "0";
					}
				}else if(extras.containsKey(surveyFormItem.getName())){
					hiddenValue = extras.getString(surveyFormItem.getName());
				}else if(surveyFormItem.getDataType()!=SurveyFormItem.DATA_TYPE_DATE && surveyFormItem.getDataType()!=SurveyFormItem.DATA_TYPE_STRING){
					hiddenValue = "0";
				}
				
				if(hiddenValue == null){
					formItem = new FormData(surveyFormItem,"");
				}else{
					formItem = new FormData(surveyFormItem,hiddenValue);
				}
			}
				break;
				
			case SurveyFormItem.TYPE_PHOTO:{
				// Camera input
				String cameraValue = null;
				
				if(extras.containsKey(surveyFormItem.getName())){
					cameraValue = extras.getString(surveyFormItem.getName());
					
					if(cameraValue!=null){
						Log.i("Camera"	, cameraValue);
					}
				}
				
				inflater.inflate(R.layout.camera , surveyLayout);
				TextView label = (TextView)findViewById(R.id.cameraLabel);
				label.setText(surveyFormItem.getLabel());
				label.setId(nextViewId++);
				
				ImageView image = (ImageView)findViewById(R.id.cameraImage);
				image.setId(nextViewId++);
				image.setOnClickListener(this);
				
				TextView button = (TextView)findViewById(R.id.cameraButton);
				// The button keeps the current id without incrementing, so that id serves as the
				// cameraInputs key and the camera request code; the increment follows after the
				// put.
				button.setId(nextViewId);
				button.setOnClickListener(this);
				
				FormData newData = new FormData(surveyFormItem, image);
				cameraInputs.put(new Integer(nextViewId), newData);
				
				if(cameraValue!=null){
					try{
						// The screen width is passed so the stored image can be sized for display;
						// a failure only shows its message and leaves the field without an image.
						newData.setFileImagePath(cameraValue, getWindowManager().getDefaultDisplay().getWidth());
					}catch (Exception e) {
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}				
				
				nextViewId++;
				formItem = newData;	
				
				hasCameraField=true;
			}
				break;
			case SurveyFormItem.TYPE_LONGITUDE:{
				
				// Longitude and latitude fields share one location lookup per render.
				if(lastLocation==null){
					TrackingManager tManager = TrackingManager.getInstance(this);
					lastLocation = tManager.getLastValidLocation(false);
				}

				String lon_value = null;
				if(extras.containsKey(surveyFormItem.getName())){
					lon_value = extras.getString(surveyFormItem.getName());
				}
				
				inflater.inflate(R.layout.editfield , surveyLayout);
				TextView label = (TextView)findViewById(R.id.editfieldLabel);
				label.setText(surveyFormItem.getLabel());
				label.setId(nextViewId++);
				
				EditText editfield = (EditText)findViewById(R.id.editfieldEdit);
				// With no valid location, the fixed text "360" is shown; either way the field is
				// disabled, so the user cannot edit it.
				if(lastLocation == null){
					editfield.setText("360");
				}else{
					editfield.setText(String.valueOf(lastLocation.getLongitude()));
				}
				editfield.setEnabled(false);
				editfield.setFocusable(false);
				
				editfield.setId(nextViewId++);
				formItem = new FormData(surveyFormItem, editfield);				
			}
				break;
			case SurveyFormItem.TYPE_LATITUDE:{
				if(lastLocation==null){
					TrackingManager tManager = TrackingManager.getInstance(this);
					lastLocation = tManager.getLastValidLocation(false);
				}
				
				String lat_value = null;
				if(extras.containsKey(surveyFormItem.getName())){
					lat_value = extras.getString(surveyFormItem.getName());
				}
				
				inflater.inflate(R.layout.editfield , surveyLayout);
				TextView label = (TextView)findViewById(R.id.editfieldLabel);
				label.setText(surveyFormItem.getLabel());
				label.setId(nextViewId++);
				
				EditText editfield = (EditText)findViewById(R.id.editfieldEdit);
				if(lastLocation == null){
					editfield.setText("360");
				}else{
					editfield.setText(String.valueOf(lastLocation.getLatitude()));
				}
				editfield.setEnabled(false);
				editfield.setFocusable(false);
				
				editfield.setId(nextViewId++);
				formItem = new FormData(surveyFormItem, editfield);				
			}
				break;
			default:
				// Skips formData.add, so unknown item types leave no entry and no null is ever
				// added.
				continue;
			}
			
			formData.add(formItem);
		}
		
		// Added last, after every field; its id is not renamed because there is only one submit
		// button.
		inflater.inflate(R.layout.submit_button, surveyLayout);
		TextView submitButton = (TextView)findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (id) {
		case DIALOG_INVALID_SURVEY:
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.error_invalid_survey);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					closeActivity();
				}
			});
			return builder.create();
		// Called when mUpdateProgress reaches a result state; the progress dialog is dismissed
		// here because the result dialog takes its place.
		case DIALOG_SUBMIT_SURVEY_RESULT:
			
			if(progressDialog !=null){
				progressDialog.dismiss();
			}
			
			builder.setTitle(R.string.app_name);
			builder.setMessage(dialogMessage);
			// Confirming the result always leaves the screen, whether the survey was sent or kept
			// as unsent.
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					closeActivity();
				}
			});
			
			return builder.create();
			
		case DIALOG_CONFIRM_BACK_TO_HOME:
		case DIALOG_CONFIRM_BACK:
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.confirm_discard_survey_changes);
			
			// Both confirmations run the same closeActivity; the "no" button only dismisses the
			// dialog.
			if(id == DIALOG_CONFIRM_BACK){
				builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeActivity();						
					}
				});
			}else{
				builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closeActivity();
						
					}
				});
			}
			
			builder.setNegativeButton(R.string.no_label, null);
			return builder.create();
		default:
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * Builds a fresh dialog for the current progressState; states other than validation and
	 * sending leave it without a message.
	 */
	private void showLoadingProgress(){

		progressDialog = new ProgressDialog(this);
		
		switch(progressState){
		case SubmitDataThread.PROGRESS_STATE_FORM_VALIDATION:
			progressDialog.setMessage(getString(R.string.validating_label));
			break;
		case SubmitDataThread.PROGRESS_STATE_SEND_SURVEY:
			progressDialog.setMessage(getString(R.string.submit_data_label));
			break;
		}
		
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			// Cancelling, for example with the back key, stops the pending send and clears the
			// state, so a later configuration change does not bring the dialog back.
			public void onCancel(DialogInterface dialog) {
				SubmitDataThread.getInstance(SurveyActivity.this).cancelSendingLastSurvey();
				
				progressState = 0;
				progressDialog = null;
			}
		});
		
		progressDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed through a discard confirmation; closeActivity is the only way past it.
		showDialog(DIALOG_CONFIRM_BACK);
	}
	
	/**
	 * All closing paths go through the Activity's own back handling, past the confirmation.
	 */
	private void closeActivity(){
		
		// Calls the superclass directly so the overridden onBackPressed does not show the
		// confirmation again.
		super.onBackPressed();
	}
	
	
	public void onClick(View v) {
		// Any exception while handling a click is only logged, so a failing tap leaves the screen
		// as it was.
		try{
			int id = v.getId();
			
			if(id == R.id.imgButtonBack){
				onBackPressed();
			}else if(id == R.id.imgButtonHome){
				showDialog(DIALOG_CONFIRM_BACK_TO_HOME);
			}else if(id == R.id.btnSubmit){
				
				// When the form has a camera field, a picture must have been taken and every
				// camera field must hold an image path before the form is sent.
				if(hasCameraField){
				
					if(currentCapturedImage==null) {
						Toast.makeText(this,"Anda belum mengambil photo.", Toast.LENGTH_SHORT).show();
						return;
					}
					// Every photo field must hold an image path; the first empty one stops the
					// submit with a toast.
					Set<Integer> keySet = cameraInputs.keySet();
					Object[] keyArr = keySet.toArray();
					Object key = null;
					FormData value = null;
					if(cameraInputs!=null){
						for(int i=0;i<keyArr.length;i++){
							key = keyArr[i];
							value = cameraInputs.get(key);
							
							if(value.getFileImagePath()==null)
							{
								Toast.makeText(this,"Anda belum mengambil photo.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
				// Any progress and result that reach this screen come through the UPDATE_PROGRESS
				// and SHOW_TOAST broadcasts handled below.
				SubmitDataThread.getInstance(this).sendSurvey(currentSurvey, currentPoI, formData, cameraInputs);
			}else if(cameraInputs.containsKey(new Integer(id))){
				String state = Environment.getExternalStorageState();
				Log.i("state ==> ",state);
				
				if(Environment.MEDIA_MOUNTED.equals(state)){
					Intent newImageIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// Every capture writes to the same temporary name; onActivityResult renames it
					// before the next capture can overwrite it.
					currentCapturedImage = new File((FUtils.path(SurveyActivity.this)), "tmp_image.jpeg");
					imageUri = FileProvider.getUriForFile(this, "com.app.strim.fenrelio.main.fileprovider", currentCapturedImage);
					newImageIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Integer.toString(256*1024));
					newImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(newImageIntent, id);
				}else{
					Toast.makeText(this, R.string.error_no_picture_storage, Toast.LENGTH_SHORT).show();
				}
			}else if(cameraInputs.containsKey(new Integer(id+1))){
				FormData cameraData = cameraInputs.get(new Integer(id+1));
				if(cameraData.getFileImagePath()!=null){
					Intent imageIntent = new Intent();
					imageIntent.setAction(Intent.ACTION_VIEW);
					
					imageIntent.setDataAndType(FileProvider.getUriForFile(this, "com.app.strim.fenrelio.main.fileprovider", new File(cameraData.getFileImagePath())), "image/*");
					// Lets the viewer app read the file through the FileProvider URI.
					imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(imageIntent);
				}
			}

			
		}catch(Exception e){
			Log.e(TAGNAME, e.getMessage());
		}
	}
	
	/**
	 * Assigned only in onCreate; these initializers run first, so the values set there are kept.
	 */
	private String form_type=null;
	private long imageIndicator = 0;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // A cancelled or failed capture is ignored, and the field keeps any earlier image.
         if (resultCode == Activity.RESULT_OK) {
 			Integer key = new Integer(requestCode);

 			if(cameraInputs.containsKey(key)){
 				FormData cameraData = cameraInputs.get(key);
 				int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
 				
				// The new name is the indicator, an underscore and a yyyyMMdd_HHmmss timestamp;
				// for example, indicator 42 gives a name starting "42_", in the same folder as the
				// temporary file.
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				String fileName = imageIndicator+"_"+timeStamp+".jpeg";
				File tmp = currentCapturedImage;
				currentCapturedImage = 
						new File(tmp.getParent(),fileName);
				// The rename result is not checked; the field is then given the new path whether
				// or not the rename happened.
				tmp.renameTo(currentCapturedImage);
					
				if(currentCapturedImage==null) {
 					Toast.makeText(this, R.string.error_taking_picture, Toast.LENGTH_SHORT).show();
 				} else {
 					try{
 						cameraData.setFileImagePath(currentCapturedImage.getAbsolutePath(),screenWidth);
 					} catch (Exception e) {
 						Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
 					}
 				}
				
 			}
 				
         }
         super.onActivityResult(requestCode, resultCode, data);
     }
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		 
		Bundle activityInstance = new Bundle();
		// Read back in onCreate to decide whether the progress display must be rebuilt.
		activityInstance.putInt("id.co.fenrelio.strim.UPDATE_PROGRESS_STATE", this.progressState);
		
		// Values are stored under each field's variable name, which are the keys renderSurveyForm
		// reads; a photo field with no image stores null, which renderSurveyForm then skips.
		for(FormData data : formData){
			
			if(data.getComponentType() == SurveyFormItem.TYPE_PHOTO){
				activityInstance.putString(data.getVariableName(), data.getFileImagePath());
			}else{
				activityInstance.putString(data.getVariableName(), data.getValue());	
			}
			
		}
		
		// Keeps the pending capture file across a rotation that happens while the camera app is
		// open, so onActivityResult can still rename it.
		if(currentCapturedImage!=null){
			activityInstance.putString(CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS, currentCapturedImage.getAbsolutePath());
		}
		
		return activityInstance;
	}
	
	/**
	 * Run on the main thread after a SHOW_TOAST broadcast; it ends any progress display and clears
	 * the state before showing a non-empty message.
	 */
	private Runnable mShowToast = new Runnable() {
		
		@Override
		public void run() {
			
			if(progressDialog != null){ 
				progressDialog.dismiss();
			}
			
			progressDialog = null;
			progressState = 0;
			
			if(!toastMessage.equals(""))
				Toast.makeText(SurveyActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Run on the main thread after each progress broadcast and after recreation. The validation
	 * and sending states create the dialog if it is missing, then set its text; success or
	 * saved-as-unsent open the result dialog, but only while a progress dialog exists.
	 */
	private Runnable mUpdateProgress = new Runnable() {
		public void run() {
			
			if(( progressState == SubmitDataThread.PROGRESS_STATE_FORM_VALIDATION || 
					progressState == SubmitDataThread.PROGRESS_STATE_SEND_SURVEY )
					&& progressDialog == null ){
				showLoadingProgress();
			}
			
			if(progressDialog != null){
				switch(progressState){
					case SubmitDataThread.PROGRESS_STATE_FORM_VALIDATION:
						progressDialog.setMessage(getString(R.string.validating_label));
						break;
					case SubmitDataThread.PROGRESS_STATE_SEND_SURVEY:
						progressDialog.setMessage(getString(R.string.submit_data_label));
						break;
					case SubmitDataThread.PROGRESS_STATE_SEND_SURVEY_SUCCESS:
						dialogMessage = getString(R.string.message_form_submit_success);
						showDialog(DIALOG_SUBMIT_SURVEY_RESULT);
						break;
					case SubmitDataThread.PROGRESS_STATE_SEND_SURVEY_SAVED_TO_UNSENT:
						dialogMessage = getString(R.string.error_sending_survey);
						showDialog(DIALOG_SUBMIT_SURVEY_RESULT);
						break;
				}
			}
			
		}
	};
	
	/**
	 * Handler yang digunakan untuk menerima pesan proses si Thread
	 */
	private Handler mHandler = new Handler();
	
 	/**
 	 * The broadcast only stores the new state; the UI change is left to mUpdateProgress through
 	 * the handler.
 	 */
 	private BroadcastReceiver progressDialogStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			progressState = intent.getIntExtra("id.co.fenrelio.strim.UPDATE_PROGRESS_STATE", 0);
			mHandler.post(mUpdateProgress);
		}
	};
	
	
	private BroadcastReceiver showToastReceiver = new BroadcastReceiver() {
 		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The message is kept in a field because mShowToast reads it later on the main thread.
			toastMessage = intent.getStringExtra("id.co.fenrelio.strim.SHOW_TOAST_MESSAGE");
			mHandler.post(mShowToast);
		}
	};
	
}

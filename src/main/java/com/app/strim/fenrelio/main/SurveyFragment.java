/*
 * Builds a survey form at runtime from the field definitions stored for a survey, lets the user
 * fill it in, and saves the answers as a submitted or draft record. onCreateView reads the survey
 * id, ticket and PoI details from the fragment arguments, loads the survey and PoI from StorageDB,
 * and calls renderSurveyForm. renderSurveyForm inflates one layout per field and gathers a
 * FormData per field into formData. Photo, signature and barcode buttons start other activities,
 * using the button's view id as the request code. onActivityResult finds that id in cameraInputs,
 * signInputs or barcodeInputs to route the result to the right field. onClick validates every
 * FormData and hands the list, with the camera and signature maps, to
 * SubmitDataThread.saveDataToDB.
 */
package com.app.strim.fenrelio.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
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
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles Survey forms
 */
@SuppressLint("NewApi")
public class SurveyFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Argument key that may carry the path of an already captured image; renderSurveyForm turns it
     * into currentCapturedImage.
     */
    private final String CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS = "cameraActivityImagePath";
    /**
     * Line count given to fields of type TYPE_TEXTAREA; plain text fields keep the layout's own
     * height.
     */
    private final int TEXTAREA_NUM_LINES = 4;
    /**
     * Timestamp pattern for file names; onActivityResult builds its own Locale.US formatter with
     * the same pattern instead of using this one.
     */
    private SimpleDateFormat sdfFile = new SimpleDateFormat("yyyyMMddHHmmss");
    private final String TAGNAME = "SurveyActivity";
    /**
     * Codes accepted by createDialog; each picks a message and button set.
     */
    private final int DIALOG_INVALID_SURVEY = 2001;
    private final int DIALOG_SUBMIT_SURVEY_RESULT = 2002;
    private final int DIALOG_DRAFT_SURVEY_RESULT = 2012;
    /**
     * Both confirm codes lead to the same onBackPressed action when the user answers yes.
     */
    private final int DIALOG_CONFIRM_BACK = 2003;
    private final int DIALOG_CONFIRM_BACK_TO_HOME = 2004;
    /**
     * Loaded in onCreateView only when the survey id is non-zero; renderSurveyForm and the submit
     * path dereference it.
     */
    private Survey currentSurvey;
    /**
     * Null when the arguments hold neither a PoI bundle nor a non-zero PoI id; hidden PoI and
     * route fields then fall back to "0".
     */
    private PoIItem currentPoI;
    private ArrayList<FormData> formData;
    /**
     * poiTicket starts as "N" but is replaced whenever arguments exist, and becomes null if that
     * key is missing, because Bundle.getString returns null for absent keys.
     */
    private String dialogMessage, poiTicket = "N";
    private ProgressDialog progressDialog;
    private boolean flagNewPoi;
    /**
     * Fetched by the first latitude or longitude field and reused by the rest, so both coordinates
     * on a form come from the same fix.
     */
    private TrackLog lastLocation;
    /**
     * Holds the view id given to the most recently rendered barcode button; it doubles as that
     * button's request code.
     */
    private int idTempBarcode = 0;
    /**
     * Each map is keyed by the view id of the button that launches a capture, and holds the
     * FormData that receives the result. All ids come from one increasing counter, so a request
     * code matches at most one map.
     */
    private Hashtable<Integer, FormData> cameraInputs, barcodeInputs, signInputs;
    /**
     * The camera writes into this file; onClick sets it just before launching the camera, and
     * onActivityResult reads it back. Every photo field shares the same temporary file name.
     */
    public File currentCapturedImage = null;
    private int progressState = 0;
    /**
     * Bundle.getLong yields 0 for a missing key, so 0 in either field means no value was supplied.
     */
    private Long surveyId = (long) 0,ticketId= (long) 0;
    private long disk = 0;
    private String toastMessage = "";
    private String form_type;
    private String planFlag = "Y";
    private long imageIndicator = 0;
    /**
     * Working values for the timer display; timeSwapBuff stays 0 here, so updatedTime equals the
     * time elapsed since startTime.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private Timer timer = null;
    private long startTime = 0L;
    /**
     * Set when the fragment object is built; because the instance is retained, it survives
     * recreation of the activity and is passed to saveDataToDB as the job start.
     */
    private Date startJob = new Date();

    /**
     * Content URI for currentCapturedImage, handed to the camera app as EXTRA_OUTPUT so the app
     * can write the picture.
     */
    private Uri imageUri;

    /**
     * Builds the screen from the arguments. A PoI bundle takes priority over a PoI id. A survey id
     * of 0, or no arguments at all, shows the invalid-survey dialog and renders no fields.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The shell layout supplies the back and home buttons, the title texts and contentLayout,
        // which renderSurveyForm fills.
        View view = inflater
                .inflate(R.layout.template, container, false);
        view.findViewById(R.id.imgButtonBack).setOnClickListener(this);
        view.findViewById(R.id.imgButtonHome).setOnClickListener(this);
        // Keeps the display awake while the form is open, so long entries and the timer fields are
        // not interrupted by the screen timeout.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle extras;
        StorageDB db;
        Bundle poiBundle;
        extras = getArguments();
        db = StorageDB.getInstance(getActivity());
        poiBundle = null;
        // Reset on each view creation, because the retained instance would otherwise keep the
        // value from an earlier creation.
        flagNewPoi = false;

        try {
            setHasOptionsMenu(true);

            if (extras != null) {
                long poiId = 0;

                // A missing SURVEY_ID reads as 0, which leads to the invalid-survey dialog below.
                surveyId = extras.getLong("id.co.fenrelio.strim.SURVEY_ID");
                poiId = extras.getLong("id.co.fenrelio.strim.POI_ID");
                flagNewPoi = extras.getBoolean("id.co.fenrelio.strim.FRAGMENT_NEW_POI", false);
                ticketId = extras.getLong("id.co.fenrelio.strim.TICKET_ID");
                poiTicket = extras.getString("id.co.fenrelio.strim.POI_TICKET");
                Log.e(TAGNAME, "poiTicket ==> " + poiTicket);

                // check if we will have a PoI associated to this survey
                if (extras.containsKey("id.co.fenrelio.strim.POI_BUNDLE")) {
                	// With a PoI bundle, the PoI is built from the bundle's values instead of from
                	// the database. form_type is marked accordingly.
                	poiBundle = extras.getBundle("id.co.fenrelio.strim.POI_BUNDLE");
                	Geoposition loc = null;
                	form_type = "FORM_POI";
					// try to search for a PoI location
					boolean hasCoordinates = poiBundle.containsKey("LATITUDE") & poiBundle.containsKey("LONGITUDE");

					if (hasCoordinates) {
						loc = new Geoposition(
								poiBundle.getDouble("LATITUDE"),
								poiBundle.getDouble("LONGITUDE"));
					}
					// getDouble returns 0.0 for absent keys, so this log shows 0.0 when
					// coordinates are missing.
					Log.e(TAGNAME, "LATITUDE => " + poiBundle.getDouble("LATITUDE") + " LONGITUDE => " + poiBundle.getDouble("LONGITUDE"));

					imageIndicator = poiBundle.getLong("ID");
					
					currentPoI = new PoIItem(poiBundle.getLong("ID"),
							poiBundle.getLong("ROUTE_ID"),
							poiBundle.getString("NAME"),
							poiBundle.getString("ADDRESS"),
							poiBundle.getString("VILLAGE"),
							poiBundle.getString("DISTRICY"),
							poiBundle.getString("CITY"),
							poiBundle.getString("PROVINCE"), loc,
							poiBundle.getBoolean("VISITED"),
							poiBundle.getString("ATTRIBUTE1"),poiBundle.getLong("TICKET_ID"));
					
					// Replaces the default "Y"; a bundle without PLAN_FLAG leaves null here, which
					// the plan_flag hidden field later stores as empty text.
					planFlag = poiBundle.getString("PLAN_FLAG");
                } else {
                    // Without a bundle, a non-zero PoI id is resolved from the database and tied
                    // to the ticket from the arguments.
                    if (poiId != 0) {
                    	imageIndicator = poiId;

                        // get the PoI information
                        currentPoI = db.getPoiByPoiId(poiId);
                        currentPoI.setTicketId(ticketId);
                        // Stored PoIs may lack a Geoposition; one is built from the separate lat
                        // and lon values so later code can read getLocation().
                        if (currentPoI.getLocation() == null) {
                            Geoposition loc = new Geoposition(currentPoI.getLat(), currentPoI.getLon());
                            currentPoI.setLocation(loc);
                        }
                    }
                }

                // Only a non-zero survey id reaches the database lookup and form rendering;
                // otherwise the user gets the invalid-survey dialog whose OK goes back.
                if (surveyId == 0) {
                    createDialog(DIALOG_INVALID_SURVEY);
                }else{
					// get Survey information
					currentSurvey = db.getSurveyInfo(surveyId);
					imageIndicator = surveyId;
					// show Survey title
					TextView title = (TextView) view
							.findViewById(R.id.textTitle);

					// A survey stored against the "poi" table with no PoI id is creating a new
					// PoI, so it gets the new-PoI title instead of the survey name.
					if (currentSurvey.getTableName().equals("poi")
							&& poiId == 0) {
						title.setText(R.string.title_new_poi);
					} else {
						title.setText(currentSurvey.getName());
					}

                    // if this survey is attached to any PoI show this information
                    if (currentPoI != null) {

                        TextView subtitle = (TextView) view.findViewById(R.id.textSubtitle);
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(currentPoI.getName());
                    }

					// query the database for get all related fields
					renderSurveyForm(extras, view);
                }
            } else {
                // invalid Survey
                createDialog(DIALOG_INVALID_SURVEY);
            }
            // Retaining the instance keeps formData, the input maps and currentCapturedImage alive
            // while the activity is recreated, for example when the camera app is in front.
            setRetainInstance(true);
        } catch (Exception ex) {
            // Any failure is logged only; the partly built view is still returned.
            Log.e(TAGNAME, ex.getMessage(), ex);
        }
        return view;
    }

    /**
     * Marks this fragment as the active entry in the host activity's navigation drawer each time
     * it comes to the foreground.
     */
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setDrawerSelected(this);
    }

    /**
     * Stops the timer fields' ticking with the views they update; the next onCreateView starts a
     * new timer.
     */
    @Override
    public void onDestroyView() {
        // The Timer is set to null after cancel so that renderSurveyForm creates a new one; a
        // cancelled java.util.Timer cannot take new tasks.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * Render fields for the form being used in
     */
    @SuppressLint("ResourceAsColor")
    private void renderSurveyForm(Bundle extras, View view) {
        // get form fields
        formData = new ArrayList<FormData>();
        StorageDB db = StorageDB.getInstance(getActivity());
        // Field definitions for the loaded survey; an empty list still renders the submit and
        // draft buttons.
        ArrayList<SurveyFormItem> surveyForm = db.getSurveyFormData(currentSurvey.getId());
        Iterator<SurveyFormItem> itforms = surveyForm.iterator();
        LinearLayout contentLayout = (LinearLayout) view .findViewById(R.id.contentLayout);
        LayoutInflater linflater = getActivity().getLayoutInflater();
        LinearLayout linearLayout = null;
        SurveyFormItem formItem = null;

        // Every field layout is inflated into this one vertical container, which is then added to
        // contentLayout.
        linearLayout = (LinearLayout) linflater.inflate( R.layout.content_linear_layout, null);
        contentLayout.addView(linearLayout);
        // reset the number of cameras and barcode fields
        cameraInputs = new Hashtable<Integer, FormData>();
        barcodeInputs = new Hashtable<Integer, FormData>();
        signInputs = new Hashtable<Integer, FormData>();

        // check if have a schedule image file
        if (extras.containsKey(this.CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS)) {
            currentCapturedImage = new File( extras.getString(this.CURRENT_CAPTURED_IMAGE_FILEPATH_EXTRAS));
        }

        // get each field for this record
        int newId = 8000;
        while (itforms.hasNext()) {
            formItem = itforms.next();
            // check the type of the input
            switch (formItem.getType()) {
                case SurveyFormItem.TYPE_TEXTFIELD:
                case SurveyFormItem.TYPE_TEXTAREA:
                    // Inflating with a non-null parent attaches the field layout to linearLayout
                    // directly.
                    linflater.inflate(R.layout.editfield, linearLayout);
                    TextView label = (TextView) view.findViewById(R.id.editfieldLabel);
                    label.setText(formItem.getLabel());
                    label.setId(newId++);
                    EditText edit = (EditText) view.findViewById(R.id.editfieldEdit);

                    // check if this form has been loaded before
                    // exists information for this item
                    if (extras.containsKey(formItem.getName())) {
                        edit.setText(extras.getString(formItem.getName()));
                    }

                    // check if this should be a text area
                    if (formItem.getType() == SurveyFormItem.TYPE_TEXTAREA) {
                        edit.setLines(TEXTAREA_NUM_LINES);
                    }

                    try {
                        // Data types not listed keep the input type from the layout.
                        switch (formItem.getDataType()) {
                            case SurveyFormItem.DATA_TYPE_STRING:
                                edit.setInputType(InputType.TYPE_CLASS_TEXT);
                                break;
                            case SurveyFormItem.DATA_TYPE_INT:
                            case SurveyFormItem.DATA_TYPE_LONG:
                                edit.setInputType(InputType.TYPE_CLASS_NUMBER
                                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                                break;
                            case SurveyFormItem.DATA_TYPE_DOUBLE:
                                edit.setInputType(InputType.TYPE_CLASS_NUMBER
                                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                break;
                        }
                    } catch (Exception ex) {
                        Log.e(TAGNAME, ex.getMessage(), ex);
                    }
                    // check if we should limit the number of chars for this input
                    if (formItem.getMaxLength() > 0) {
                        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(formItem.getMaxLength())});
                    }

                    // Read-only fields are disabled as well as unfocusable, so the user can
                    // neither type into them nor tab into them.
                    if (formItem.isReadOnly()) {
                        edit.setFocusable(false);
                        edit.setEnabled(false);
                    }

                    // Must happen before the next inflate, or the next lookup of editfieldEdit
                    // would find this box again.
                    edit.setId(newId++);
                    formData.add(new FormData(formItem, edit));
                    break;

                case SurveyFormItem.TYPE_COMBOBOX:
                case SurveyFormItem.TYPE_WSID:
                    Spinner combobox;
                    OptionItem option = null;
                    ArrayList<OptionItem> options;
                    Iterator<OptionItem> itoptions;
                    ArrayAdapter<OptionItem> adapter;
                    TextView optionLabel;
                    String value;
                    int i;

                    linflater.inflate(R.layout.combobox, linearLayout);

                    optionLabel = (TextView) view .findViewById(R.id.comboBoxLabel);
                    optionLabel.setText(formItem.getLabel());
                    optionLabel.setId(newId++);
                    combobox = (Spinner) view .findViewById(R.id.comboBoxSpinner);

                    // get combobox options
                    // check if we have attributes
                    options = (extras .containsKey(formItem.getName() + "-_-options")) ? extras .<OptionItem> getParcelableArrayList(formItem .getName() + "-_-options") : formItem .getOptions();
                    formItem.setOptions(options);

                    adapter = new ArrayAdapter<OptionItem>( getActivity(), R.layout.spinner_view_closed,options );

                    // set layout for when the list of options are shown
                    adapter.setDropDownViewResource(R.layout.spinner_view_dropdown);
                    combobox.setAdapter(adapter);

                    // check if we should get the default value
                    if (extras.containsKey(formItem.getName())) {
                        // get previously selected value
                        value = extras.getString(formItem.getName());
                        i = 0;
                        itoptions = options.iterator();

                        while (itoptions.hasNext()) {
                            option = itoptions.next();
                            if (option.getValue().equals(value)) {
                                combobox.setSelection(i);
                                break;
                            }
                            i++;
                        }
                    }

                    if (formItem.isReadOnly()) {
                        combobox.setFocusable(false);
                        combobox.setEnabled(false);
                    }
                    combobox.setId(newId++);

                    // preselect and lock the option matching the current ticket description
                    int j = 0;
                    for (OptionItem item : options) {
                        if ((item.getId() != null && item.getId() > 0) && item.getValue() != null && item.getValue().equalsIgnoreCase(AppMain.secPref.getString("ticketDesc", null))) {
                            formItem.setSla_Type(currentSurvey.getSla_type());
                            combobox.setSelection(j);
                            combobox.setFocusable(false);
                            combobox.setEnabled(false);
                        }
                        j++;
                    }
                    formData.add(new FormData(formItem, combobox));

                    break;

                case SurveyFormItem.TYPE_RADIOBUTTON:
                    RadioGroup group;
                    RadioButton radioButton;
                    String defaultValue;

                    linflater.inflate(R.layout.radiogroup, linearLayout);
                    label = (TextView) view .findViewById(R.id.radioGroupLabel);
                    label.setText(formItem.getLabel());
                    label.setId(newId++);
                    group = (RadioGroup) view .findViewById(R.id.radioGroupButtons);
                    group.setId(newId++);
                    // Options come from the same two sources as the combobox, an override in the
                    // arguments first and the stored list otherwise.
                    itoptions= ((extras.containsKey(formItem.getName() + "-_-options")) ? extras .<OptionItem> getParcelableArrayList(formItem .getName() + "-_-options") : formItem .getOptions()) .iterator();
                    defaultValue = (extras.containsKey(formItem.getName())) ? extras.getString(formItem.getName())
                            : null;

                    // The first option is checked by default without comparing it to defaultValue.
                    // A later option whose value matches is checked afterwards. An empty option
                    // list leaves the group with no buttons.
                    if (itoptions.hasNext()) {
                        option = itoptions.next();
                        // inflate the content to put the next radio button
                        linflater.inflate(R.layout.radiobutton, group);
                        // The radio layout reuses one fixed id, so each button is renamed right
                        // away to keep the next lookup from finding it again.
                        radioButton = (RadioButton) view.findViewById(R.id.radioButtonItem);
                        radioButton.setText(option.getLabel());
                        radioButton.setId(newId++);
                        radioButton.setChecked(true);
                        if (formItem.isReadOnly()) {
                            radioButton.setFocusable(false);
                            radioButton.setEnabled(false);
                        }
                    }

                    while (itoptions.hasNext()) {
                        option = itoptions.next();
                        // inflate the content to put the next radio button
                        linflater.inflate(R.layout.radiobutton, group);
                        radioButton = (RadioButton) view.findViewById(R.id.radioButtonItem);
                        radioButton.setText(option.getLabel());
                        radioButton.setId(newId++);
                        // check if this was the previously marked
                        if (defaultValue != null && option.getValue().equals(defaultValue)) {
                            radioButton.setChecked(true);
                        }
                        if (formItem.isReadOnly()) {
                            radioButton.setFocusable(false);
                            radioButton.setEnabled(false);
                        }
                    }

                    if (formItem.isReadOnly()) {
                        group.setFocusable(false);
                        group.setEnabled(false);
                    }
                    formData.add(new FormData(formItem, group));
                    break;

                // Hidden fields get no view; their value is picked by name in this order of
                // checks. agent_id, id, poi_id and route_id match case-sensitively, and the rest
                // are compared in lower case. Only names not matched here fall back to the
                // arguments. After that, date and string fields get null and all other types get
                // "0".
                case SurveyFormItem.TYPE_TEXTHIDDEN:
                    String hiddenName = formItem.getName();
                    String hiddenValue = "Y";
                    if (hiddenName.equals("agent_id")) {
                        // The agent id comes from the secure preferences, with 0 when none is
                        // stored.
                        Long agentId = AppMain.secPref.getLong("AGENT_ID", (long) 0);
                        hiddenValue = String.valueOf(agentId);
                    } else if ((hiddenName.equals("id") && currentSurvey
                            .getTableName().equals("poi"))
                            || hiddenName.equals("poi_id")) {
                        if (currentPoI != null) {
                            hiddenValue = String.valueOf(currentPoI.getId());
                        } else {
                            hiddenValue = String.valueOf(0);
                        }
                    } else if (hiddenName.toLowerCase().equals("visit_time")) {
                        // visit_time and visit_date both take the moment the form was rendered,
                        // not the moment it is saved.
                        hiddenValue = DateUtil.toDateTimeString(new Date(), true);
                    } else if (hiddenName.toLowerCase().equals("visit_notes")) {
                        hiddenValue = "";
                    } else if (hiddenName.toLowerCase().equals("visit_date")) {
                        hiddenValue = DateUtil.toDateTimeString(new Date(), true);
                    } else if (hiddenName.toLowerCase().equals("visit_flag") || hiddenName.toLowerCase().equals("survey_flag")) {
                        hiddenValue = "Y";
                    } else if (hiddenName.toLowerCase().equals("plan_flag")) {
                        // planFlag starts as "Y", but a PoI bundle without PLAN_FLAG sets it to
                        // null, which is stored as empty text below.
                        hiddenValue = planFlag;
                    } else if (hiddenName.equals("route_id")) {
                        if (currentPoI != null) {
                            hiddenValue = String.valueOf(currentPoI.getRouteId());
                        } else {
                            hiddenValue = String.valueOf(0);
                        }
                    } else if (extras.containsKey(hiddenName)) {
                        // get the information for this hidden field
                        hiddenValue = extras.getString(hiddenName);
                    } else if (formItem.getDataType() == SurveyFormItem.DATA_TYPE_DATE || formItem.getDataType() == SurveyFormItem.DATA_TYPE_STRING) {
                        hiddenValue = null;
                    } else {
                        hiddenValue = String.valueOf(0);
                    }

                    // A null value is stored as empty text, so every hidden FormData carries a
                    // non-null string.
                    if (hiddenValue == null){
                        formData.add(new FormData(formItem, ""));
                    }else{
                        formData.add(new FormData(formItem, hiddenValue));
                    }

                    break;

                case SurveyFormItem.TYPE_BARCODE:
                    linflater.inflate(R.layout.barcode, linearLayout);
                    label = (TextView) view .findViewById(R.id.barcodeLabel);
                    label.setText(formItem.getLabel());
                    label.setId(newId++);
                    // The barcode box is disabled and only receives text from a scan result.
                    edit = (EditText) view .findViewById(R.id.barcodeNumber);
                    edit.setFocusable(false);
                    edit.setEnabled(false);
                    edit.setId(newId++);

                    // newId is not advanced yet, so the button takes the current value, and the
                    // newId++ further down reserves it.
                    idTempBarcode = newId;

                    TextView barcodeButton = (TextView) view .findViewById(R.id.barcodeButton);
                    barcodeButton.setId(idTempBarcode);
                    barcodeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A scanner app reads the code; its result comes back with this button's id.
                            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), v.getId());
                        }
                    });

                    // barcodeInputs gets its own FormData over the same EditText as the one added
                    // to formData for submission.
                    FormData dataBarcode = new FormData(formItem, edit);
                    barcodeInputs.put(idTempBarcode, dataBarcode);

                    newId++;
                    formData.add(new FormData(formItem, edit));
                    break;
                // The image view takes id N and its button N+1, and cameraInputs is keyed by N+1.
                // onClick relies on this: a tap on the image looks up viewId + 1 to find the
                // field.
                case SurveyFormItem.TYPE_PHOTO:
                    String activityFilePath = null;

                    // check if we have a previous activity image path saved
                    if (extras.containsKey(formItem.getName())) {
                        // get the information for this image
                        activityFilePath = extras.getString(formItem.getName());

                        if (activityFilePath != null)
                            Log.e("Camera", activityFilePath);
                    }
                    linflater.inflate(R.layout.camera, linearLayout);

                    label = (TextView) view.findViewById(R.id.cameraLabel);
                    label.setText(formItem.getLabel());
                    label.setId(newId++);
                    ImageView imageView = (ImageView) view.findViewById(R.id.cameraImage);
                    imageView.setId(newId++);
                    imageView.setOnClickListener(SurveyFragment.this);
                    TextView button = (TextView) view.findViewById(R.id.cameraButton);
                    button.setId(newId++);
                    button.setOnClickListener(SurveyFragment.this);
                    FormData dataCamera = new FormData(formItem, imageView);
                    cameraInputs.put(button.getId(), dataCamera);
                    // check if we have a camera picture for this survey
                    if (activityFilePath != null) {
                        try {
                            // A restored photo is loaded and scaled against the screen width; a
                            // failure only shows a toast, and the field is still added.
                            dataCamera.setFileImagePathNew(getActivity().getApplicationContext(), activityFilePath, getActivity().getWindowManager().getDefaultDisplay().getWidth());
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The object stored in cameraInputs is the same one added here, so a photo
                    // taken later is seen at submit time.
                    formData.add(dataCamera);
                    break;

                case SurveyFormItem.TYPE_LONGITUDE:
                case SurveyFormItem.TYPE_LATITUDE:
                    // Only the first coordinate field asks TrackingManager; later ones reuse
                    // lastLocation.
                    if (lastLocation == null) {
                        lastLocation = TrackingManager.getInstance( getActivity()).getLastValidLocation(false);
                    }
                    String latLonValue;
                    if (extras .containsKey(formItem.getName())) {
                        latLonValue = extras.getString(formItem.getName());
                    }

                    linflater.inflate(R.layout.editfield, linearLayout);
                    label = (TextView) view.findViewById(R.id.editfieldLabel);
                    label.setText(formItem.getLabel());
                    label.setId(newId++);
                    edit = (EditText) view.findViewById(R.id.editfieldEdit);
                    // Without a fix, the text is "360", a value outside the valid range of both
                    // latitude and longitude.
                    if (lastLocation == null) {
                        edit.setText("360");
                    } else {
                        switch (formItem.getType()) {
                            case SurveyFormItem.TYPE_LATITUDE:
                                edit.setText(String.valueOf(lastLocation.getLatitude()));
                                break;
                            case SurveyFormItem.TYPE_LONGITUDE:
                                edit.setText(String.valueOf(lastLocation.getLongitude()));
                        }
                    }
                    // Coordinates come only from tracking and cannot be typed.
                    edit.setEnabled(false);
                    edit.setFocusable(false);
                    edit.setId(newId++);

                    formData.add(new FormData(formItem, edit));
                    break;

                case SurveyFormItem.TYPE_SIGNATURE:
                    String signatureFilePath = null;

                    // check if we have a previous activity image path saved
                    if (extras.containsKey(formItem.getName())) {
                        // get the information for this image
                        signatureFilePath = extras.getString(formItem.getName());

                        if (signatureFilePath != null)
                            Log.e("Sign", signatureFilePath);
                    }
                    // Unlike photos, signatures have no image tap handler; only the button, keyed
                    // in signInputs, starts CaptureSignatureActivity.
                    linflater.inflate(R.layout.sign, linearLayout);

                    label = (TextView) view.findViewById(R.id.signLabel);
                    label.setText(formItem.getLabel());
                    label.setId(newId++);
                    ImageView imageViewSign = (ImageView) view.findViewById(R.id.signImage);
                    imageViewSign.setId(newId++);
                    TextView buttonSign = (TextView) view.findViewById(R.id.signButton);
                    buttonSign.setId(newId++);
                    buttonSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CaptureSignatureActivity.class);
                            startActivityForResult(intent, v.getId());
                        }
                    });
                    FormData dataSign = new FormData(formItem, imageViewSign);
                    signInputs.put(buttonSign.getId(), dataSign);
                    // check if we have a signature picture for this survey
                    if (signatureFilePath != null) {
                        try {
                            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                            // Restored signatures use setFileImagePath, while photos use
                            // setFileImagePathNew with a context.
                            dataSign.setFileImagePath(signatureFilePath, width);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    formData.add(dataSign);
                    break;

                case SurveyFormItem.TYPE_TIMER:
                    linflater.inflate(R.layout.timer, linearLayout);
                    label = (TextView) view .findViewById(R.id.timerLabel);
                    label.setText(formItem.getLabel());
                    label.setId(newId++);
                    edit = (EditText) view .findViewById(R.id.timerValue);
                    edit.setFocusable(false);
                    edit.setEnabled(false);
                    edit.setId(newId++);
                    // startTime and timer are single fields. A second timer field restarts the
                    // count and ticks on the same timer, so all timer fields show the time since
                    // the last one was rendered.
                    startTime = SystemClock.uptimeMillis();
                    if (timer == null)
                        timer = new Timer();
                    // Runs immediately and then every 1000 ms on the Timer's background thread;
                    // the task moves the text update onto the UI thread.
                    timer.scheduleAtFixedRate( createRunnableTimer(edit), 0, 1000);


                    formData.add(new FormData(formItem, edit));
                    break;
            }
        }

        // The submit and draft buttons are inflated once, after all fields, so their fixed ids
        // need no renaming.
        linflater.inflate(R.layout.submit_button, linearLayout);
        TextView submit = (TextView) view.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(this);

        //draft
        linflater.inflate(R.layout.draft_button, linearLayout);
        TextView draft = (TextView) view.findViewById(R.id.btnDraft);
        draft.setOnClickListener(this);
    }

    /**
     * Creates an alert dialog based on a specific message
     *
     * @param id Code of the dialog being shown
     */
    protected void createDialog(int id) {
        // Every dialog is non-cancelable, so the user has to answer with one of its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        switch (id) {
            // show confirmation about the Survey submitted
            case DIALOG_SUBMIT_SURVEY_RESULT:
                // A progress dialog still showing is closed before the result appears.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                dialogMessage = getString(R.string.message_form_submit_success);
                builder.setTitle(R.string.app_name);
                builder.setMessage(dialogMessage);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // return to the other activity
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        });

                break;
            case DIALOG_INVALID_SURVEY:
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.error_invalid_survey);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // return to the other activity
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        });
                break;

            case DIALOG_CONFIRM_BACK:
            case DIALOG_CONFIRM_BACK_TO_HOME:
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.confirm_discard_survey_changes);

                // Both branches build the same Yes/No pair. Yes goes back, and No, with a null
                // listener, only closes the dialog.
                if (id == DIALOG_CONFIRM_BACK) {
                    builder.setPositiveButton(R.string.yes_label,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // return to the other activity
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }

                                }
                            });

                    builder.setNegativeButton(R.string.no_label, null);
                } else {
                    builder.setPositiveButton(R.string.yes_label,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // return to the other activity
                                    if (getActivity() != null) {
                                        getActivity().onBackPressed();
                                    }
                                }
                            });

                    builder.setNegativeButton(R.string.no_label, null);
                }

                break;
        }
        // show() displays the dialog built from the builder's current settings.
        builder.create();
        builder.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Handles the onClick event of android views
     */
    @Override
    public void onClick(View v) {
        try {
            FormData data;

            String error;

            int viewId = v.getId();
            // verify if we are submitting
            switch (viewId) {

                // check if the store Survey button was pressed
                case R.id.btnSubmit:
                    // validate all fields that require validation
                    for (FormData value : formData) {
                        // Fields are checked in form order, and the first non-null error is shown
                        // as a toast. Nothing is saved until every field passes.
                        error = value.validate();

                        if (error != null) {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    SubmitDataThread submitData = SubmitDataThread.getInstance(getActivity());
                    String submit_status = "SUBMIT";
                    String submit_mode   = "INSERT";
                    // Saves with status SUBMIT in INSERT mode. The drawer is then reloaded so its
                    // entries reflect the new record, and the success dialog's OK leaves the form.
                    submitData.saveDataToDB(currentSurvey, currentPoI, formData, cameraInputs, signInputs, surveyId, poiTicket, submit_status, submit_mode, null, startJob);
                    ((MainActivity) getActivity()).loadNavDrawerItems();
                    createDialog(DIALOG_SUBMIT_SURVEY_RESULT);
                    break;
                // check if the draft button was pressed
                case R.id.btnDraft:
                    // validate all fields that require validation
                    for (FormData value : formData) {
                        error = value.validate();
                        if (error != null) {
                            Toast.makeText(getActivity(), error,Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    submitData = SubmitDataThread.getInstance(getActivity());

                    // Drafts take the same validation and save path as submissions, differing only
                    // in status, and show the same success dialog.
                    submit_status = "DRAFT";
                    submit_mode   = "INSERT";

                    submitData.saveDataToDB(currentSurvey, currentPoI, formData,
                            cameraInputs, signInputs, surveyId, poiTicket, submit_status, submit_mode, null, startJob);
                    ((MainActivity) getActivity()).loadNavDrawerItems();
                    createDialog(DIALOG_SUBMIT_SURVEY_RESULT);
                    break;
                case R.id.imgButtonBack:
                    createDialog(DIALOG_CONFIRM_BACK);
                    break;
                case R.id.imgButtonHome:
                    createDialog(DIALOG_CONFIRM_BACK_TO_HOME);
                    break;
                // Any other click is either a camera button, found by its own id, or a photo
                // image, found by its id plus one.
                default:
                    // check if the view that fired the event was a camera button
                    if (cameraInputs.containsKey(viewId)) {

                        // check if have access to the application camera
                        String state = Environment.getExternalStorageState();

                        // The camera is only launched when external storage is mounted; otherwise
                        // a toast explains that no picture can be stored.
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // Every photo field writes to the same tmp_image.jpeg;
                            // onActivityResult copies it to a unique name before another picture
                            // can overwrite it.
                            currentCapturedImage = new File(FUtils.path(getActivity().getApplicationContext()), "tmp_image.jpeg");

                            imageUri = FileProvider.getUriForFile(
                                    getActivity(),
                                    "com.app.strim.fenrelio.main.fileprovider",
                                    currentCapturedImage);

                            // The read grant and the FileProvider URI let the camera app reach a
                            // file in this app's directory.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,  Integer.toString(65536));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            // The camera button's id is the request code, so onActivityResult can
                            // find the field in cameraInputs.
                            startActivityForResult(intent, viewId);
                        } else {
                            Toast.makeText(getActivity(),R.string.error_no_picture_storage, Toast.LENGTH_SHORT) .show();
                        }

                    } else if (cameraInputs.containsKey(viewId + 1)) {
                        // check if there exist a picture for this item to be displayed
                        data = cameraInputs.get(viewId + 1);

                        // Nothing opens until a picture has been stored for that field.
                        if (data.getFileImagePath() != null) {
                            // create a new intent to display the stored picture
                            Intent intent = new Intent(
                                    android.content.Intent.ACTION_VIEW);
                            intent.setDataAndType(
                                    FileProvider.getUriForFile(getActivity(), "com.app.strim.fenrelio.main.fileprovider", new File(data.getFileImagePath())),
                                    "image/*");
                            // The viewer app needs the read grant to open the FileProvider URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            // Any failure during a click is logged, and the screen stays as it was.
            Log.e(TAGNAME, ex.getMessage(), ex);
        }
    }

    /**
     * Retains the instance from creation, so the state built for the form outlives activity
     * recreation.
     */
    public void onCreate(Bundle savedInstanceState) {
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Handle the results received from other Activities (camera, etc)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Integer codeReceived;
        Bitmap imageBitmap = null;

        try {
            codeReceived = requestCode;
            FormData data;

            // check if the picture was saved
            if (resultCode == Activity.RESULT_OK) {
                // check if the id received was the pressed camera button
                if (cameraInputs.containsKey(codeReceived)) {

                    // The camera has written the full picture to currentCapturedImage, and it is
                    // decoded from there.
                    if(currentCapturedImage != null) imageBitmap = BitmapFactory.decodeFile(currentCapturedImage.getAbsolutePath());
                    else Toast.makeText(getActivity(),"imageBitmap is null.",Toast.LENGTH_SHORT).show();
                    data = cameraInputs.get(codeReceived);
                    android.media.ExifInterface exif=new android.media.ExifInterface(currentCapturedImage.getAbsolutePath());

                    Camera.CameraInfo info = new Camera.CameraInfo();

                    int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                    int degrees = 0;
                    int orientation = info.orientation;
                    // The EXIF tag of the camera's file, defaulting to normal, decides the
                    // rotation applied below.
                    int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            degrees = 0;
                            break;
                        case Surface.ROTATION_90:
                            degrees = 90;
                            break;
                        case Surface.ROTATION_180:
                            degrees = 180;
                            break;
                        case Surface.ROTATION_270:
                            degrees = 270;
                            break;


                    }

                    switch (rotation) {
                        case Surface.ROTATION_0:
                            imageBitmap = FormData.rotate(imageBitmap, 0);
                            break;
                    }

                    int result = (orientation - degrees + 360) % 360;
                    // Turns the decoded bitmap upright according to the EXIF value before it is
                    // saved again.
                    imageBitmap = FormData.rotateBitmap(imageBitmap, exifOrientation);


                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    // The screen width is used later as the target width when the saved image is
                    // shown in the field.
                    int width  = display.getWidth();   // deprecated
                    int height = display.getHeight();
                    Log.e("fragment", "h: "+height +" w:"+width);

                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US).format(new Date());
                Long   agentId   = AppMain.secPref.getLong("AGENT_ID", (long) 0);
                Long   poiId     = (currentPoI != null) ? currentPoI.getId() : (long) 0;
                // The name joins a timestamp, the agent id and the PoI id, or 0 without a PoI;
                // agent 12 with no PoI gives a name ending in _12_0.jpeg.
                String filename  = timeStamp+"_"+agentId+"_"+poiId+".jpeg";
                String outImgUrl = FUtils.path(getActivity().getApplicationContext()) + "/";
                File imageFile = new File(outImgUrl, filename);
                FileOutputStream fos = new FileOutputStream(imageFile);
                // Re-encodes the rotated bitmap at full JPEG quality into the app's picture
                // directory under the unique name.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                fos.flush();
                if (currentCapturedImage == null) {
                    Toast.makeText(getActivity(), R.string.error_taking_picture, Toast.LENGTH_SHORT).show();
                } else {
                    // set the image in the view to display the results
                    data.setFileImagePathNew(getActivity(), imageFile.getAbsolutePath(), width);
                }
                }
                 // check if the id received was signature button capture
                if (signInputs != null && signInputs.containsKey(codeReceived)) {

                    // get information of the received intent
                    Bundle extras = intent.getExtras();
                    String status = extras.getString("status");
                    String path   = extras.getString("path");
                    if (status.equalsIgnoreCase("done")) {
                        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                        // set the image in the view to display the results
                        data = signInputs.get(codeReceived);
                        data.setFileImagePath(path, width);
                    }
                }
                // check if the id received was barcode button capture
                if (barcodeInputs != null && barcodeInputs.containsKey(codeReceived)) {
                    // The scan result text goes into the barcode field that started the scan.
                    barcodeInputs.get(codeReceived).setValue(intent.getStringExtra(ZBarConstants.SCAN_RESULT));
                }

            }
            // Calling super lets the host's default result handling run after this fragment's own
            // handling.
            super.onActivityResult(requestCode, resultCode, intent);

        } catch (Exception ex) {
            // The log message adds the line of the top stack frame; the user sees only the
            // exception message.
            String msg = "Line : " + ex.getStackTrace()[0].getLineNumber() + " "
                    + ex.getMessage();
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAGNAME, msg, ex);
        }
    }

    /**
     * Builds the repeating task for one timer field. It does nothing once the fragment is
     * detached, and otherwise posts the update to the UI thread. It reads the shared startTime on
     * each tick.
     */
    private TimerTask createRunnableTimer(final EditText timerValue){
        return new TimerTask() {

            @Override
            public void run() {
                if (getActivity() == null)
                    return;

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        timeInMilliseconds = SystemClock.uptimeMillis()
                                - startTime;
                        updatedTime = timeSwapBuff + timeInMilliseconds;
                        // Elapsed milliseconds become hours, minutes and zero-padded seconds:
                        // 125,000 ms gives 125 s, 2 min and 0 h, shown as "0:2:05".
                        int secs = (int) (updatedTime / 1000);
                        int mins = secs / 60;
                        int hours = mins / 60;
                        secs = secs % 60;
                        long ms = updatedTime % 1000;
                        timerValue.setText("" + hours + ":" + mins
                                + ":" + String.format("%02d", secs));

                    }
                });
            }
        };
    }

    /**
     * Adds the spare-part transaction menu. The create item is only shown when a ticket id was
     * passed in.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_trxsparepart, menu);
        MenuItem item = menu.findItem(R.id.menu_create_trx);
        if(ticketId == 0){
            item.setVisible(false);
        }

        // For the framework's MenuBuilder, this calls its setOptionalIconsVisible(true) through
        // reflection so icons appear in the overflow list. A missing method is only logged, and
        // other reflection failures are rethrown.
        if(menu.getClass().getSimpleName().equals("MenuBuilder")){
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            }
            catch(NoSuchMethodException e) {
                Log.e("SurveyActivity", "onMenuOpened", e);
            }
            catch(Exception e) {
                throw new RuntimeException(e);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Refresh is consumed with no action, and create opens the spare-part ticket screen. Unknown
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.action_refresh:
                break;
            case R.id.menu_create_trx:
                // This preference entry is set before the transaction screen opens, for the code
                // that reads it there.
                AppMain.secPref.put("SCREEN_TRX_SPAREPART",1);
                Intent intent = new Intent(getActivity(), AddSparepartTicketActivity.class);
                String ticketDesc = AppMain.secPref.getString("ticketDesc", "");
                // currentPoI is dereferenced here, so this menu item relies on a PoI having been
                // loaded along with the ticket.
                intent.putExtra("poiId", currentPoI.getId());
                intent.putExtra("ticketId", currentPoI.getTicketId());
                intent.putExtra("poiName",  currentPoI.getName());
                intent.putExtra("ticketDesc", ticketDesc);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;

    }

    /**
     * Adds nothing to the saved state; the fields survive through the retained instance instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * No view state beyond the framework's own is restored here.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

}

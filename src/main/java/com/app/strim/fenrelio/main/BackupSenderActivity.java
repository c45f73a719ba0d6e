/*
 * Lets the agent pick a start date, an end date and an address, then hands a mail app one message
 * with the matching .zip backups. onCreate wires the views, seeds both date pickers with today's
 * date and builds the message body from the agent name and id in shared preferences. The two date
 * listeners write yyyy-MM-dd text into the date fields. sendData parses that text, filters the
 * files that getListFiles collects and attaches them as FileProvider content URIs.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.strim.fenrelio.base.SystemParam;
import com.app.strim.fenrelio.util.FUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Mails the .zip backups found under the app's picture folder (FUtils.path, where SubmitDataThread
 * writes them) whose modification time falls within a chosen date range.
 */
public class BackupSenderActivity extends Activity implements View.OnClickListener, 
															  SystemParam{
	private Context context = null;
   
	private EditText edMsg;
	private Button  btnSend;
	private EditText etEmail;
	private EditText etStartDate;
	private EditText etEndDate;
	private ImageView ivDate1;
	private ImageView ivDate2;
	private String emailAddress;
	private String emailSubject;
	private String emailBody;
	private TextView tvAtas;
	
	private Long agentId;
	private String agentName;
	
	/**
	 * cal, day, month and year hold today's date at creation and are the initial selection for
	 * both date pickers.
	 */
	private Calendar cal;
	private int day;
	private int month;
	private int year;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.backup_dialog);
		context = this;
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true); 
		
		etEmail = (EditText) findViewById(R.id.etEmail);
		tvAtas = (TextView) findViewById(R.id.tvAtas);
		edMsg = (EditText) findViewById(R.id.edMsg);
		etStartDate = (EditText) findViewById(R.id.etStartDate);
		etEndDate = (EditText) findViewById(R.id.etEndDate);
		ivDate1 = (ImageView) findViewById(R.id.ivDate1);
		ivDate2 = (ImageView) findViewById(R.id.ivDate2);
		btnSend = (Button) findViewById(R.id.btnSend);
		
		 cal = Calendar.getInstance();
		 day = cal.get(Calendar.DAY_OF_MONTH);
	     month = cal.get(Calendar.MONTH);
	     year = cal.get(Calendar.YEAR);
		 
		 SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
		 // Missing preferences give an empty name and id 0, and these values still appear in the
		 // body and the subject.
		 agentName = prefs.getString("id.co.fenrelio.strim.PREFS_AGENT_NAME","");
		 agentId = prefs.getLong("id.co.fenrelio.strim.PREFS_AGENT_ID", 0L);
		 
		 ivDate1.setOnClickListener(this);
		 ivDate2.setOnClickListener(this);
		 btnSend.setOnClickListener(this);
		 
		 tvAtas.setText("Pengiriman Backup DATA VISIT");
		 emailBody = "Dear Admin," +  
                     " \n Bersama ini kami kirim backup DATA VISIT atas nama "+ agentName + " ID: "+ agentId;
		 emailBody += "\n Mohon untuk segera dapat diproses.";
		 emailBody += "\n Terima kasih" ; 
         edMsg.setText(emailBody);
	}
	
	@Override
	public void onClick(View v) {

		// Each calendar icon opens a managed dialog by id: 0 for the start date and 1 for the end
		// date, matching onCreateDialog.
		switch (v.getId()) {
		case R.id.ivDate1:
						showDialog(0);
						break;
		case R.id.ivDate2:
						showDialog(1);
				        break;
		case R.id.btnSend:
						sendData();	break;
		default:
						break;
		}
	}

   @Deprecated
	 @Override
	 protected Dialog onCreateDialog(int id) {
	 	// Any id other than 0 gives the end-date picker. Activity.showDialog builds each id's
	 	// dialog once and reuses it afterwards.
	 	if (id == 0) 
	 		return new DatePickerDialog(this,  datePickerListener1, year, month,day);
	 	else
		 	return new DatePickerDialog(this,  datePickerListener2, year, month,day);
		 
	 }

	 
	 private DatePickerDialog.OnDateSetListener datePickerListener1  = new DatePickerDialog.OnDateSetListener() 
	 {
		    // when dialog box is closed, below method will be called.
		    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		        
		         // DatePicker months are zero-based, so January arrives as 0 and is written as 1.
		         int month = selectedMonth + 1;

		         String mm, dd;
		         String yyyy = String.valueOf(selectedYear);
		         // Month and day are zero-padded to two digits, so month index 2 and day 5 end as
		         // ...-03-05, the text that sendData later parses.
		         if ( month < 10)
		        	 mm = "0" + month;
		         else
		        	 mm = String.valueOf(month);
		         if ( selectedDay < 10)
		        	 dd = "0" + selectedDay;
		         else
		        	 dd = String.valueOf(selectedDay);

		         etStartDate.setText(yyyy + "-" + mm + "-" + dd );
		    }
	 };
	 
	 private DatePickerDialog.OnDateSetListener datePickerListener2  = new DatePickerDialog.OnDateSetListener() 
	 {
		    // when dialog box is closed, below method will be called.
		    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		        int year  = selectedYear;
		         // Same conversion as the start listener, but the result goes into the end-date
		         // field.
		         int month = selectedMonth + 1;
		         int day   = selectedDay;

		         String mm, dd;
		         String yyyy = String.valueOf(year);
		         if ( month < 10)
		        	 mm = "0" + month;
		         else
		        	 mm = String.valueOf(month);
		         if ( day < 10)
		        	 dd = "0" + day;
		         else
		        	 dd = String.valueOf(day);
		        
		        etEndDate.setText(yyyy + "-" + mm + "-" + dd );
		    }
	 };
	
	 /**
	  * Reads the address and both date texts, builds an ACTION_SEND_MULTIPLE intent and attaches
	  * the backups in range. Only an empty address returns before the intent is built.
	  */
	 private void sendData() {
		 	emailAddress = etEmail.getText().toString(); 
		 	String endDateText = etEndDate.getText().toString();
   
			String startDateText = etStartDate.getText().toString();
			if (startDateText.length() == 0) {
				customDialog(this, "Warning", "Mohon pilih tanggal mulai yang ingin dikirim.");
				
			}
			if (endDateText.length() == 0) {
				customDialog(this, "Warning", "Mohon pilih tanggal selesai yang ingin dikirim.");
				
			}
			
			if (emailAddress.length() == 0) {
				customDialog(this, "Information", "Mohon Email Diisi, terlebih dahulu.");
				   return;
			}
	        emailSubject = "Pengiriman Data Backup Agent " + agentName ;
	        
	        Intent emailIntent = new Intent(  Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });    
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);  
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody );  
			
			emailIntent.setType("image/*");
			// Lets the receiving mail app read the content URIs attached below.
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			ArrayList<Uri> uris = new ArrayList<Uri>();
			try {
		 		 // Collects every .zip under the picture folder, subfolders included, before the
		 		 // date filter.
		 		 List<File> files =  getListFiles(new File(FUtils.path(this)));
		 		 
		 		 Date  sDate = yyyyMMdd.parse(startDateText);
		 		 Date  eDate = yyyyMMdd.parse(endDateText);
	 		 
			     // widen the range by one day on each side
			     Calendar calendar = Calendar.getInstance();
				 calendar.setTime(sDate);
				 // Each bound moves by one calendar day. For example, a start parsed as the start
				 // of day 10 and an end parsed as the start of day 12 give bounds at the start of
				 // day 9 and the start of day 13.
				 calendar.add(Calendar.DAY_OF_MONTH, -1);
				 sDate = calendar.getTime();
				  
				 
				 calendar.setTime(eDate);
		 		 calendar.add(Calendar.DAY_OF_MONTH, 1);
		 		 eDate = calendar.getTime();
		 		 
		 		 long sDate1 = sDate.getTime();
		 		 long eDate1 = eDate.getTime();
		 		 if (files != null) {
		 				 for(File file: files) {
		 					 // Both bounds are inclusive and are compared in epoch milliseconds
		 					 // against File.lastModified.
		 					 if ( ( file.lastModified() >= sDate1 ) && ( file.lastModified() <= eDate1 )) {
		 						 // The authority must match the FileProvider the app declares, and
		 						 // the file must lie in one of its configured paths; otherwise
		 						 // getUriForFile throws into the generic catch below.
		 						 uris.add(FileProvider.getUriForFile(this, "com.app.strim.fenrelio.main.fileprovider", file));
		 						 Log.e("email", file.getName() + "...Masuk"); 
		 					 }
		 				 }			 			 
		 			}
			       // The list is attached even when it is empty, so with no match the mail app
			       // opens without attachments.
			       emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			    // The form is finished once the mail app starts, so leaving the mail app does
			    // not return to it. Without a mail app the form stays open and says so.
			startActivity(emailIntent);
			    finish();
			
			} catch (ActivityNotFoundException e) {
				customDialog(this, "Warning", "Tidak ada aplikasi email untuk mengirim data.");
			} catch (Exception e) {
				// Parse, URI and other failures are only logged. No dialog is shown and the
				// activity stays open.
				Log.e("email", e.getMessage(), e);
			 }
			 	
	        
	}
	 
	 /**
	  * Shows a one-button message dialog. A non-empty title hides the window title bar, and the
	  * title, matched case-insensitively against Warning, Information or Question, picks the icon;
	  * any other title sets no icon.
	  */
	 public void customDialog(Context context, String title,
				final String message) {
			final Dialog customDialog = new Dialog(context);
			if (title != null && title.length() != 0) {
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}

			customDialog.setContentView(R.layout.layout_dialog);
			customDialog.setTitle(title);

		 

			TextView textPopup = (TextView) customDialog
					.findViewById(R.id.textview);
			textPopup.setText(message);

			ImageView image = (ImageView) customDialog
					.findViewById(R.id.image);

			if (title.equalsIgnoreCase("Warning"))
				image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ic_warning));
			else if (title.equalsIgnoreCase("Information"))
				image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ic_info));
			else if (title.equalsIgnoreCase("Question"))
				image.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ic_question));

			Button buttonPopup = (Button) customDialog.findViewById(R.id.button);

			buttonPopup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (customDialog != null) {
						customDialog.dismiss();
					}
				}
			});

			customDialog.show();

		}
	 
	/**
	 * Walks parentDir recursively and returns its files in the order listFiles yields them. A
	 * missing or unreadable directory gives null from listFiles and adds nothing. The suffix test
	 * is case-sensitive, so a name ending in .ZIP is skipped.
	 */
	private List<File> getListFiles(File parentDir) {
		 	ArrayList<File> inFiles = new ArrayList<File>();
			File[] files = parentDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						inFiles.addAll(getListFiles(file));
					} else {
						if (file.getName().endsWith(".zip")) {
							inFiles.add(file);
						}
					}
				}
			}
			
			return inFiles;
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The up button closes the form, and menu_ok runs the same send as the button.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		 
		case R.id.menu_ok:
			sendData();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_general, menu);
		return true;
	}
}

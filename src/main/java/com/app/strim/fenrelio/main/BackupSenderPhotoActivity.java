/*
 * Mails the .jpeg photos taken around one chosen date. onCreate reuses the backup layout with the
 * end-date field and its icon hidden, reads the agent name and id from shared preferences and
 * builds the message body. The start-date listener writes yyyy-MM-dd text. sendData parses that
 * text, collects .jpeg files recursively with getListFiles, keeps those whose modification time
 * falls in a window around the date and hands them to a mail app as FileProvider content URIs,
 * with the chosen date appended to the body.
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
  * Mails the .jpeg photos under the app's picture folder (FUtils.path, where the survey screens save
  * them) that were modified around a single chosen date.
  */
 public class BackupSenderPhotoActivity extends Activity implements View.OnClickListener,
															  SystemParam{
	private Context context = null;
	/**
	 * Tag for the per-file diagnostics logged during filtering.
	 */
	private String TAG = "BackupSenderPhotoActivity";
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
		// Only the start date drives the photo window, so the end-date controls are hidden.
		ivDate2.setVisibility(View.GONE);
		etEndDate.setVisibility(View.GONE);
		
		 // Today's date seeds the picker.
		 cal = Calendar.getInstance();
		 day = cal.get(Calendar.DAY_OF_MONTH);
	     month = cal.get(Calendar.MONTH);
	     year = cal.get(Calendar.YEAR);
		 
		 SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
		 agentName = prefs.getString("id.co.fenrelio.strim.PREFS_AGENT_NAME","");
		 // Missing preferences give an empty name and id 0, and these values still appear in the
		 // body and the subject.
		 agentId = prefs.getLong("id.co.fenrelio.strim.PREFS_AGENT_ID", 0L);
		 
		 ivDate1.setOnClickListener(this);
		 ivDate2.setOnClickListener(this);
		 btnSend.setOnClickListener(this);
		 
		 tvAtas.setText("Pengiriman Backup DATA PHOTO");
		 emailBody = "Dear Admin," +  
                     " \n Bersama ini kami kirim  backup DATA PHOTO atas nama "+ agentName + " ID: "+ agentId;
		 emailBody += "\n Mohon untuk segera dapat diproses.";
		 emailBody += "\n Terima kasih" ; 
         edMsg.setText(emailBody);
	}
	
	@Override
	public void onClick(View v) {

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
	 	// Id 0, sent by the visible calendar icon, gives the start-date picker.
	 	if (id == 0) 
	 		return new DatePickerDialog(this,  datePickerListener1, year, month,day);
	 	else
		 	return new DatePickerDialog(this,  datePickerListener2, year, month,day);
		 
	 }

	 
	 private DatePickerDialog.OnDateSetListener datePickerListener1  = new DatePickerDialog.OnDateSetListener() 
	 {
		    // when dialog box is closed, below method will be called.
		    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
		        
		         // The zero-based month gets one added, then month and day are zero-padded to two
		         // digits, so month index 8 and day 7 end as ...-09-07.
		         int month = selectedMonth + 1;

		         String mm, dd;
		         String yyyy = String.valueOf(selectedYear);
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
	  * Unlike the range sender, the address check comes after parsing. Because the parse sits
	  * inside the try, a parse that throws is logged, and neither the address warning nor the mail
	  * app appears.
	  */
	 private void sendData() {
		 	emailAddress = etEmail.getText().toString(); 
   
			String startDateText = etStartDate.getText().toString();
			  if (startDateText.length() == 0) {
				  customDialog(this, "Warning", "Mohon pilih tanggal mulai yang ingin dikirim.");
				
			}
			Date  sDate = null;
			try {
				sDate = yyyyMMdd.parse(startDateText);
			
			if (emailAddress.length() == 0) {
				customDialog(this, "Warning", "Mohon Email Diisi, terlebih dahulu.");
				   return;
			}
	        emailSubject = "Pengiriman Data Backup PHOTO Agent " + agentName ;
	        
	        Intent emailIntent = new Intent(  Intent.ACTION_SEND_MULTIPLE);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });    
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject); 
			// The chosen date text is appended so the recipient sees which day the photos cover.
			// emailBody itself stays unchanged because concat returns a new string.
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.concat("\n Photo tanggal : " + startDateText)  );  
			
			emailIntent.setType("image/*");
			// Lets the receiving mail app read the content URIs attached below.
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			ArrayList<Uri> uris = new ArrayList<Uri>();
			
		 		 // Collects every .jpeg under the picture folder, subfolders included, before the
		 		 // date filter.
		 		 List<File> files =  getListFiles(new File(FUtils.path(this)));
		 		 
				     // range: from the day before up to (excluding) two days after the selected date
				     Calendar calendar = Calendar.getInstance();
					 calendar.setTime(sDate);
					 calendar.add(Calendar.DAY_OF_MONTH, -1);
					 // selectedDate keeps the parsed date because sDate is overwritten with the
					 // lower bound next.
					 Date selectedDate = sDate;
					 sDate = calendar.getTime();
					  
					 
					 calendar.setTime(selectedDate);
			 		 // For example, a date parsed as the start of day 10 gives a lower bound at
			 		 // the start of day 9 and an upper bound at the start of day 12, so photos
			 		 // modified on days 9, 10 and 11 qualify.
			 		 calendar.add(Calendar.DAY_OF_MONTH, 2);
			 		 Date eDate = calendar.getTime();
				 
		 		 
				 long sDate1 = sDate.getTime();
		 		 long eDate1 = eDate.getTime();
		 		 
		 		 if (files != null) {
		 				 for(File file: files) {
		 					 // Logs every candidate file's time and both bounds at error level,
		 					 // whether or not the file matches.
		 					 Log.e(TAG, "file.lastModified()  " + file.lastModified() + 
		 							 			" sDate1  " + sDate1 + " eDate1:  " + eDate1);
		 					 // The lower bound is inclusive and the upper bound exclusive, unlike
		 					 // the range sender, where both bounds are inclusive.
		 					 if ( ( file.lastModified() >= sDate1 ) && ( file.lastModified() < eDate1 )) {
		 						 // The authority must match the FileProvider the app declares, and
		 						 // the file must lie in one of its configured paths; otherwise
		 						 // getUriForFile throws into the generic catch below.
		 						 uris.add(FileProvider.getUriForFile(this, "com.app.strim.fenrelio.main.fileprovider", file));
		 						 Log.e(TAG, "Masuk file " + file.getName()); 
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
	  * Shows a one-button message dialog. A non-empty title hides the window title bar and,
	  * matched case-insensitively against Warning, Information or Question, picks the icon; any
	  * other title sets no icon.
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
	 * Walks parentDir recursively and keeps only names ending exactly in .jpeg, so .jpg or
	 * upper-case suffixes are skipped. A missing or unreadable directory contributes nothing.
	 */
	private List<File> getListFiles(File parentDir) {
		 	ArrayList<File> inFiles = new ArrayList<File>();
			File[] files = parentDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						inFiles.addAll(getListFiles(file));
					} else {
						if (file.getName().endsWith(".jpeg")) {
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

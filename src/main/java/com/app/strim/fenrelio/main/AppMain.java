/*
 * Application subclass that creates the shared SecurePreferences when the app process starts.
 */
package com.app.strim.fenrelio.main;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import id.co.fenrelio.strim.util.apps.SecurePreferences;

public class AppMain extends Application{
	
	Context context;
	public static SecurePreferences secPref;

	
	public AppMain(Context context){
		this.context = context;
	}
	
	public AppMain(){
		
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		Log.e("App", "Aplication Created");

		// Static so screens can read values such as AGENT_ID; it stays null until this onCreate
		// runs.
		secPref = new SecurePreferences(getApplicationContext());
	}
	
}

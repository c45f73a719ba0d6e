/*
 * Base activity that keeps only one live instance of each concrete subclass, sets up a back-arrow
 * action bar, and offers a shared progress dialog and locale switching. onCreate finishes any
 * earlier instance of the same class recorded in the static launched map, then records itself.
 * onDestroy clears the entry only if it still points to this instance. setLocale applies the
 * language stored in app.secPref to the current resources.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.Toolbar;

import com.app.strim.fenrelio.Apps;
import com.app.strim.fenrelio.constant.Constants;
import com.app.strim.fenrelio.model.state.SessionStateChanged;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class SingleActivity extends ManagedActivity {
    protected Apps app;
    public Resources res=null;
    public Configuration conf=null;
    public Locale locale;
    /**
     * Maps each activity class to its newest instance. The map is static, so it is shared by every
     * SingleActivity subclass.
     */
    public static Map<Class<? extends Activity>, Activity> launched = new HashMap<Class<? extends Activity>, Activity>();

    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Activity mLaunchedActivity = launched.get(this.getClass());

        if (mLaunchedActivity != null) {
            mLaunchedActivity.finish();
        }
        launched.put(getClass(), this);
        app = (Apps) getApplication();

        res = getResources();
        conf = res.getConfiguration();
        locale = conf.locale;
        // The resource, configuration and locale fields are cached before super.onCreate. The
        // action bar is set up after it.
        super.onCreate(savedInstanceState);
        setDefaultToolbar();
    }

    @Override
    protected void onDestroy() {
        Activity mLaunchedActivity = launched.get(this.getClass());
        // The identity check matters when instances overlap. If A2 finishes A1, the map holds A2,
        // so A1's later onDestroy leaves A2's entry in place.
        if (mLaunchedActivity == this)
            launched.remove(this.getClass());
        super.onDestroy();
    }

    private void setDefaultToolbar() {
        // The action bar may not exist, for example with a theme that has none, so each call is
        // guarded.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.white));
            getSupportActionBar().setTitle("");
        }
    }

    @Override
    public void setTitle(String title) {
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle(title);
        }
    }

    public void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
    }

    /**
     * The dialog is created only once and reused afterwards, so its message and cancel settings
     * come from whichever overload ran first.
     */
    protected void showProgressDialog() {
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(SingleActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
        }
        progressDialog.show();
    }

    /**
     * Non-cancelable on first creation. If a dialog already exists, the message passed here is
     * ignored.
     */
    protected void showProgressDialog(String message) {
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(SingleActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Safe to call when no dialog exists or none is showing; it does nothing in either case.
     */
    protected void dismissProgressDialog() {
        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Subscribe
    public void onSessionStateChanged(SessionStateChanged stateChanged)
    {

    }

    public void setLocale(){
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();

        // The language code comes from the SETTING_LANGUAGE preference, with
        // SETTING_LANGUAGE_INDONESIA as the default.
        Locale loc=new Locale(app.secPref.getString(Constants.SETTING_LANGUAGE,Constants.SETTING_LANGUAGE_INDONESIA));
        // Devices above API 17 use setLocale; older ones assign the public locale field directly.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(loc);
        } else {
            conf.locale = loc;
        }
        res.updateConfiguration(conf, dm);
    }
}

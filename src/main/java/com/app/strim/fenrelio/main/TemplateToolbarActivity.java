/*
 * Base activity that builds a toolbar with an up arrow, a content frame that subclasses fill
 * through inflateLayout, and a loading overlay switched by the showLoading overloads. onCreate
 * applies a fixed locale through setLocale before setContentView, so strings inflated afterwards
 * come from that locale's resources. The view fields used by the other methods are looked up in
 * onCreate, so subclasses must call super.onCreate before using them.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.strim.fenrelio.constant.Constants;
import com.app.strim.fenrelio.widget.RobotoTextView;

import java.util.Locale;

public class TemplateToolbarActivity extends AppCompatActivity {
	public TextView tvTitle;
	public Toolbar toolbar;
	private FrameLayout content;
	public String pattern = "#,###,###,###,###.##";
	private RobotoTextView tvLoading;
	public ProgressDialog progressDialog;
	private FrameLayout loadingBackdrop;

	public Resources res = null;
	public Configuration conf = null;
	public Locale locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();
		conf = res.getConfiguration();
		// Locale taken from the configuration before setLocale runs below.
		locale = conf.locale;
		// Must precede setContentView so the layout resolves its strings with the forced locale.
		setLocale();

		setContentView(R.layout.activity_template_toolbar);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		content = (FrameLayout) findViewById(R.id.content);
		loadingBackdrop = (FrameLayout) findViewById(R.id.loadingBackdrop);
		tvLoading = (RobotoTextView) findViewById(R.id.tvLoading);

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar()
				.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.toolbar));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Any positive value shows the backdrop and puts the loading text view into its loading state;
	 * zero or a negative value hides both.
	 */
	protected void showLoading(int loading) {
		if (loading > 0) {
			tvLoading.setLoading(true);
			loadingBackdrop.setVisibility(View.VISIBLE);
		} else {
			tvLoading.setLoading(false);
			loadingBackdrop.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets the message both as the view's loading text and as its visible text; it does not show
	 * the overlay.
	 */
	public void setLoading(String message) {
		tvLoading.setLoadingText(message);
		tvLoading.setText(message);

	}

	/**
	 * The loading argument is not read here; both message overloads always show the overlay and
	 * then set its message.
	 */
	protected void showLoading(int loading, String message) {
		showLoading(1);
		setLoading(message);
	}

	protected void showLoading(int loading, int message) {
		showLoading(1);
		setLoading(getString(message));
	}

	/**
	 * The layout is attached to the content frame, so each call adds children after those already
	 * there.
	 */
	public void inflateLayout(int id) {
		FrameLayout frm = (FrameLayout) findViewById(R.id.content);
		LayoutInflater mInflater;
		mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(id, frm);

	}

	public void setLocale() {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		Locale locale;

		// The language comes from Constants.SETTING_LANGUAGE_INDONESIA, whatever the device's
		// setting is.
		locale = new Locale(Constants.SETTING_LANGUAGE_INDONESIA);

		// On API levels above JELLY_BEAN_MR1 the setter is used; otherwise the public locale field
		// is assigned directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
			config.setLocale(locale);
		else
			config.locale = locale;

		// Pushes the changed configuration into the app's resources so that later string lookups
		// use the new locale.
		resources.updateConfiguration(config, dm);
	}

}

/*
 * Ties every subclass screen to ActivityManager's tracking and to the app event bus.
 * ActivityManager hears onCreate and onResume after super runs, and onPause and onDestroy before
 * super runs.
 */
package com.app.strim.fenrelio.main;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.strim.fenrelio.Apps;
import com.app.strim.fenrelio.manager.ActivityManager;

/**
 * AppCompat screen that ActivityManager keeps in its stack from creation to destruction and that
 * takes the app's event bus events (its @Subscribe methods) while it is in front.
 */
public abstract class ManagedActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager.getInstance().onResume(this);
		Apps.getInstance().getEventBus().register(this);
	}

	@Override
	protected void onPause() {
		// Unregistering here balances the registration in onResume, so the activity is registered
		// only while it is in front.
		Apps.getInstance().getEventBus().unregister(this);
		ActivityManager.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().onDestroy(this);
		super.onDestroy();
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}
}

/*
 * Sends a password reset request for the typed login and shows the server's answer on screen.
 * onSendClick checks the field, shows a progress dialog and queues the Retrofit call with this
 * activity as its callback. Either onResponse or onFailure then dismisses the dialog and fills the
 * result text.
 */
package com.app.strim.fenrelio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.strim.fenrelio.constant.Constants;
import com.app.strim.fenrelio.entity.TransactionResult;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to reset the password of a login (rest/forgot) and shows its answer.
 */
public class ForgotActivity extends SingleActivity implements Callback<TransactionResult> {
	private EditText editLogin;
	private TextView textResult;

	public static void navigate(Activity activity) {
		activity.startActivity(new Intent(activity, ForgotActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		setTitle(getString(R.string.title_forgot));
		editLogin = (EditText) findViewById(R.id.editForgotLogin);
		textResult = (TextView) findViewById(R.id.textForgotResult);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up in the action bar only closes this screen.
		finish();
		return true;
	}

	/** Send button (android:onClick in activity_forgot). */
	public void onSendClick(View v) {
		String login = editLogin.getText().toString().trim();
		// The login is trimmed first, so one made only of spaces counts as empty and no request is
		// sent.
		if (login.length() == 0) {
			editLogin.setError(getString(R.string.forgot_login_empty));
			return;
		}
		// The previous answer is cleared so it does not stay visible while the new request runs.
		textResult.setText("");
		showProgressDialog(getString(R.string.forgot_sending));
		// The office that the server config of the last session stored, and the app language.
		long officeId = AppMain.secPref.getInt(Constants.USER_OFFICE_ID, 0);
		// With no stored setting, the language falls back to Indonesian, and the office id falls
		// back to 0.
		String lang = AppMain.secPref.getString(Constants.SETTING_LANGUAGE, Constants.SETTING_LANGUAGE_INDONESIA);
		app.getHttpRequest().forgot(login, officeId, lang).enqueue(this);
	}

	@Override
	public void onResponse(Call<TransactionResult> call, Response<TransactionResult> response) {
		dismissProgressDialog();
		// Retrofit leaves the body null for a non-2xx status, so that case shows the HTTP code,
		// for example 500.
		TransactionResult result = response.body();
		if (result == null)
			textResult.setText(getString(R.string.forgot_server_error, response.code()));
		else if (result.message != null)
			textResult.setText(result.message);
		else
			textResult.setText(Boolean.TRUE.equals(result.success) ? R.string.forgot_sent : R.string.forgot_failed);
	}

	@Override
	public void onFailure(Call<TransactionResult> call, Throwable t) {
		dismissProgressDialog();
		// Retrofit reports network trouble such as no connection or a timeout as IOException; any
		// other throwable shows its own message.
		textResult.setText(t instanceof IOException ? getString(R.string.forgot_no_connection) : t.getMessage());
	}
}

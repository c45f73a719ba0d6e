/*
 * Builds one plain-text message from the secure preferences and hands it to JavaMail's Transport
 * on a new thread for each call. No state is kept from one call to the next.
 */
package id.co.fenrelio.strim.util.apps;

import android.content.Context;
import android.util.Log;

import com.app.strim.fenrelio.main.AppMain;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Mails a report to EMAIL_ADDRESS from AppMain.secPref (stored by SubmitDataThread.getEmailAddress).
 * The SMTP host is the domain of that address and the port 25, unless the mail.smtp.host or
 * mail.smtp.port system properties say otherwise. With EMAIL_FLAG_SENDER 1 the mail is sent as
 * EMAIL_USER_NAME with SMTP login EMAIL_USER_NAME / EMAIL_USER_PASSWORD; with 0 it goes
 * unauthenticated from EMAIL_ADDRESS itself.
 */
public class AutoSendEmail {
	private static final String TAGNAME = "AutoSendEmail";

	/**
	 * Sends on a background thread, so it may be called from the UI thread. Failures are logged.
	 */
	public static void sendMail(Context context, final String subject, final String body) {
		// A new thread is started for every call, with no queue and no retry, so a message that
		// fails is only logged and is then lost.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					send(subject, body);
				} catch (Exception e) {
					Log.e(TAGNAME, e.getMessage(), e);
				}
			}
		}).start();
	}

	/**
	 * All settings are read again on every call, so a change to the preferences takes effect with
	 * the next mail.
	 */
	private static void send(String subject, String body) throws Exception {
		String to = AppMain.secPref.getString("EMAIL_ADDRESS", "");
		final String user = AppMain.secPref.getString("EMAIL_USER_NAME", "");
		final String password = AppMain.secPref.getString("EMAIL_USER_PASSWORD", "");
		boolean auth = AppMain.secPref.getInt("EMAIL_FLAG_SENDER", 0) == 1;

		Properties props = new Properties();
		// The host is the text after the first @, so an address at mail.example gives
		// mail.example. With no @, indexOf returns -1 and the whole address becomes the host. A
		// mail.smtp.host system property takes precedence over both.
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", to.substring(to.indexOf('@') + 1)));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
		// mail.smtp.auth becomes the text true or false. The authenticator is always attached, but
		// JavaMail asks it for the user name and password only when auth is on.
		props.put("mail.smtp.auth", String.valueOf(auth));
		Session session = Session.getInstance(props, new javax.mail.Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(auth ? user : to));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject);
		message.setText(body);
		// Transport.send connects, sends and closes in one call. Any failure is thrown up to the
		// catch in run.
		Transport.send(message);
	}
}

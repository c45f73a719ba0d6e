/*
 * Wraps one SharedPreferences file named after the package with .secure added. Each put encrypts
 * both the name and the value. Each get encrypts the name again to find its entry, which works
 * only because encrypting the same name with the fixed key and iv always gives the same text. A
 * change of ANDROID_ID or package name therefore leaves the old entries unreadable, and every get
 * then returns its default.
 */
package id.co.fenrelio.strim.util.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.app.strim.fenrelio.util.FSecurity;

import id.co.fenrelio.strim.data.apps.ActiveAgent;

/**
 * SharedPreferences whose names and values are stored AES encrypted (FSecurity) with a key
 * derived from this app's package name and the device's ANDROID_ID. Every value is kept as the
 * encrypted text of its string form and parsed back by the typed getters.
 */
public class SecurePreferences {

	private final SharedPreferences prefs;
	private final String key;
	private final String iv;

	public SecurePreferences(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + ".secure", Context.MODE_PRIVATE);
		String seed = FSecurity.getSHA512Hash(context.getPackageName()
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		// The hash text is split into a 32-character key and the next 16 characters as iv, which
		// needs a hash string of at least 48 characters.
		key = seed.substring(0, 32);
		iv = seed.substring(32, 48);
	}

	public void put(String name, String value) {
		// commit writes synchronously, so a get that comes right after this call sees the new
		// value.
		prefs.edit().putString(encrypt(name), encrypt(value)).commit();
	}

	public void put(String name, int value) {
		put(name, String.valueOf(value));
	}

	public void put(String name, long value) {
		put(name, String.valueOf(value));
	}

	public void put(String name, boolean value) {
		put(name, String.valueOf(value));
	}

	/**
	 * Keeps the agent's id and name under AGENT_ID and AGENT_NAME.
	 */
	public void setActiveAgent(ActiveAgent agent) {
		put("AGENT_ID", agent.getId());
		put("AGENT_NAME", agent.getName());
	}

	public void remove(String name) {
		prefs.edit().remove(encrypt(name)).commit();
	}

	/**
	 * The stored text, or defValue when the name is absent or its value cannot be decrypted.
	 */
	public String getString(String name, String defValue) {
		String stored = prefs.getString(encrypt(name), null);
		String value = stored == null ? null : FSecurity.decrypt(key, iv, stored);
		return value == null ? defValue : value;
	}

	public int getInt(String name, int defValue) {
		String value = getString(name, null);
		// A stored text that is not a valid int throws NumberFormatException instead of returning
		// defValue. getLong below behaves the same way.
		return value == null ? defValue : Integer.parseInt(value);
	}

	public long getLong(String name, long defValue) {
		String value = getString(name, null);
		return value == null ? defValue : Long.parseLong(value);
	}

	public boolean getBoolean(String name, boolean defValue) {
		String value = getString(name, null);
		// parseBoolean gives true only for the text true, in any case; any other stored text reads
		// as false rather than as defValue.
		return value == null ? defValue : Boolean.parseBoolean(value);
	}

	private String encrypt(String value) {
		// A null value passes through as null. Handing null to putString removes the entry instead
		// of storing an empty value.
		return value == null ? null : FSecurity.encrypt(key, iv, value);
	}
}

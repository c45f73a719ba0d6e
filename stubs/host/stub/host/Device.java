/*
 * Stand-in for the phone: drives the app's real activities and services under Robolectric the way
 * Android and a person would. The host runner (HostRunner) reads its commands from standard input,
 * and the tests call it directly. Not part of the app.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Device {
	/** An activity on the stack and the request that started it, if it was started for a result. */
	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Entry> stack = new ArrayList<>();
	/** Requests for other apps (camera, scanner, map, mail, installer): shown in the dump, answered by answer() and scan(). */
	public final List<IntentForResult> external = new ArrayList<>();
	private final List<Service> services = new ArrayList<>();
	private String lastToast;
	private Bitmap screen;

	public Device() {
		// A phone has an ANDROID_ID; the app sends it as the device id.
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a7c3b9d2468");
		// Its external storage (photos) is mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Alarms the app sets go off as the clock reaches them.
		org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
	}

	/** Opens the launcher activity as Android would at the app's start. */
	public Device launch() {
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(main, -1);
		return this;
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	public List<Service> services() {
		return services;
	}

	public Device start(String className, String... extras) throws Exception {
		Intent intent = new Intent(app, Class.forName(className));
		for (String extra : extras) {
			String[] kv = extra.split("=", 2);
			intent.putExtra(kv[0], kv[1]);
		}
		open(intent, -1);
		return this;
	}

	private void open(Intent intent, int requestCode) {
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The activity below is paused and stopped only after the new one is set up and resumed.
		// In Android, the old activity is paused before the new one resumes.
		if (below != null && !below.controller.get().isFinishing()) below.controller.pause().stop();
	}

	/** Turns the phone: the top activity is recreated, handing over what it retains, as Android does. */
	public Device rotate() {
		stack.get(stack.size() - 1).controller.recreate();
		return this;
	}

	/** Closes every activity and service, as leaving the app does. */
	public void close() {
		// Only the top activity is still resumed; the ones below it were stopped when it opened.
		for (boolean top = true; !stack.isEmpty(); top = false) {
			ActivityController<? extends Activity> c = stack.remove(stack.size() - 1).controller;
			if (top) c.pause().stop();
			c.destroy();
		}
		for (Service s : services) s.onDestroy();
		services.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper, the app's own threads and whatever they start settle for about ms. */
	public Device run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			settle();
			frame();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/** Draws the top window as the screen does each frame; drawers and scrollers move on in draw. */
	private void frame() {
		View v = top() == null ? null : top().getWindow().getDecorView();
		if (v == null || v.getWidth() == 0 || v.getHeight() == 0) return;
		if (screen == null || screen.getWidth() != v.getWidth() || screen.getHeight() != v.getHeight())
			screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(screen));
	}

	/** Starts what the app asked for, and ends what finished, handing results back to the caller. */
	private void settle() {
		for (boolean changed = true; changed; ) {
			changed = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			IntentForResult next;
			while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
				shadowOf(app).getNextStartedActivity();
				Intent intent = next.intent;
				if (intent.getComponent() == null) intent.setComponent(intent.resolveActivity(app.getPackageManager()));
				if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
					open(intent, next.requestCode);
				} else {
					external.add(next);
				}
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				if (!entry.controller.get().isFinishing()) continue;
				stack.remove(i);
				boolean wasTop = i == stack.size();
				// The finished activity is destroyed before the caller comes back. In Android, the
				// caller resumes first and the finished activity is stopped and destroyed after
				// that.
				entry.controller.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					Entry caller = stack.get(stack.size() - 1);
					if (entry.requestCode >= 0) {
						Activity child = entry.controller.get();
						// The caller receives the result while it is still stopped, before
						// restart, start and resume run. In Android, onActivityResult comes just
						// before onResume.
						shadowOf(caller.controller.get()).receiveResult(entry.intent,
								shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
					}
					if (!caller.controller.get().isFinishing()) caller.controller.restart().start().resume();
				}
				changed = true;
			}
		}
	}

	private void startService(Intent intent) {
		try {
			for (Service s : services) {
				if (s.getClass().getName().equals(intent.getComponent().getClassName())) {
					// Every repeated start passes startId 1 again. In Android, each start request
					// gets a new, higher startId.
					s.onStartCommand(intent, 0, 1);
					return;
				}
			}
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service s = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
			services.add(s);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The open dialog of the foreground activity, if any. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private View root() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** Finds a view by its id name, or else a visible view whose text is the given text. */
	public View find(String target) {
		View found = find(root(), target);
		if (found == null && dialog() != null) found = find(top().getWindow().getDecorView(), target);
		if (found == null) throw new IllegalArgumentException("no view " + target);
		return found;
	}

	private View find(View v, String target) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (target.equals(idName(v)) || (v instanceof TextView && target.contentEquals(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), target);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Types into the view; a target that is a form's label types into the text field right after it. */
	public Device type(String target, String text) {
		((TextView) field(find(target))).setText(text);
		return run(0);
	}

	private View field(View v) {
		if (v instanceof EditText || !(v.getParent() instanceof ViewGroup)) return v;
		ViewGroup g = (ViewGroup) v.getParent();
		View next = g.getChildAt(g.indexOfChild(v) + 1);
		return next instanceof EditText ? next : v;
	}

	public Device click(String target) {
		View v = find(target);
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		v.performClick();
		return run(0);
	}

	/** Picks row n of a list, or item n of a spinner. */
	public Device pick(String target, int n) {
		AdapterView<?> list = (AdapterView<?>) find(target);
		if (list instanceof ListView) shadowOf((ListView) list).performItemClick(n);
		else list.setSelection(n);
		return run(0);
	}

	/** Taps the row that reads the given text in a shown list without an id (e.g. a search dialog's). */
	public Device choose(String text) {
		ListView list = rows(root(), text);
		if (list == null) throw new IllegalArgumentException("no row " + text);
		for (int i = 0; ; i++)
			if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
				shadowOf(list).performItemClick(i);
				return run(0);
			}
	}

	private ListView rows(View v, String text) {
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			for (int i = 0; i < l.getCount(); i++) if (text.equals(String.valueOf(l.getItemAtPosition(i)))) return l;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = rows(((ViewGroup) v).getChildAt(i), text);
				if (l != null) return l;
			}
		}
		return null;
	}

	/** Draws a stroke across a view, from (x1, y1) to (x2, y2) in its own pixels. */
	public Device swipe(String target, float x1, float y1, float x2, float y2) {
		View v = find(target);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		return run(0);
	}

	public Menu menu() {
		Menu menu = new PopupMenu(top(), top().getWindow().getDecorView()).getMenu();
		top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Chooses the options-menu item with that id name or title. */
	public Device menu(String target) {
		Menu menu = menu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() != 0 && (target.equals(app.getResources().getResourceEntryName(item.getItemId())) || target.contentEquals(item.getTitle()))) {
				top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return run(0);
			}
		}
		throw new IllegalArgumentException("no menu item " + target);
	}

	/** Presses back: in the other app of the newest pending request for a result (it answers canceled), else in the app. */
	public Device back() {
		for (int i = external.size() - 1; i >= 0; i--) {
			IntentForResult r = external.get(i);
			if (r.requestCode >= 0 && !PERMISSION_REQUEST.equals(r.intent.getAction())) {
				external.remove(i);
				return result(r, Activity.RESULT_CANCELED, null);
			}
		}
		Dialog d = dialog();
		if (d != null) d.onBackPressed();
		else top().onBackPressed();
		return run(0);
	}

	/** Presses the open dialog's button: positive, negative or neutral. */
	public Device button(String which) {
		int id = which.startsWith("pos") ? AlertDialog.BUTTON_POSITIVE : which.startsWith("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		Dialog d = dialog();
		View b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(id) : ((androidx.appcompat.app.AlertDialog) d).getButton(id);
		b.performClick();
		return run(0);
	}

	/** Sets the device's position as the network and GPS providers report it (not a mock provider). */
	public Device location(double lat, double lon) {
		return location(lat, lon, false);
	}

	/** The same, with each fix flagged as coming from a mock-location app when mock is true. */
	public Device location(double lat, double lon, boolean mock) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
			shadowOf(lm).setProviderEnabled(provider, true);
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			l.setAccuracy(10);
			l.setMock(mock);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
		return run(0);
	}

	/** Grants permissions, answering the app's pending permission requests as a person would. */
	public Device grant(String... permissions) {
		shadowOf(app).grantPermissions(permissions);
		for (IntentForResult r : new ArrayList<>(external)) {
			if (!PERMISSION_REQUEST.equals(r.intent.getAction())) continue;
			external.remove(r);
			String[] asked = r.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			int[] results = new int[asked.length];
			for (int i = 0; i < asked.length; i++) results[i] = app.checkSelfPermission(asked[i]);
			top().onRequestPermissionsResult(r.requestCode, asked, results);
		}
		return run(0);
	}

	/** Runs until the condition holds, for at most ms; says whether it held. */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			run(100);
		}
		return true;
	}

	/** Answers the oldest pending camera request, or else the open signature pad, with the given image file. */
	public Device answer(File image) throws Exception {
		IntentForResult request = take(MediaStore.ACTION_IMAGE_CAPTURE);
		if (request != null) {
			Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (out != null) {
				try (OutputStream os = app.getContentResolver().openOutputStream(out)) {
					os.write(Files.readAllBytes(image.toPath()));
				}
			}
			return result(request, Activity.RESULT_OK, new Intent().setData(out));
		}
		if (top().getClass().getSimpleName().equals("CaptureSignatureActivity")) {
			// The signature pad answers as its Save does: the image file's path.
			top().setResult(Activity.RESULT_OK, new Intent().putExtra("status", "done").putExtra("path", image.getAbsolutePath()));
			top().finish();
			return run(0);
		}
		throw new IllegalStateException("no camera or signature request pending");
	}

	/** Answers the oldest pending request of the barcode scanner app as it does on reading the code text. */
	public Device scan(String text) {
		IntentForResult request = take("com.google.zxing.client.android.SCAN");
		if (request == null) throw new IllegalStateException("no scan request pending");
		return result(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
	}

	/** Takes the oldest pending request with the action out of the pending ones; null if there is none. */
	private IntentForResult take(String action) {
		for (IntentForResult r : external)
			if (action.equals(r.intent.getAction())) {
				external.remove(r);
				return r;
			}
		return null;
	}

	private Device result(IntentForResult request, int code, Intent data) {
		shadowOf(top()).receiveResult(request.intent, code, data);
		return run(0);
	}

	public Device shot(File png) throws Exception {
		View v = root();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream os = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return this;
	}

	/** What the screen shows: title, visible views, list rows, menu, open dialog, new toast. */
	public String dump() {
		StringBuilder sb = new StringBuilder();
		Activity a = top();
		sb.append("activity ").append(a == null ? "-" : a.getClass().getSimpleName()).append(" \"").append(a == null ? "" : a.getTitle()).append("\"\n");
		if (a == null) return sb.toString();
		dump(a.getWindow().getDecorView(), sb, "  ");
		Menu menu = menu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.getItemId() != 0) sb.append("  menu ").append(app.getResources().getResourceEntryName(item.getItemId())).append(" \"").append(item.getTitle()).append("\"\n");
		}
		Dialog d = dialog();
		if (d != null) {
			sb.append("dialog\n");
			dump(d.getWindow().getDecorView(), sb, "  ");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && (ShadowToast.getLatestToast() != null) && !toast.equals(lastToast)) sb.append("toast \"").append(toast).append("\"\n");
		lastToast = toast;
		for (IntentForResult r : external) {
			sb.append("request ").append(r.intent).append('\n');
			content(r.intent, sb);
		}
		return sb.toString();
	}

	/** What a request hands to the other app: recipients, attached files, data, shared text. */
	private static void content(Intent i, StringBuilder sb) {
		String[] to = i.getStringArrayExtra(Intent.EXTRA_EMAIL);
		if (to != null) sb.append("  to ").append(String.join(", ", to)).append('\n');
		Object stream = i.getExtras() == null ? null : i.getExtras().get(Intent.EXTRA_STREAM);
		List<?> files = stream instanceof List ? (List<?>) stream : stream == null ? List.of() : List.of(stream);
		if (!files.isEmpty()) sb.append("  files ").append(files.stream().map(f -> ((Uri) f).getLastPathSegment()).collect(Collectors.joining(", "))).append('\n');
		if (i.getData() != null) sb.append("  data ").append(i.getData()).append('\n');
		if (Intent.ACTION_SEND.equals(i.getAction()) && i.hasExtra(Intent.EXTRA_TEXT)) sb.append("  text ").append(i.getStringExtra(Intent.EXTRA_TEXT)).append('\n');
	}

	private void dump(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = idName(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		if (id != null || (text != null && text.length() > 0) || v instanceof AdapterView) {
			sb.append(indent).append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
			if (text != null) sb.append(" \"").append(text).append('"');
			if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
			sb.append('\n');
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), row);
				sb.append(indent).append("  row ").append(i).append(':').append(row).append('\n');
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, indent + (id == null ? "" : "  "));
		}
	}

	private void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || v.getId() < 0x01000000) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}
}

/*
 * Stand-in for the phone and its user (the host's part of a run under Robolectric): grants what the
 * user grants, gives the phone an identity, starts what the app asks the system to start (activities
 * through their intents, the service), taps and types, and runs the main looper while the app's
 * background threads poll.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.payment.android.javapay.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

public final class Host {
	public static final String IMEI = "356938035643809";
	/** The device id the phone gives (null: a phone without one). */
	public static String deviceId = IMEI;
	private static Application contactsOf;   // the phone (application) whose contacts provider is set up

	private Host() {}

	/** The phone: identity, network, notification sound, the permissions and the overlay the user allows. */
	public static Application phone() {
		Application app = RuntimeEnvironment.getApplication();
		// the phone of an earlier run in this JVM is off: its chat connection closes
		if (library.sessionXMPP.getConnection() != null) library.sessionXMPP.getConnection().disconnect();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_SMS);
		ShadowSettings.setCanDrawOverlays(true);
		ShadowBuild.setManufacturer("Samsung");
		ShadowBuild.setModel("SM A105");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(deviceId);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9f3c2a7d41e0b865");
		shadowOf(tm).setNetworkOperatorName("Telkomsel");
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// its notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		return app;
	}

	/** The phone's SMS inbox (content://sms/inbox): the messages the center sent to the SIM's number. */
	public static final class Inbox extends ContentProvider {
		private SQLiteDatabase db;
		private final java.util.Set<String> got = new java.util.HashSet<>();

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, read INTEGER DEFAULT 0)");
			return true;
		}

		private void receive() {
			String text = number == null ? null : Data.sms(number);
			if (text == null || !got.add(text)) return;
			ContentValues v = new ContentValues();
			v.put("address", "JPMOBILE");
			v.put("body", text);
			v.put("date", System.currentTimeMillis());
			db.insert("inbox", null, v);
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			receive();
			return db.query("inbox", cols, where, args, null, null, order);
		}

		@Override
		public int update(Uri uri, ContentValues v, String where, String[] args) {
			return db.update("inbox", v, where, args);
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// Stores nothing and gives null, unlike the system SMS provider, which keeps the
			// message and gives its URI.
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			// Deletes nothing and gives 0, unlike the system SMS provider, which removes the
			// matching messages.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private static String number;

	/** A new user opens the app (Splash sends it to Loginr) and types its agent id, number and pin. */
	public static Activity loginForm(String kode, String hp, String pin) {
		Backend.start();
		phone();
		number = hp;
		launch();
		Activity login = next(15);
		type(login, R.id.et_idagen, kode);
		type(login, R.id.et_nomorhp, hp);
		type(login, R.id.et_pin, pin);
		tap(login.getWindow().getDecorView(), "LOGIN");
		return login;
	}

	/** A full first login as an agent of the stand-in data; returns the screen it lands on (Home). */
	public static Activity login(String kode, String hp, String pin, String password) {
		loginForm(kode, hp, pin);
		answer(dialog("password", 20), password, "OK");
		return next(30);
	}

	/** Logs in as K0130, the stand-in data's first agent. */
	public static Activity login() {
		return login("K0130", "081234567890", "1234", "rahasia130");
	}

	/** The system's view of the app's process: in the foreground (on screen) or in the background. */
	public static void foreground(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = on ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.List.of(info));
	}

	/** Starts the launcher activity that the manifest names. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final List<ServiceController<?>> running = new ArrayList<>();

	/** Starts the services the app asked for since the last call. */
	public static void services() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				running.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Puts a contact with these numbers on the phone (its contacts provider: stubs.Contacts). */
	public static void contact(String name, String... numbers) {
		Application app = RuntimeEnvironment.getApplication();
		if (contactsOf != app) Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		contactsOf = app;
		ContentResolver cr = app.getContentResolver();
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		for (String n : numbers) {
			v = new ContentValues();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			v.put(Phone.NUMBER, n);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	/** The system's picker that the screen asked for: the user picks this number; the screen gets the result. */
	public static void pickNumber(Activity a, String number) {
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (asked == null || !Intent.ACTION_PICK.equals(asked.getAction())) throw new AssertionError("no picker asked for: " + asked);
		try (Cursor c = a.getContentResolver().query(asked.getData(), new String[] {Phone._ID}, Phone.NUMBER + " = ?",
				new String[] {number}, null)) {
			if (!c.moveToFirst()) throw new AssertionError("no contact has " + number);
			shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
					new Intent().setData(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, c.getLong(0))));
		}
		idle(() -> true, 0);
	}

	/** The system stops the services it started (their background loops end). */
	public static void stopServices() {
		for (ServiceController<?> s : running) s.destroy();
		running.clear();
	}

	/** Runs the main looper until the app starts the next activity, then starts it. */
	public static Activity next(int seconds) {
		Intent[] found = new Intent[1];
		idle(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, seconds);
		if (found[0] == null) {
			Dialog d = showing(v -> true);
			throw new AssertionError("no activity started in " + seconds + " s" + (d == null ? "" : "; showing: " + texts(d.getWindow().getDecorView())));
		}
		return start(found[0]);
	}

	/** Runs the main looper until the condition holds; false when the deadline passes first. */
	public static boolean idle(BooleanSupplier until, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (until.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The dialog on top once one with this text shows (null when none shows in time). */
	public static Dialog dialog(String text, int seconds) {
		Dialog[] d = new Dialog[1];
		idle(() -> (d[0] = showing(v -> texts(v).contains(text))) != null, seconds);
		return d[0];
	}

	/** The newest showing dialog whose view passes the test (null if none). */
	private static Dialog showing(Test t) {
		java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).isShowing() && t.ok(all.get(i).getWindow().getDecorView())) return all.get(i);
		return null;
	}

	/** True while a dialog of this screen shows (its progress dialog while it loads or waits, say). */
	public static boolean busy(Activity a) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.getContext() instanceof android.content.ContextWrapper
					&& ((android.content.ContextWrapper) d.getContext()).getBaseContext() == a) return true;
		return false;
	}

	/** Types into the dialog's field (if any) and taps its button with this label. */
	public static void answer(Dialog d, String input, String button) {
		View root = d.getWindow().getDecorView();
		if (input != null) first(root, EditText.class).setText(input);
		tap(root, button);
	}

	/** Taps the field (it takes the focus) and types. */
	public static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
		idle(() -> true, 0);
	}

	/** Taps the visible button whose label is this text. */
	public static void tap(View root, String label) {
		View b = find(root, v -> v instanceof Button && v.isShown() && label.equalsIgnoreCase(((Button) v).getText().toString()));
		if (b == null) throw new AssertionError("no button " + label + " in " + texts(root));
		b.performClick();
		idle(() -> true, 0);
	}

	/** Picks the item with this label in the list dialog on top. */
	public static void pick(String label) {
		Dialog[] d = new Dialog[1];
		if (!idle(() -> (d[0] = showing(v -> find(v, l -> l instanceof ListView) != null)) != null, 5))
			throw new AssertionError("no list dialog");
		ListView lv = ((AlertDialog) d[0]).getListView();
		for (int i = 0; i < lv.getCount(); i++)
			if (label.equals(String.valueOf(lv.getItemAtPosition(i)))) {
				lv.performItemClick(null, i, i);
				idle(() -> true, 0);
				return;
			}
		throw new AssertionError("no item " + label);
	}

	/** Taps item i of an AdapterView (a grid tile, a list row). */
	public static void tapItem(Activity a, int id, int i) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(id);
		g.performItemClick(g.getChildAt(i - g.getFirstVisiblePosition()), i, i);
		idle(() -> true, 0);
	}

	/** What a screen shows: its texts, one per line. */
	public static String texts(View v) {
		StringBuilder s = new StringBuilder();
		collect(v, s);
		return s.toString();
	}

	private static void collect(View v, StringBuilder s) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s);
	}

	public interface Test { boolean ok(View v); }

	/** The first view under v that passes the test (null if none). */
	public static View find(View v, Test t) {
		if (t.ok(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), t);
				if (f != null) return f;
			}
		return null;
	}

	private static <T extends View> T first(View root, Class<T> c) {
		return c.cast(find(root, c::isInstance));
	}
}

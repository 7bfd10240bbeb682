// Stand-in for the phone's contacts: the system ContactsContract provider (authority com.android.contacts),
// which Robolectric does not have. Holds the contacts the host puts on the phone (Host.contact) in an
// in-memory SQLite database and answers the queries apps make: contacts (_id, display_name,
// has_phone_number), data/phones (the numbers: _id, contact_id, display_name, data1) and data/<id> or
// data/phones/<id> (one number, what the system's picker returns); inserts into raw_contacts and data.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class Contacts extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
		db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS contact_id, r.display_name AS display_name,"
				+ " d.data1 AS data1 FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
				+ " WHERE d.mimetype = 'vnd.android.cursor.item/phone_v2'");
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name,"
				+ " EXISTS (SELECT 1 FROM phones p WHERE p.contact_id = raw_contacts._id) AS has_phone_number FROM raw_contacts");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> s = uri.getPathSegments();
		if (s.size() == 1 && s.get(0).equals("contacts")) return db.query("contacts", projection, selection, args, null, null, sort);
		if (s.isEmpty() || !s.get(0).equals("data")) return null;
		String last = s.get(s.size() - 1);
		if (!last.equals("phones")) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			args = DatabaseUtils.appendSelectionArgs(args, new String[] {last});
		}
		return db.query("phones", projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.getLastPathSegment();
		if (!table.equals("raw_contacts") && !table.equals("data")) return null;
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the system contacts provider, which gives each URI's
		// MIME type.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes nothing and gives 0, unlike the system contacts provider, which removes the
		// matching rows and gives their count.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Changes nothing and gives 0, unlike the system contacts provider, which updates the
		// matching rows.
		return 0;
	}
}

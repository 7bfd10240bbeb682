/*
 * Creates and versions the app's SQLite database with three tables: a transaction history,
 * messages keyed by a caller-chosen id, and a settings row. The file name comes from the static
 * db_name, which must be set through setDb_name before any helper is constructed. The tb* classes
 * each build their own helper and share these column constants.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class dbHelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "tb_history";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_DATE = "tgl_entri";
	public static final String COLUMN_MESSAGE = "pesan";
	public static final String COLUMN_STATUS = "status";
	
	public static final String TABLE_NAME2 = "tb_message";
	public static final String COLUMN_ID2 = "_id";
	public static final String COLUMN_DATE2 = "tgl_entri";
	public static final String COLUMN_MESSAGE2 = "pesan";

	public static final String TABLE_NAME3 = "tb_setting";
	public static final String COLUMN_ID3 = "kode";
	public static final String COLUMN_NAME = "nama";
	public static final String COLUMN_TIMEOUT = "timeout";
	public static final String COLUMN_VERSION = "version";

	private static String db_name = null;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * and rebuilds every table.
	 */
	private static final int db_version = 9;
	
	/**
	 * VARCHAR(19) fits exactly the 19 characters of a yyyy-MM-dd HH:mm:ss timestamp, the format
	 * tbHistory parses back.
	 */
	private static final String db_createhistory = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID
		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DATE+ " VARCHAR(19) NOT NULL,"+ COLUMN_MESSAGE + " VARCHAR(2048) NOT NULL,"
		+ COLUMN_STATUS + " VARCHAR(1) NOT NULL)";
	
	/**
	 * Unlike tb_history, _id here has no AUTOINCREMENT; tbMessage supplies the id itself.
	 */
	private static final String db_createmessage = "CREATE TABLE " + TABLE_NAME2 + "(" + COLUMN_ID2
		+ " INTEGER PRIMARY KEY, " + COLUMN_DATE2 + " VARCHAR(19) NOT NULL,"+ COLUMN_MESSAGE2 + " VARCHAR(9000) NOT NULL)";

	private static final String db_createsetting = "CREATE TABLE " + TABLE_NAME3 + "(" + COLUMN_ID3
		+ " VARCHAR(19) NOT NULL, " + COLUMN_NAME + " VARCHAR(128) NULL,"
		+ COLUMN_TIMEOUT + " INT NOT NULL," + COLUMN_VERSION + " VARCHAR(5) NOT NULL)";

	public static void setDb_name(String db) {
		 db_name = db;
	}
	 
	public static String getDb_name() {
		return db_name;
	}
	
	public dbHelper(Context context) {		 
		// db_name is read at construction, so a later setDb_name call does not rename an existing
		// helper's database.
		super(context, db_name, null, db_version);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(db_createhistory);
		database.execSQL(db_createmessage);
		database.execSQL(db_createsetting);
		// Seeds the single settings row, keyed by the current db_name with timeout 10; tbSetting's
		// updates match on that key.
		database.execSQL(
				 "INSERT INTO " + TABLE_NAME3 + "(" + COLUMN_ID3
				 + ", " + COLUMN_TIMEOUT + ", " + COLUMN_VERSION + ") VALUES('"+db_name+"', 10, '1.0.1')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
		int newVersion) {
		Log.w(dbHelper.class.getName(),  "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME2);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME3);
		onCreate(db);
	}
}

/*
 * Reads and updates the settings row in tb_setting through its own dbHelper, and open() must run
 * before any call. Updates target the row whose key equals kode.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class tbSetting {
  // Database fields
  private SQLiteDatabase sdb;
  private dbHelper dbh;
  private String[] allColumns = { dbHelper.COLUMN_ID,
      dbHelper.COLUMN_DATE, dbHelper.COLUMN_MESSAGE};
  
  /**
   * kode takes dbHelper's db_name when the object is built, which matches the key onCreate seeded,
   * so setDb_name must come first.
   */
  private String kode = dbHelper.getDb_name(), nama, version;
  
  private static int timeout;
  
  private ContentValues values;

  Cursor cursor;

  public tbSetting(Context context) {
    dbh = new dbHelper(context);
  }

  public void open() throws SQLException {
    sdb = dbh.getWritableDatabase();
  }

  public void close() {
    dbh.close();
  }
  
  public void selectSetting() {		
	cursor = sdb.rawQuery
	 (
	  "SELECT * FROM tb_setting",
	  null
	 );  
	// Only the first row is read, and column 2, the timeout, is skipped; an empty table makes
	// these reads throw.
	cursor.moveToFirst();
	setKode(cursor.getString(0));
	setNama(cursor.getString(1));
	setVersion(cursor.getString(3));
  }
  
  public void updateSetingTimeout (int timeout) {
	  values = new ContentValues();
	  values.put(dbHelper.COLUMN_TIMEOUT, timeout);
	  // After selectSetting or setKode, the WHERE clause uses the new kode, so a key that matches
	  // no row updates nothing.
	  sdb.update(dbHelper.TABLE_NAME3, values, dbHelper.COLUMN_ID3 + "= '" + kode + "'", null);  	
  }
  
  public void updateSetingVersi (String version) {
	  values = new ContentValues();
	  values.put(dbHelper.COLUMN_VERSION, version);
	  sdb.update(dbHelper.TABLE_NAME3, values, dbHelper.COLUMN_ID3 + "= '" + kode + "'", null);  	
  }
  
  public void setKode(String _kode) {
	kode = _kode;
  }

  public void setNama(String _nama) {
	nama = _nama;
  }
  
  public void setVersion(String _version) {
	version = _version;
  }
  
  public String getKode() {
	 return kode;
  }

  public String getNama() {
	 return nama;
  }
  
  public String getVersion() {
	 return version;
  }

}

/*
 * Keeps one message row per caller-chosen id in tb_message through its own dbHelper, and open()
 * must run before use. insertUpdateProfil writes by id, inserting or updating, and
 * selectMessagetop reads that row back with its age and formatted dates.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class tbMessage {
  // Database fields
  private SQLiteDatabase sdb;
  private dbHelper dbh;
  private String[] allColumns = { dbHelper.COLUMN_ID2,
      dbHelper.COLUMN_DATE2, dbHelper.COLUMN_MESSAGE2};
  
  private String date, message;
  private String[] messagetop;
  
  private ContentValues values;

  Cursor cursor;
  private static long id;

  public tbMessage(Context context) {
    dbh = new dbHelper(context);
  }

  public void open() throws SQLException {
    sdb = dbh.getWritableDatabase();
  }

  public void close() {
    dbh.close();
  }
  
  public String[] selectMessagetop(int _id) {		
	  cursor = sdb.rawQuery
	  (
	   "SELECT COUNT(*) as jml FROM tb_message WHERE _id = " + _id,
	   null
	  );
	  cursor.moveToFirst();
	  int jml = cursor.getInt(0);
	  
	  // Slots are 0 message, 1 minutes since the entry, 2 full date-time, 3 date and 4 day of
	  // month. With no row, every slot is "-" except minutes, which is "15".
	  messagetop = new String[5];
	  if (jml > 0) {		
		cursor = sdb.rawQuery
		(
		  "SELECT pesan, ((strftime('%s', 'now', 'localtime') - strftime('%s', tgl_entri))/60) as m, " +
		  "strftime('%d/%m/%Y %H:%M:%S', tgl_entri) as tgl, " +
		  "strftime('%d/%m/%Y', tgl_entri) as tg, " +
		  "strftime('%d', tgl_entri) as t " +
		  " FROM tb_message WHERE _id = " + _id + " ORDER BY _id DESC LIMIT 1",
		  null
		);
		cursor.moveToFirst();
		messagetop[0] = cursor.getString(0);
		messagetop[1] = cursor.getString(1);
		messagetop[2] = cursor.getString(2);
		messagetop[3] = cursor.getString(3);
		messagetop[4] = cursor.getString(4);
	  } else {
		  messagetop[0] = "-";
		  messagetop[1] = "15";
		  messagetop[2] = "-";
		  messagetop[3] = "-";
		  messagetop[4] = "-";
	  }
	  return messagetop;
	}
  
  public void insertUpdateProfil (String tgl, String pesan, int id) {
	  cursor = sdb.rawQuery
		(
		  "SELECT COUNT(*) as jml FROM tb_message WHERE _id = " + id,
		  null
		);
	  cursor.moveToFirst();
	  int jml = cursor.getInt(0);
	    
	  values = new ContentValues();
	  values.put(dbHelper.COLUMN_DATE2, tgl);
	  values.put(dbHelper.COLUMN_MESSAGE2, pesan);
	  
	  // The insert sets _id explicitly because the column has no AUTOINCREMENT; the update leaves
	  // the id alone and rewrites the date and message.
	  if(jml == 0) {
		values.put(dbHelper.COLUMN_ID2, id);
	    sdb.insert(dbHelper.TABLE_NAME2, null, values);
	  } else {
	    sdb.update(dbHelper.TABLE_NAME2, values, dbHelper.COLUMN_ID2 + " = " + id, null);  	
	  }
  }

}

/*
 * Reads and writes the tb_history table through its own dbHelper. open() must run before any query
 * or insert, since sdb is null until then. selectHistoryall rebuilds three parallel lists, one
 * entry per row, which the getters expose. insertHistory stores a row and keeps its values for the
 * getters, and getCounter counts matching rows with status 2.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import library.format;

public class tbHistory {
  // Database fields
  private SQLiteDatabase sdb;
  private dbHelper dbh;
  private String[] allColumns = { dbHelper.COLUMN_ID,
      dbHelper.COLUMN_DATE, dbHelper.COLUMN_MESSAGE, dbHelper.COLUMN_STATUS};
  
  private String date, message, status;
  
  private ArrayList alDate, alMessage, alStatus;
  
  private ContentValues values;

  Cursor cursor;
  /**
   * Static, so the row id of the last insert is shared by every instance; SQLiteDatabase.insert
   * returns -1 when the insert fails.
   */
  private static long id;
  private int counter;
  
  private format f;

  public tbHistory(Context context) {
    dbh = new dbHelper(context);
    f = new format();
  }

  public void open() throws SQLException {
    sdb = dbh.getWritableDatabase();
  }

  public void close() {
    dbh.close();
  }
  
  public void selectHistoryall() {		
		alDate = new ArrayList();
		alMessage = new ArrayList();
		alStatus = new ArrayList();
		
		cursor = sdb.rawQuery
		 (
		  "SELECT * FROM tb_history",
		  null
		 );
		// Walks from the last row back to the first, so the lists come out in reverse row order
		// with the newest insert first; index i in all three lists refers to the same row.
		for(cursor.moveToLast (); !cursor.isBeforeFirst (); cursor.moveToPrevious()) {
			// Converts the stored date to dd/MM/yyyy and strips today's date prefix, so entries
			// from today show only the time. Status "1" is drawn green, "3" red and anything else
			// blue.
			String tgl = f.getDate("dd/MM/yyyy HH:mm:ss", cursor.getString(1), "yyyy-MM-dd HH:mm:ss").replace(f.getToday("dd/MM/yyyy "), ""),
					stats = cursor.getString(3),
					msg = (stats.equals("1") ? ("<font color='green'>" + cursor.getString(2))
							: (stats.equals("3") ? ("<font color='red'>" + cursor.getString(2))
							: ("<font color='blue'>" + cursor.getString(2))))
							+ "</font><br/><br/>";
			alDate.add(tgl);
			alMessage.add(msg);
			alStatus.add(stats);
		}
		cursor.close();
	}
  
  /**
   * Counts rows with status 2 whose date is later than now and whose message contains _pesan, then
   * adds 1, so the result is at least 1; with two such rows it returns 3. Percent and underscore
   * characters in _pesan act as LIKE wildcards.
   */
  public int getCounter(String _pesan) {
	  cursor = sdb.rawQuery 
	  (
	   "SELECT  COUNT(*) + 1 as " +
	   "C" + " FROM tb_history " +
	   " WHERE julianday(tgl_entri) - julianday('now') " +
	   " > 0 AND pesan LIKE ? AND status = 2",
	   new String[] { "%" + _pesan + "%" }
	  );
	  cursor.moveToFirst();
	  counter = cursor.getInt(0);
	  cursor.close();
	  return counter;
  }
    
  public void insertHistory(String dtTrx, String message, String stats) {
    values = new ContentValues();
    values.put(dbHelper.COLUMN_DATE, dtTrx);
    values.put(dbHelper.COLUMN_MESSAGE, message);
    values.put(dbHelper.COLUMN_STATUS, stats);
    id = sdb.insert(dbHelper.TABLE_NAME, null, values);
    date = dtTrx;
    this.message = message;
    status = stats;
  }
  
  public static long getId() {
	  return id;
  }
  
  public String getDate() {
	  return date;
  }
  
  public String getMessage() {
	  return message;
  }
  
  public String getStatus() {
	  return status;
  }
  
  public ArrayList getAlDate() {
	  return alDate;
  }
  
  public ArrayList getAlMessage() {
	  return alMessage;
  }
  
  public ArrayList getAlStatus() {
	  return alStatus;
  }

}

/*
 * Helpers for formatting dates, money strings and status labels, and for Indonesian day and month
 * names. Three static counters are also kept here and shared process-wide by every caller.
 */
package library;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class format 
{
	/**
	 * Static, so every instance and caller reads and writes the same three counters.
	 */
	private static int jmlpsn, jmlpsn2, jmlpsn3;
	private Calendar calendar;
	
	/**
	 * Expects a year-month-day date, a space, then a time. It returns day/month/year followed by
	 * the time. Input without a space or without two hyphens throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getFormatdate(String date) 
	{
		String[] data = date.split(" ");
		String[] tgl = data[0].split("-");

		return tgl[2] + "/" + tgl[1] + "/" + tgl[0] + " " + data[1];
	}
	
	public String getStatus(String status) 
	{
		if (status.equals("1")) 
		{  
			status = "Request -> ";
		} 
		else if (status.equals("2") || status.equals("3")) 
		{ 
			status = "Response <- ";
		}
		
		return status;
	}
	
	public String getMoneyformat(String number)
	{
		// The German locale groups digits with dots, so "1500000" becomes "1.500.000". Input that
		// is not an int throws NumberFormatException.
		return NumberFormat.getNumberInstance(new Locale("de")).format(Integer.valueOf(number));
	}
	
	/**
	 * Left-pads with zeros to ten characters. For example, "1234" gets six zeros and becomes
	 * "0000001234"; input of ten or more characters is returned unchanged.
	 */
	public String getMoney_zero(String num)
	{
		String mon = "";
		for(int i = 1; i < 11 - num.length(); i++)
		{
			mon += "0";
		}
		
		return mon + num;
	}
	
	public static void setJmlpsn(int jml) 
	{
		jmlpsn = jml;
	}
	
	public static void setJmlpsn2(int jml) 
	{
		jmlpsn2 = jml;
	}
	
	public static void setJmlpsn3(int jml) 
	{
		jmlpsn3 = jml;
	}
	
	public static int getJmlpsn() 
	{
		return jmlpsn;
	}
	
	public static int getJmlpsn2() 
	{
		return jmlpsn2;
	}
	
	public static int getJmlpsn3() 
	{
		return jmlpsn3;
	}
	
	public String getToday(String format) 
	{
		return new SimpleDateFormat(format).format(new Date());
	}
	
	public String getDate(String format, String date, String input) 
	{
		String r = "";
		try 
		{
			r = new SimpleDateFormat(format).format(new SimpleDateFormat(input).parse(date));
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}

		return r;
	}
	
	public String getNow() 
	{
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
	
	public int getNown() 
	{
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}
	
	/**
	 * Moves m months from now, goes to day 1, then back one day. With m of 1 this gives the last
	 * day of the current month, and with m of 0 the last day of the previous month. The format
	 * must produce digits only.
	 */
	public int getLastdayofMonth(String format, int m) 
	{
	    calendar = Calendar.getInstance();   
	    calendar.add(Calendar.MONTH, m);
	    calendar.set(Calendar.DAY_OF_MONTH, 1);
	    calendar.add(Calendar.DATE, -1);  

	    return Integer.valueOf(new SimpleDateFormat(format).format(calendar.getTime()));  
	}
	
	/**
	 * hr is 1-based, so 1 gives the first name. Values outside 1 to 7 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getHari(int hr) 
	{
		String[] hari = {"Senin", "Selasa", "Rabu", "Kamis", "Jum'at", "Sabtu", "Minggu"};
		
		return hari[hr - 1];
	}
	
	/**
	 * bln is 1-based, so the 0-based Calendar.MONTH needs 1 added before it is passed here.
	 */
	public String getBulan(int bln) 
	{
		String[] bulan = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};
		
		return bulan[bln - 1];
	}
}

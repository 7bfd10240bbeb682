/*
 * Keeps the app's persistent key-value data in two private SharedPreferences files: one for login
 * and session settings, and one for train booking data. Setters only stage values on an editor
 * that is created once and held open. Nothing is stored until setCommit for the login file or
 * setCommitkai for the booking file is called. Getters read what is already stored and fall back
 * to a per-key default. Several booking keys take an index pp, so each index value keeps its own
 * copy of the same field.
 */
package library;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Sharedpref
{
	/**
	 * The two files are independent, so clearing or committing one never touches the keys of the
	 * other.
	 */
	private SharedPreferences loginPreferences;
	private SharedPreferences keretaPreferences;
	/**
	 * Each editor is created once and reused for the life of this object, so values put by
	 * different setters pile up in one batch until the matching commit.
	 */
	private SharedPreferences.Editor loginPrefsEditor;
	private SharedPreferences.Editor keretaPrefsEditor;
	
	public Sharedpref(Context context)
	{
		loginPreferences	= context.getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
		keretaPreferences	= context.getSharedPreferences("keretaPrefs",Context.MODE_PRIVATE);
		loginPrefsEditor	= loginPreferences.edit();
		keretaPrefsEditor	= keretaPreferences.edit();
	}
	
	public void setKode(String kode)
	{
		loginPrefsEditor.putString("kode", kode);
	}
	
	/**
	 * The Boolean is unboxed when passed to putBoolean, so a null argument throws
	 * NullPointerException here and in every other Boolean setter.
	 */
	public void setHome(Boolean home)
	{
		loginPrefsEditor.putBoolean("home", home);
	}
	
	public void setKolektif(Boolean kolektif)
	{
		loginPrefsEditor.putBoolean("kolektif", kolektif);
	}
	
	public void setTipe(String tipe)
	{
		loginPrefsEditor.putString("tipe", tipe);
	}
	
	public void setImei(String imei)
	{
		loginPrefsEditor.putString("imei", imei);
	}
	
	public void setOperator(String operator)
	{
		loginPrefsEditor.putString("operator", operator);
	}
	
	public void setYahooid(String yahooid)
	{
		loginPrefsEditor.putString("yahooid", yahooid);
	}
	
	public void setUsername(String username)
	{
		loginPrefsEditor.putString("username", username);
	}
	
	public void setIdagen(String idagen)
	{
		loginPrefsEditor.putString("idagen", idagen);
	}
	
	public void setPassword(String password)
	{
		loginPrefsEditor.putString("password", password);
	}
	
	public void setPin(String pin)
	{
		loginPrefsEditor.putString("pin", pin);
	}
	
	public void setNama(String nama)
	{
		loginPrefsEditor.putString("nama", nama);
	}
	
	public void setRememberme(Boolean bool)
	{
		loginPrefsEditor.putBoolean("rememberLogin", bool);
	}
	
	public void setKeeplogin(Boolean bool)
	{
		loginPrefsEditor.putBoolean("keepLogin", bool);
	}
	
	/**
	 * Stages two values in one call: the timeout, and the day it was recorded under logdate.
	 */
	public void setTimeouts(int timeout)
	{
		loginPrefsEditor.putInt("timeout", timeout);
		// Today's date is written with the yyyyMMdd pattern and parsed as an int, giving an
		// eight-digit number ordered year, month, day, so a later day always compares as the
		// larger number.
		loginPrefsEditor.putInt("logdate", Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date())));
	}
	
	/**
	 * Stages removal of every login key. On commit the editor applies the clear before any puts
	 * staged on it, whatever the call order, so values set in the same batch are kept.
	 */
	public void setClear()
	{
		loginPrefsEditor.clear();
	}
	
	/**
	 * Writes all staged login changes synchronously. Until this runs, the getters still return the
	 * previously stored values or their defaults.
	 */
	public void setCommit()
	{
		loginPrefsEditor.commit();
	}
	
	/**
	 * String getters return an empty string for a key that was never committed, so an unset key
	 * cannot be told apart from a stored empty value.
	 */
	public String getTipe()
	{
		return loginPreferences.getString("tipe", "");
	}
	
	public String getImei()
	{
		return loginPreferences.getString("imei", "");
	}
	
	public String getOperator()
	{
		return loginPreferences.getString("operator", "");
	}
	
	public String getKode()
	{
		return loginPreferences.getString("kode", "");
	}
	
	/**
	 * Boolean getters default to false when the key was never committed.
	 */
	public Boolean getHome()
	{
		return loginPreferences.getBoolean("home", false);
	}
	
	public Boolean getKolektif()
	{
		return loginPreferences.getBoolean("kolektif", false);
	}
	
	public String getYahooid()
	{
		return loginPreferences.getString("yahooid", "");
	}
	
	public String getUsername()
	{
		return loginPreferences.getString("username", "");
	}
	
	public String getIdagen()
	{
		return loginPreferences.getString("idagen", "");
	}
	
	public String getPassword()
	{
		return loginPreferences.getString("password", "");
	}
	
	public String getPin()
	{
		return loginPreferences.getString("pin", "");
	}
	
	public String getNama()
	{
		return loginPreferences.getString("nama", "");
	}
	
	public Boolean getRememberme()
	{
		return loginPreferences.getBoolean("rememberLogin", false);
	}
	
	public Boolean getKeeplogin()
	{
		return loginPreferences.getBoolean("keepLogin", false);
	}
	
	/**
	 * Returns -1 until setTimeouts has been committed, which lets callers detect that no timeout
	 * was ever saved.
	 */
	public int getTimeouts()
	{
		return loginPreferences.getInt("timeout", -1);
	}
	
	/**
	 * Returns -1 when no date was saved; otherwise returns the eight-digit day number written by
	 * setTimeouts.
	 */
	public int getLogdate()
	{
		return loginPreferences.getInt("logdate", -1);
	}
	
	public void setMsg(String msg)
	{
		loginPrefsEditor.putString("msg", msg);
	}
	
	public String getMsg()
	{
		return loginPreferences.getString("msg", "");
	}
	
	public void setTemp(String temp)
	{
		loginPrefsEditor.putString("temp", temp);
	}
	
	public String getTemp()
	{
		return loginPreferences.getString("temp", "");
	}
	
	public void setActive_time(int active_time)
	{
		loginPrefsEditor.putInt("active_time", active_time);
	}
	
	/**
	 * Unlike the other int getters in the login file, this one defaults to 0.
	 */
	public int getActive_time()
	{
		return loginPreferences.getInt("active_time", 0);
	}
	
	public void setBank(String bank)
	{
		loginPrefsEditor.putString("bank", bank);
	}
	
	public String getBank(String bank)
	{
		return loginPreferences.getString("bank", "");
	}
	
	public void setKonekjb(boolean konekjb)
	{
		loginPrefsEditor.putBoolean("konekjb", konekjb);
	}
	
	public Boolean getKonekjb()
	{
		return loginPreferences.getBoolean("konekjb", false);
	}
	
	public void setTimeoutJP(int timeoutJP)
	{
		loginPrefsEditor.putInt("timeoutjp", timeoutJP);
	}
	
	/**
	 * Defaults to 10 rather than 0 or -1, so an unset value still yields a usable number.
	 */
	public int getTimeoutJP()
	{
		return loginPreferences.getInt("timeoutjp", 10);
	}
	
	public void setLoop_news(int loop_news)
	{
		loginPrefsEditor.putInt("loop_news", loop_news);
	}
		
	public int getLoop_news()
	{
		// Defaults to -1 when the key was never stored.
		return loginPreferences.getInt("loop_news", -1);
	}
	
	/*
	 * Agen kereta api
	 */
	
	public void setClearkai()
	{
		// Stages a clear of the booking file only; the login keys are untouched.
		keretaPrefsEditor.clear();
	}
	
	public void setCommitkai()
	{
		// Commits only the booking file. Booking setters must be followed by this call, not by
		// setCommit, or their values are never stored.
		keretaPrefsEditor.commit();
	}
	
	public void setSession_id(String session_id)
	{
		keretaPrefsEditor.putString("session_id", session_id);
	}
	
	public String getSession_id()
	{
		return keretaPreferences.getString("session_id", "");
	}
	
	public void setPerjalanan(int perjalanan)
	{
		keretaPrefsEditor.putInt("perjalanan", perjalanan);
	}
	
	/**
	 * Booking int getters default to 0 when the key was never stored.
	 */
	public int getPerjalanan()
	{
	   return keretaPreferences.getInt("perjalanan", 0);
	}
	
	public void setDari_stasiun(String dari_stasiun) 
	{
		keretaPrefsEditor.putString("dari_stasiun", dari_stasiun);
	}
	
	public String getDari_stasiun() 
	{
	    return keretaPreferences.getString("dari_stasiun", "");
	}
	
	public void setKe_stasiun(String ke_stasiun) 
	{
		keretaPrefsEditor.putString("ke_stasiun", ke_stasiun);
	}
	
	public String getKe_stasiun() 
	{
	    return keretaPreferences.getString("ke_stasiun", "");
	}

	public void setTanggal_b(String tanggal_b) 
	{
		keretaPrefsEditor.putString("tanggal_b", tanggal_b);
	}
		
	public String getTanggal_b()
	{
	    return keretaPreferences.getString("tanggal_b", "");
	}
	
	public void setTanggal_k(String tanggal_k) 
	{
		keretaPrefsEditor.putString("tanggal_k", tanggal_k);
	}
		
	public String getTanggal_k() 
	{
	    return keretaPreferences.getString("tanggal_k", "");
	}
	
	public void setDewasa(int dewasa)
	{
		keretaPrefsEditor.putInt("dewasa", dewasa);
	}
		
	public int getDewasa()
	{
	    return keretaPreferences.getInt("dewasa", 0);
	}
	
	public void setBayi(int bayi)
	{
		keretaPrefsEditor.putInt("bayi", bayi);
	}
		
	public int getBayi()
	{
	    return keretaPreferences.getInt("bayi", 0);
	}
	
	public void setKereta_b(String kereta_b) 
	{
		keretaPrefsEditor.putString("kereta_b", kereta_b);
	}
		
	public String getKereta_b()
	{
	    return keretaPreferences.getString("kereta_b", "");
	}
	
	public void setKereta_k(String kereta_k) 
	{
		keretaPrefsEditor.putString("kereta_k", kereta_k);
	}
		
	public String getKereta_k() 
	{
	    return keretaPreferences.getString("kereta_k", "");
	}
	
	/**
	 * The index pp is appended to the key, so each index keeps its own entry. For example, pp 1
	 * reads and writes extrafee1, and pp 2 uses extrafee2. The same scheme applies to every
	 * indexed setter and getter below.
	 */
	public void setExtrafee(int pp, int extrafee) 
	{
		keretaPrefsEditor.putInt("extrafee" + pp, extrafee);
	}
		
	public int getExtrafee(int pp) 
	{
	    return keretaPreferences.getInt("extrafee" + pp, 0);
	}
	
	public void setHarga_dewasa(int pp, int harga_dewasa) 
	{
		keretaPrefsEditor.putInt("harga_dewasa" + pp, harga_dewasa);
	}
		
	public int getHarga_dewasa(int pp) 
	{
	    return keretaPreferences.getInt("harga_dewasa" + pp, 0);
	}
	
	public void setHarga_bayi(int pp, int harga_bayi) 
	{
		keretaPrefsEditor.putInt("harga_bayi" + pp, harga_bayi);
	}
		
	public int getHarga_bayi(int pp) 
	{
	    return keretaPreferences.getInt("harga_bayi" + pp, 0);
	}
	
	public void setKereta_no(int pp, String kereta_no)
	{
		keretaPrefsEditor.putString("kereta_no" + pp, kereta_no);
	}
		
	public String getKereta_no(int pp) 
	{
	    return keretaPreferences.getString("kereta_no" + pp, "");
	}
	
	public void setKereta_nama(int pp, String kereta_nama) 
	{
		keretaPrefsEditor.putString("kereta_nama" + pp, kereta_nama);
	}
		
	public String getKereta_nama(int pp)
	{
	    return keretaPreferences.getString("kereta_nama" + pp, "");
	}
	
	public void setKelas(int pp, String kelas) 
	{
		keretaPrefsEditor.putString("kelas" + pp, kelas);
	}
		
	public String getKelas(int pp) 
	{
	    return keretaPreferences.getString("kelas" + pp, "");
	}
	
	public void setSubkelas(int pp, String subkelas) 
	{
		keretaPrefsEditor.putString("subkelas" + pp, subkelas);
	}
		
	public String getSubkelas(int pp) 
	{
	    return keretaPreferences.getString("subkelas" + pp, "");
	}
	
	public void setKode_pesanan(String kode_pesanan) 
	{
		keretaPrefsEditor.putString("kode_pesanan", kode_pesanan);
	}
		
	public String getKode_pesanan() 
	{
	    return keretaPreferences.getString("kode_pesanan", "");
	}
	
	public void setWaktu_pesanan(int waktu_pesanan)
	{
		keretaPrefsEditor.putInt("waktu_pesanan", waktu_pesanan);
	}
		
	public int getWaktu_pesanan() 
	{
	    return keretaPreferences.getInt("waktu_pesanan", 0);
	}
	
	public void setDetail(int pp, String detail) 
	{
		keretaPrefsEditor.putString("detail" + pp, detail);
	}
		
	public String getDetail(int pp)
	{
	    return keretaPreferences.getString("detail" + pp, "");
	}
	
	public void setKursi(int pp, String kursi) 
	{
		keretaPrefsEditor.putString("kursi" + pp, kursi);
	}
		
	public String getKursi(int pp)
	{
	    return keretaPreferences.getString("kursi" + pp, "");
	}
	
	public void setGerbongterpilih (int pp, String gerbongterpilih)
	{
		keretaPrefsEditor.putString("gerbongterpilih" + pp, gerbongterpilih);
	}
		
	public String getGerbongterpilih (int pp)
	{
	    return keretaPreferences.getString("gerbongterpilih" + pp, "");
	}
	
	public void setKursiterpilih (int pp, String kursiterpilih)
	{
		keretaPrefsEditor.putString("kursiterpilih" + pp, kursiterpilih);
	}
		
	public String getKursiterpilih (int pp)
	{
	    return keretaPreferences.getString("kursiterpilih" + pp, "");
	}
	
	/**
	 * This writes to the login file, not the booking file, so it is committed by setCommit. The
	 * value comes first and the index second, which is the reverse of the pp setters.
	 */
	public void setFromtable(String fromtable, int t)
	{
		loginPrefsEditor.putString("fromtable" + t, fromtable);
	}
	
	public String getFromtable(int t)
	{
		// Defaults to "-" instead of an empty string when the index was never stored.
		return loginPreferences.getString("fromtable" + t, "-");
	}
}

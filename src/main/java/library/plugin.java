/*
 * Collects Android UI and device helpers: toasts, dialogs, notifications, clipboard, blocking HTTP
 * reads, stepwise JSON lookup, and phone identifiers. Dialog methods return as soon as the dialog
 * is shown; the user's choice arrives later through setValueDialog and is read back with
 * getValueDialog. JSON access is a chain of fields. setDecode_json parses the root into dj,
 * setDecode_json2 selects a child of dj, the 3, 3a and 3b variants select children of dj2, and
 * setDecode_json4 selects a child of dj3. The steps must run in that order.
 */
package library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.payment.android.javapay.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class plugin 
{
	private Notification notification;
	private NotificationManager notificationManager;
	private EditText input;
	private AlertDialog.Builder alertDialog;
	/**
	 * Written from dialog listeners on the UI thread and read by callers that may poll from
	 * another thread; volatile makes each new value visible to them.
	 */
	private volatile String valueDialog;
	private ProgressDialog progressDialog;
	private ClipboardManager myClipboard;
	private ClipData myClip;
	private Toast msg;
	/**
	 * Each level holds null until its setDecode step runs. Reading a level before that throws
	 * NullPointerException, which the catch blocks do not handle.
	 */
	private JSONObject dj = null;
	private JSONObject dj2 = null;
	private JSONObject dj3 = null;
	private JSONObject dj4 = null;
	private JSONObject dj3a = null;
	private JSONObject dj3b = null;
	
	public void setToast(Context baseContent, String text)
	{
		msg = Toast.makeText(baseContent, text, Toast.LENGTH_LONG);
		msg.show();
	}
	
	/**
	 * A single OK button reports "1". The dialog cannot be cancelled, so the OK press is the only
	 * result it produces.
	 */
	public void setDialog(Context activity, String text)
	{
		alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(text);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				setValueDialog("1");
			}
		});		
		alertDialog.show();
	}

	/**
	 * The positive button reports "1", the negative button reports "2", and dismissing reports
	 * "c", which only happens when cancel is true.
	 */
	public void setYesNoDialog(Context activity, String text, String yButton, String nButton, Boolean cancel)
	{
		alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(text);
		alertDialog.setCancelable(cancel);
		alertDialog.setPositiveButton(yButton, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				setValueDialog("1");
			}
		});	
		alertDialog.setNegativeButton(nButton, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				setValueDialog("2");
			}
		});		
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				setValueDialog("c");
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Reports the text of the chosen item itself rather than its position, or "c" when dismissed.
	 * Two items with identical text cannot be told apart.
	 */
	public void setListDialog(Context activity, final String[] items)
	{
		alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i)
			{
				setValueDialog(items[i]);
			}
		});		
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				setValueDialog("c");
			}
		});
		alertDialog.show();
	}
	
	/**
	 * A new EditText is made on each call and kept in input, so setInputtext always targets the
	 * most recent input dialog.
	 */
	public void setInputDialog(Context activity, String text, String tButton, Boolean password, Boolean number)
	{
		alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage(text);
		alertDialog.setCancelable(false);
		input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT);  
		if(password) input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// The number flag replaces the text input type set just above it, rather than adding to
		// it.
		if(number) input.setInputType(InputType.TYPE_CLASS_NUMBER);
		alertDialog.setView(input);
		alertDialog.setPositiveButton(tButton, new DialogInterface.OnClickListener() 
		{  
		    public void onClick(DialogInterface dialog, int whichButton) 
		    {     
		    	String inp = input.getEditableText().toString();
		    	// An empty entry is reported as "-0-" instead of an empty string.
		    	if(inp.equals("")) inp = "-0-";
		    	setValueDialog(inp);
		    }  
		});   
		
		AlertDialog dialog = alertDialog.create();
		// The dialog is created first so its window can be told to open the soft keyboard as soon
		// as it is shown.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}
	
	public void showNotification(Context context, Class<?> contextTo, String title, String text)
	{
	}
	
	@SuppressLint("NewApi")
	public void setNotification(Context context, Class<?> contextTo, String title, String text, int jml, int id)
	{
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent newIntent = new Intent(context, contextTo);
		// The opened activity always receives jmlPsn as 0.
		newIntent.putExtra("jmlPsn", 0);
		
		PendingIntent pIntent = PendingIntent.getActivity(context,0,newIntent,0);
		 
		Notification mNotification = new Notification.Builder(context)
		 
        .setContentTitle(title)
        .setContentText(text)
        .setSmallIcon(R.drawable.notif)
        .setContentIntent(pIntent)
        .setSound(soundUri)
        .setNumber(jml)
        .setAutoCancel(true)
        .setLights(Color.RED, 300, 100).build();
		 
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifying with an id already in use replaces the earlier notification with that id
        // instead of adding a new one. setNumber shows jml as a count, auto-cancel removes the
        // notification when it is tapped, and the LED blinks red for 300 ms on and 100 ms off.
        notificationManager.notify(id, mNotification);
	}
	
	public void setProgresdialog(Context activity, String title, String text)
	{
		progressDialog = ProgressDialog.show(activity, title, text);
	}
	
	/**
	 * Requires an earlier setProgresdialog on this instance, or progressDialog is null and this
	 * throws; getProgresdialogshow has the same requirement.
	 */
	public void stopProgresdialog()
	{
		progressDialog.dismiss();
	}
	
	public void setCopy(Context context, String text)
	{
		myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
	}

	/**
	 * Blocks the calling thread for sec seconds. An interrupt ends the wait early and only logs
	 * the stack trace.
	 */
	public void setDelay(int sec)
	{
		try
		{
			Thread.sleep(sec * 1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setValueDialog(String valueDialog)
	{
		this.valueDialog = valueDialog;
	}
	
	/**
	 * Places the cursor after the inserted text. Requires an earlier setInputDialog on this
	 * instance so that input is set.
	 */
	public void setInputtext(String text)
	{
		input.setText(text);
		input.setSelection(text.length());
	}
	
	public String getValueDialog()
	{
		return valueDialog;
	}
	
	public Boolean getProgresdialogshow()
	{
		return progressDialog.isShowing();
	}
	
	/**
	 * Blocking network I/O, so it must run off the main thread. Each line read gets a "\n"
	 * appended, so a non-empty result always ends with a newline. Any IOException, including a
	 * malformed URL, replaces the whole result with "xxx".
	 */
	public String getURL(String link)
	{
		String webPage = "";
		try
		{
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String data = null;
			
			while((data = reader.readLine()) != null)
			{
				webPage += data + "\n";
			}
		}
		catch(IOException e)
		{
			webPage = "xxx";
		}
		
		return webPage;
	}
	
	/**
	 * Checks connectivity first and returns a fixed Indonesian message when offline. On an
	 * IOException it returns whatever text was read before the failure, which may be empty.
	 */
	public String getURLs(String link, Context context)
	{
		String webPage = "";
		if(isNetworkAvailable(context))
		{
			try
			{
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String data = null;
				
				while((data = reader.readLine()) != null)
				{
					webPage += data + "\n";
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			webPage = "TIDAK ADA KONEKSI INTERNET";
		}
		
		return webPage;
	}
	
	/**
	 * A parse failure leaves an empty object in dj rather than null, so later getDecode_json calls
	 * return "" instead of throwing.
	 */
	public void setDecode_json(String json)
	{
		try
		{
			dj = new JSONObject(json);
		}
		catch (JSONException e)
		{
			dj = new JSONObject();
			e.printStackTrace();
		}
	}
	
	/**
	 * If the key is missing or is not an object, dj2 keeps its previous value, so a stale child
	 * from an earlier lookup can still be read.
	 */
	public void setDecode_json2(String value)
	{
		try
		{
			dj2 = dj.getJSONObject(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setDecode_json3(String value)
	{
		try
		{
			dj3 = dj2.getJSONObject(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setDecode_json4(String value)
	{
		try
		{
			dj4 = dj3.getJSONObject(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setDecode_json3a(String value)
	{
		try
		{
			dj3a = dj2.getJSONObject(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void setDecode_json3b(String value)
	{
		try
		{
			dj3b = dj2.getJSONObject(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing key is logged and returns "", so callers cannot tell a missing key from an empty
	 * stored value. The other getDecode_json getters behave the same way on their own level.
	 */
	public String getDecode_json(String value)
	{
		String val = "";
		try
		{
			val = dj.getString(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return val;
	}
	
	public String getDecode_json2(String value)
	{
		String val = "";
		try
		{
			val = dj2.getString(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return val;
	}
	
	public String getDecode_json3(String value)
	{
		String val = "";
		try
		{
			val = dj3.getString(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return val;
	}
	
	public String getDecode_json4(String value)
	{
		String val = "";
		try
		{
			val = dj4.getString(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return val;
	}
	
	public String getDecode_json3a(String value)
	{
		String val = "";
		try
		{
			val = dj3a.getString(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return val;
	}
	
	public String getDecode_json3b(String value)
	{
		String val = "";
		try
		{
			val = dj3b.getString(value);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return val;
	}
	
	public String getImei(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String id = telephonyManager.getDeviceId();
		// Uses the telephony device id and falls back to ANDROID_ID when it is null. Both are
		// upper-cased so the stored form is consistent.
		return (id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
	}
	
	public String getPhonemodel()
	{
		// Spaces inside each part become hyphens, and the two parts are joined with a hyphen. For
		// example, "Maker A" and "Model 7" give "Maker-A-Model-7".
		return Build.MANUFACTURER.replace(" ", "-") + "-" + Build.MODEL.replace(" ", "-");
	}
	
	public String getOperator(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		return telephonyManager.getNetworkOperatorName().toUpperCase();
	}
	
	public String getNumber(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Returns the SIM serial as given by TelephonyManager, without the upper-casing or
		// fallback that getImei applies.
		return telephonyManager.getSimSerialNumber();
	}
	
	public boolean isNetworkAvailable(Context context)
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    // True only when an active network exists and reports itself as connected.
	    return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}
}

/*
 * Lists the device's contacts as an expandable list, with each contact name as a group and its
 * phone numbers as children, and hands the tapped number back to another screen. onCreate
 * refreshes the session time stamps in Sharedpref, reads the launch extras, builds the unfiltered
 * list and then wires the search box. Each change to the search text calls addListenerExpand
 * again, which re-queries the contacts through SetStandardGroups and installs a fresh adapter.
 * Tapping a number starts the activity chosen by the "class" extra with the number under "tujuan"
 * and closes this picker.
 */
package com.payment.android.javapay.pulsa;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.payment.android.javapay.R;
import com.payment.android.javapay.lain.agen.Transfertarik;
import com.payment.android.javapay.paketbb.Axisb;
import com.payment.android.javapay.paketbb.Isatb;
import com.payment.android.javapay.paketbb.Xlb;
import com.payment.android.javapay.paketinet.Axis;
import com.payment.android.javapay.paketinet.Bolt;
import com.payment.android.javapay.paketinet.Isat;
import com.payment.android.javapay.paketinet.Trii;
import com.payment.android.javapay.paketinet.Xl;
import com.payment.android.javapay.tris.Trikpk;
import com.payment.android.javapay.voucher.Game;
import com.payment.android.javapay.voucher.Tri;
import com.payment.android.javapay.voucher.Visik;

import java.util.ArrayList;

import library.Sharedpref;
import library.expandable.Child;
import library.expandable.ExpandListAdapter;
import library.expandable.Group;
import library.format;
import library.MyXMPP;

public class Contact extends Activity {
	
	private MyXMPP messenger;
	private format formatter;
	private Sharedpref sharedPref;
    /**
     * Key from the launching intent that decides which activity receives the chosen number; pos
     * and pos2 are not used here and are only passed back to that activity.
     */
    private String cls;
    private int pos, pos2;
	private SearchView svNama;
	
	private ExpandableListView elvContact;
	/**
	 * Replaced on every rebuild, so the click handler always indexes the same list the current
	 * adapter is showing.
	 */
	private ArrayList<Group> ExpListItems;
	private ExpandListAdapter ExpAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		messenger = new MyXMPP();
		messenger.isLogin();
		formatter = new format();
		sharedPref = new Sharedpref(this);
		// Both the active time and the timeout stamp are set to the current time, and setCommit is
		// then called.
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();

		Intent gin = getIntent();	
		cls = gin.getStringExtra("class");
		// Both default to 0 when the caller did not supply them.
		pos = gin.getIntExtra("pos", 0);
		pos2 = gin.getIntExtra("pos2", 0);
		
		// An empty filter is contained in every upper-cased name, so the first build lists every
		// contact.
		addListenerExpand("");
		addListenerOnSearchView();
	}

	public void addListenerOnSearchView() {
		svNama = (SearchView) findViewById(R.id.sv_nama);
		// Opens the search field at once instead of leaving it collapsed as an icon.
		svNama.onActionViewExpanded();
		svNama.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the SearchView's default handling; filtering
				// already happens on every text change.
				return false;
			}
		
			@Override
			public boolean onQueryTextChange(String newText) {
				// Upper-cased to match SetStandardGroups, which also upper-cases each name, so
				// matching ignores case: typing "ani" becomes "ANI" and matches "Daniel".
				addListenerExpand(newText.toUpperCase());								
				return false;
			}
		});	
	}
	
	/**
	 * Runs a new contacts query on every call and replaces both the adapter and the child-click
	 * listener.
	 */
	public void addListenerExpand(String param) {		
				
		elvContact = (ExpandableListView) findViewById(R.id.elv_contact);
		ExpListItems = SetStandardGroups(param);
        ExpAdapter = new ExpandListAdapter(Contact.this, ExpListItems);
        elvContact.setAdapter(ExpAdapter);
        elvContact.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// The group position selects the contact and the child position selects one of its
				// numbers; the number string is stored as the Child's name.
				ArrayList<Child> ch_list = ExpListItems.get(groupPosition).getItems();
				String child_name = ch_list.get(childPosition).getName();
				
				Intent sin = null;
				// Maps each cls value to a target activity: "gsm" gets no position, "pmurah" and
				// "plain" get both pos and pos2, and every other listed value gets pos.
				if (cls.equals("gsm")) {
					sin = new Intent(Contact.this,Gsm.class);
				}else if (cls.equals("cdma")) {
					sin = new Intent(Contact.this,Cdma.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("pmurah")) {
					sin = new Intent(Contact.this,Pmurah.class);
					sin.putExtra("pos", pos);
					sin.putExtra("pos2", pos2);
				}else if (cls.equals("plain")) {
					sin = new Intent(Contact.this,Plain.class);
					sin.putExtra("pos", pos);
					sin.putExtra("pos2", pos2);
				}else if (cls.equals("tt")) {
					sin = new Intent(Contact.this,Transfertarik.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("game")) {
					sin = new Intent(Contact.this,Game.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("visik")) {
					sin = new Intent(Contact.this,Visik.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("tri")) {
					sin = new Intent(Contact.this,Tri.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("trikpk")) {
					sin = new Intent(Contact.this,Trikpk.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("trii")) {
					sin = new Intent(Contact.this,Trii.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("bolt")) {
					sin = new Intent(Contact.this,Bolt.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("xl")) {
					sin = new Intent(Contact.this,Xl.class);
					sin.putExtra("pos", pos);
				}else if (cls.equals("xlb")) {
					sin = new Intent(Contact.this,Xlb.class);
					sin.putExtra("pos", pos);
				}
				else if (cls.equals("axis")) {
					sin = new Intent(Contact.this,Axis.class);
					sin.putExtra("pos", pos);
				}
				else if (cls.equals("axisb")) {
					sin = new Intent(Contact.this,Axisb.class);
					sin.putExtra("pos", pos);
				}
				else if (cls.equals("tri")) {
					sin = new Intent(Contact.this,Trikpk.class);
					sin.putExtra("pos", pos);
				}
				else if (cls.equals("isat")) {
					sin = new Intent(Contact.this,Isat.class);
					sin.putExtra("pos", pos);
				}
				else if (cls.equals("isatb")) {
					sin = new Intent(Contact.this,Isatb.class);
					sin.putExtra("pos", pos);
				}
				// The number is passed exactly as stored in the contacts provider, without any
				// reformatting.
				sin.putExtra("tujuan", child_name);
				
				startActivity(sin);
				// Finishing removes the picker from the back stack, so Back from the target screen
				// does not return here.
				finish();
				
				return false;
			}});
	}

	/**
	 * Queries all contacts and keeps those whose upper-cased display name contains param; each
	 * kept contact becomes a Group, filled with one Child per phone number from a second query
	 * filtered by contact id.
	 */
	public ArrayList<Group> SetStandardGroups(String param)
	{		
		ArrayList<Group> group_list = new ArrayList<Group>();

		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		Group gru = null;

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(CONTENT_URI, null,null, null, null);

		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) 
			{
				int hasPhoneNumber = 0;

				String contact_id = cursor.getString(cursor.getColumnIndex( _ID ));
				String name = cursor.getString(cursor.getColumnIndex( DISPLAY_NAME ));

				if (name.toUpperCase().contains(param))
				{
					ArrayList<Child> child_list = new ArrayList<Child>(); 

					gru = new Group();	
					gru.setName(name);

					// HAS_PHONE_NUMBER is read as text and parsed, so "1" gives 1; only a positive
					// value triggers the per-contact phone query.
					hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex( HAS_PHONE_NUMBER )));


					if (hasPhoneNumber > 0 ) 
					{
						// The contact id is bound through the "?" placeholder rather than pasted
						// into the selection text.
						Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);

						while (phoneCursor.moveToNext())
						{
							String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));

							Child ch = new Child();
							ch.setName(phoneNumber);
							child_list.add(ch);

						}
						phoneCursor.close();

					}
					// A matching contact with no numbers is still added, showing as a group with
					// no children.
					gru.setItems(child_list);
					group_list.add(gru);
				}				
			}
		}
		cursor.close();
		return group_list;
	}

}

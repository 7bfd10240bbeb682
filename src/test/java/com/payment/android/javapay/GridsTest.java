/*
 * Robolectric checks of the menu grids and forms. Each menu activity's gv_payment grid must report
 * the right tile count and captions. Each grid adapter must label tiles by position even when a
 * row is requested twice or reused. Six form screens must show their key views.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.payment.android.javapay.lain.Lain;
import com.payment.android.javapay.paketbb.Bb;
import com.payment.android.javapay.paketinet.Inet;
import com.payment.android.javapay.payment.Payment;
import com.payment.android.javapay.payment.kereta.Stasiun;
import com.payment.android.javapay.payment.kolter.Terjadwal;
import com.payment.android.javapay.poin.Produk;
import com.payment.android.javapay.pulsa.Gsm;
import com.payment.android.javapay.tris.Tris;
import com.payment.android.javapay.voucher.Voucher;

import library.gridview.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridsTest {

	private static String tiles(Class<? extends Activity> c) {
		// Builds the activity through setup, so it is created, started and resumed, with an Intent
		// carrying the int extra "kill" set to 0.
		return tiles(Robolectric.buildActivity(c, new Intent().putExtra("kill", 0)).setup().get());
	}

	private static String tiles(Activity a) {
		GridView g = (GridView) a.findViewById(R.id.gv_payment);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++)
			s.append(i == 0 ? "" : ",").append(((TextView) g.getChildAt(i).findViewById(R.id.tv_isi)).getText());
		// The result reads count, colon, then captions. The count comes from the adapter but
		// captions come only from laid-out children, so Tris yields "2:Tri KPK,Trims", and a grid
		// showing fewer children than it counts would fail the match.
		return g.getAdapter().getCount() + ":" + s;
	}

	@Test
	public void menuGridsShowTheirTiles() {
		assertEquals("13:Profil,Isi Pulsa,Paket Internet,Paket BlackBerry,Payment,Voucher,Spesial TRI,Admin,Poin,Struk,History,Info,Keluar", tiles(Home.class));
		assertEquals("17:PLN,Telkom Group,PDAM,Indovision,Okevision,Aora TV,Top TV,Halo,Xplor,Matrix,WOM,Adira,BAF,FIF,BPJS Kesehatan,Kereta Api,Admin & Fee", tiles(Payment.class));
		assertEquals("4:Game,Pulsa,Tri,TV", tiles(Voucher.class));
		assertEquals("2:Tri KPK,Trims", tiles(Tris.class));
		assertEquals("8:Rating,Cek TRX,Rekap TRX,Mutasi,Mitra,Iklan,Deposit,Komplain", tiles(Lain.class));
		assertEquals("6:Bolt,Telkomsel,XL,Axis,Indosat,Tri", tiles(Inet.class));
		assertEquals("3:Indosat,XL,Axis", tiles(Bb.class));
	}

	/** A grid asks for its first tile more than once and hands back rows to reuse: each tile follows its position. */
	@Test
	public void tilesFollowTheirPositionOnRepeatedAndReusedRows() {
		// A real Activity serves as the Context because the adapters cast it to Activity when
		// inflating.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GridView g = new GridView(a);
		Object[][] grids = {{new GridViewCustomAdapterHome(a), "Profil", "Keluar"}, {new GridViewCustomAdapterPay(a), "PLN", "Admin & Fee"},
				{new GridViewCustomAdapterVoc(a), "Game", "TV"}, {new GridViewCustomAdapterTris(a), "Tri KPK", "Trims"},
				{new GridViewCustomAdapterLain(a), "Rating", "Komplain"}, {new GridViewCustomAdapterPaketinet(a), "Bolt", "Tri"},
				{new GridViewCustomAdapterPaketbb(a), "Indosat", "Axis"}};
		for (Object[] t : grids) {
			ArrayAdapter<?> ad = (ArrayAdapter<?>) t[0];
			// The first row is discarded: a second fresh request for position 0 must still carry
			// the first caption.
			ad.getView(0, null, g);
			View row = ad.getView(0, null, g);
			assertEquals(t[1], ((TextView) row.findViewById(R.id.tv_isi)).getText().toString());
			// The earlier row goes back in as convertView for the last position, such as position
			// 3 of the voucher grid, which must relabel it "TV".
			row = ad.getView(ad.getCount() - 1, row, g);
			assertEquals(t[2], ((TextView) row.findViewById(R.id.tv_isi)).getText().toString());
		}
	}

	@Test
	public void formsShowTheirFields() {
		// Set once before all six activities are built; each shown call below builds a fresh
		// activity.
		database.dbHelper.setDb_name("K0130");
		assertTrue(shown(Gsm.class, R.id.et_nomortujuan, R.id.s_nominal, R.id.b_beli));
		assertTrue(shown(Stasiun.class, R.id.ac_berangkat, R.id.ac_tujuan, R.id.et_berangkat, R.id.s_dewasa, R.id.b_cari));
		assertTrue(shown(Terjadwal.class, R.id.s_produk, R.id.et_idpel, R.id.et_tanggal, R.id.et_waktu, R.id.b_tambah));
		assertTrue(shown(Produk.class, R.id.tb_status));
		assertTrue(shown(History.class, R.id.lv_history));
		assertTrue(shown(Profil.class, R.id.tv_isisaldo, R.id.b_update));
	}

	private static boolean shown(Class<? extends Activity> c, int... ids) {
		Activity a = Robolectric.buildActivity(c).setup().get();
		// isShown also requires every ancestor to be visible; an id missing from the layout makes
		// findViewById return null, and this line then throws instead of returning false.
		for (int id : ids) if (!a.findViewById(id).isShown()) return false;
		return true;
	}
}

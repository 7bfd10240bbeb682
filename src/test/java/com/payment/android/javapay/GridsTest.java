package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.payment.android.javapay.lain.Lain;
import com.payment.android.javapay.paketbb.Bb;
import com.payment.android.javapay.paketinet.Inet;
import com.payment.android.javapay.payment.Payment;
import com.payment.android.javapay.tris.Tris;
import com.payment.android.javapay.voucher.Voucher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridsTest {

	private static String tiles(Class<? extends Activity> c) {
		Activity a = Robolectric.buildActivity(c).setup().get();
		GridView g = (GridView) a.findViewById(R.id.gv_payment);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++)
			s.append(i == 0 ? "" : ",").append(((TextView) g.getChildAt(i).findViewById(R.id.tv_isi)).getText());
		return g.getAdapter().getCount() + ":" + s;
	}

	@Test
	public void menuGridsShowTheirTiles() {
		assertEquals("17:PLN,Telkom Group,PDAM,Indovision,Okevision,Aora TV,Top TV,Halo,Xplor,Matrix,WOM,Adira,BAF,FIF,BPJS Kesehatan,Kereta Api,Admin & Fee", tiles(Payment.class));
		assertEquals("4:Game,Pulsa,Tri,TV", tiles(Voucher.class));
		assertEquals("2:Tri KPK,Trims", tiles(Tris.class));
		assertEquals("8:Rating,Cek TRX,Rekap TRX,Mutasi,Mitra,Iklan,Deposit,Komplain", tiles(Lain.class));
		assertEquals("6:Bolt,Telkomsel,XL,Axis,Indosat,Tri", tiles(Inet.class));
		assertEquals("3:Indosat,XL,Axis", tiles(Bb.class));
	}
}

/*
 * Sells one S5 top-up through the GSM screen, then opens Struk and checks its web view. The view
 * must have loaded the report address, and the screen must show busy until the page finishes. The
 * page fetched from that same address must list the sale with the agent's code, the product, the
 * number, the price and a serial. The client's onPageFinished is called by hand, because the
 * shadowed web view does not finish loading on its own.
 */
package com.payment.android.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Center;
import stubs.Data;
import stubs.Host;

/** Home → Struk after a sale: the web view loads sfor_mobile, whose page holds the agent's receipts. */
@RunWith(RobolectricTestRunner.class)
public class StrukTest {

	@Test
	public void strukLoadsTheReceiptsOfTheAgentsSales() throws Exception {
		Activity home = Host.login();
		// Read before the sale so that the 5800 charged for S5 can be checked as a difference.
		long saldo = Data.byKode("K0130").saldo;
		Host.tapItem(home, R.id.gv_payment, 1);
		Host.pick("GSM");
		Activity gsm = Host.next(10);
		assertTrue(Host.idle(() -> !Host.busy(gsm), 10));
		Host.type(gsm, R.id.et_nomortujuan, "081377001122");
		Host.tap(gsm.getWindow().getDecorView(), "BELI");
		Host.answer(Host.dialog("S5.000 Untuk Nomor 081377001122", 5), null, "BELI");
		assertTrue(Host.idle(() -> Center.taken().contains("K0130 S5.1.081377001122.1234"), 10));
		assertEquals(saldo - 5800, Data.byKode("K0130").saldo);

		// Tile 9 of Home opens Struk.
		Host.tapItem(home, R.id.gv_payment, 9);
		Activity struk = Host.next(10);
		WebView web = (WebView) struk.findViewById(R.id.webView);
		assertEquals("http://reports.example/sfor_mobile", shadowOf(web).getLastLoadedUrl());
		assertTrue(Host.busy(struk));
		// what the web view would show: the stand-in's page for that request
		String page;
		// Fetches the page the view was pointed at and reads it whole as UTF-8; try-with-resources
		// closes the stream.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("STRUK K0130 - BUDI SANTOSO"));
		// The labels are padded so that their colons line up, and the serial's value is left open.
		assertTrue(page, page.contains("PRODUK : TELKOMSEL 5.000\nTUJUAN : 081377001122\nHARGA  : RP 5.800\nSN     : "));
		// the page has loaded: the web view tells the screen's client
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertFalse(Host.busy(struk));
	}
}

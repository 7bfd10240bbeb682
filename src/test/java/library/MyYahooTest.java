/*
 * Logs the agent in through MyYahoo, then uses the static session from sessionYahoo as the center
 * to send two messages. Only the first, which passes the filter, changes getReceivedMsg. Both are
 * appended to getAlMsg.
 */
package library;

import static org.junit.Assert.assertEquals;

import data.server;

import org.junit.Test;
import org.openymsg.network.Session;

/** MyYahoo logs in through sessionYahoo and sees the center's replies that pass its filter. */
public class MyYahooTest {

	@Test
	public void receivesTheCentersRepliesThroughItsFilter() throws Exception {
		MyYahoo agent = new MyYahoo();
		agent.setLogin("k0130", "rahasia130");
		assertEquals("LOGGED_ON", agent.getStat());

		new sessionYahoo();
		Session center = sessionYahoo.getSession();
		center.login(server.getYmCenter(), "center", false, false);
		center.sendMessage("k0130", "id pel:0811234567/n:budi/tagihan rp:150000");
		assertEquals(server.getYmCenter(), MyYahoo.getReceivedFrom());
		// The stored reply comes back upper-cased.
		assertEquals("ID PEL:0811234567/N:BUDI/TAGIHAN RP:150000", MyYahoo.getReceivedMsg());

		center.sendMessage("k0130", "selamat pagi");
		// This message does not pass the filter, so the last filtered reply is kept.
		assertEquals("ID PEL:0811234567/N:BUDI/TAGIHAN RP:150000", MyYahoo.getReceivedMsg());
		assertEquals("selamat pagi", MyYahoo.getAlMsg().get(MyYahoo.getAlMsg().size() - 1));
	}
}

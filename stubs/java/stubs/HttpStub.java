// Stand-in for the center's web API (server.example, api.example, ... all on this machine through
// stubs/hosts): HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (keystore target/stubs.jks). Asks
// Center, then Kai, for their own paths; answers the rest itself from stubs.Data: ver.php (agent
// check and password reset), vero.php (password change), getinfo (news) and pulsa.php?h=<list>.
// Every answer is status 200: the app reads any other status as "xxx".
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class HttpStub {

	private static boolean started;

	private HttpStub() {
	}

	public static synchronized void start() {
		if (started) return;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			char[] pass = "stubpass".toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File("target/stubs.jks"), pass), pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", HttpStub::handle);
				s.setExecutor(Executors.newCachedThreadPool());
				s.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("web API stand-in did not start: " + e, e);
		}
		started = true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String body;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			body = Center.http(path, q);
			if (body == null) body = Kai.http(path, ex.getRequestURI().getRawQuery());
			if (body == null) body = answer(path, q);
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = "Err. " + e;
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	// The app sends values raw; only %xx is decoded ("+" stays). A key given more than once
	// (kursi[]=..&kursi[]=..) maps to its values joined by ",".
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			try {
				v = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				// a lone "%" stays as sent
			}
			q.put(k, q.containsKey(k) ? q.get(k) + "," + v : v);
		}
		return q;
	}

	static synchronized String answer(String path, Map<String, String> q) {
		switch (path) {
		case "/ver.php":
			return ver(q);
		case "/vero.php":
			return vero(q);
		case "/getinfo":
			return getinfo(q.get("nx"));
		case "/pulsa.php":
			return pulsa(nz(q.get("h")));
		default:
			return "Err. Halaman " + path + " tidak ada";
		}
	}

	/*---------------------------------------------------------------- login */

	private static String ver(Map<String, String> q) {
		Data.Member m = Data.byKode(nz(q.get("k")));
		if (m == null) return err("ID AGEN " + nz(q.get("k")).toUpperCase() + " TIDAK TERDAFTAR");
		if (!m.hp.equals(q.get("n"))) return err("NOMOR HP TIDAK SESUAI DENGAN ID AGEN " + m.kode);
		if (!m.pin.equals(q.get("pins"))) return err("PIN SALAH");
		String p = "Silahkan masukkan password Anda";
		if ("reset".equals(q.get("a"))) {
			// the new password is sent by SMS and must be changed at the next login (ends in JM8)
			setPassword(m, m.hp.substring(Math.max(0, m.hp.length() - 4)) + "JM8");
			Data.sendSms(m.hp, "JPMOBILE password anda " + m.password + " silahkan login dan ganti password");
			p = "Password baru sudah di kirim via SMS ke " + m.hp + ", silahkan masukkan password";
		}
		return "{\"s\":\"ok\",\"m\":" + str(m.user) + ",\"n\":" + str(m.nama) + ",\"v\":" + str(Data.texts.get("versi"))
				+ ",\"p\":" + str(p) + "}";
	}

	private static String vero(Map<String, String> q) {
		Data.Member m = Data.byUser(nz(q.get("un")));
		if (m == null) return err("USER TIDAK TERDAFTAR");
		if (!m.password.equals(q.get("pl"))) return err("PASSWORD LAMA SALAH");
		if (nz(q.get("pb")).isEmpty()) return err("PASSWORD BARU KOSONG");
		setPassword(m, q.get("pb"));
		return "{\"s\":\"succ\"}";
	}

	private static void setPassword(Data.Member m, String password) {
		m.password = password;
		try {
			ChatServer.setPassword(m.user, password);
		} catch (Exception e) {
			throw new IllegalStateException("chat password of " + m.user + ": " + e, e);
		}
	}

	private static String err(String m) {
		return "{\"s\":\"err\",\"m\":" + str(m) + "}";
	}

	/*---------------------------------------------------------------- news */

	// items newer than nx, oldest first (the app keeps the last id as its next nx)
	private static String getinfo(String nx) {
		long last;
		try {
			last = Long.parseLong(nx);
		} catch (NumberFormatException e) {
			last = -1;
		}
		List<String> items = new ArrayList<String>();
		for (String[] n : Data.news) {
			if (Long.parseLong(n[0]) > last) {
				items.add(n[0] + "xxxxxxx" + (n[1].equals("laporan") ? "xxxceklaporanxxx " : "") + n[3]);
			}
		}
		return items.isEmpty() ? "NO NEWS INFOS" : String.join("<br/>", items);
	}

	// Info (laporan) and Info2 (info) read items 1..jk-1: newest first
	private static String info(String jenis) {
		List<String> items = new ArrayList<String>();
		for (String[] n : Data.news) {
			if (n[1].equals(jenis)) items.add(0, "{\"n\":" + str("<b>" + n[2] + "</b><br/>" + n[3]) + "}");
		}
		return "{\"jk\":\"" + (items.size() + 1) + "\"" + keyed(items) + "}";
	}

	/*---------------------------------------------------------------- pulsa.php?h= */

	private static String pulsa(String h) {
		switch (h) {
		case "pulsareg":
			return providers(h, "gsm");
		case "pulsacdma":
		case "vocpulsa":
			return providers(h, "l");
		case "pulsamurah":
			return providers(h, "hl");
		case "produklain2":
		case "voctv":
		case "vocgame":
			return providers(h, "no");
		case "produklain":
			return items(list("produklain2"), false);
		case "tkn":
			return items(list(h), false);
		case "inetxl":
		case "inettsel":
		case "inetaxis":
		case "inetbolt":
		case "inetisat":
		case "inettri":
		case "bbaxis":
		case "bbxl":
		case "bbisat":
		case "voctri":
		case "kpktri":
			return items(list(h), true);
		case "pdam":
			return pasca(list("pdam"), false);
		case "pasca":
			return pasca(list("pasca", "pdam"), false);
		case "hargappob":
			return pasca(list("pasca", "pdam"), true);
		case "hargapulsa":
			return harga();
		case "info":
			return info("laporan");
		case "info2":
			return info("info");
		case "produk_poin":
		case "katalog_poin":
			StringBuilder b = new StringBuilder();
			for (String[] f : Data.poin) {
				if (h.startsWith(f[0])) b.append(f[1]).append('|').append(f[2]).append('|').append(f[3])
						.append(f[0].equals("katalog") ? "|TUKAR" : "").append("<br/>");
			}
			return b.toString();
		default:
			String text = Data.texts.get(h);
			return text != null && !h.equals("versi") ? text : "Err. Data " + h + " tidak ada";
		}
	}

	// One object per provider of list h. kind "gsm": k = prefixes, labels "<kode>.000 = Rp <harga>"
	// (Gsm sends the label up to its first dot); "l"/"hl": k = provider code, prefixes under that key,
	// labels "<nominal>.000 = Rp <harga>" (the screen sends k + nominal); "no": k, l, labels
	// "<nama> = Rp <harga>" and the product codes in "no".
	private static String providers(String h, String kind) {
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, List<Data.Product>> e : byProvider(list(h)).entrySet()) {
			Data.Product first = e.getValue().get(0);
			List<String> labels = new ArrayList<String>(), codes = new ArrayList<String>();
			for (Data.Product p : e.getValue()) {
				if (kind.equals("gsm")) labels.add(str(p.kode + ".000 = Rp " + rp(p.harga)));
				else if (kind.equals("no")) labels.add(str(p.nama + " = Rp " + rp(p.harga)));
				else labels.add(str(p.kode.substring(p.pk.length()) + ".000 = Rp " + rp(p.harga)));
				codes.add(str(p.kode));
			}
			String o = "{\"n\":" + str(e.getKey());
			if (kind.equals("gsm")) o += ",\"k\":" + str(first.awalan);
			else o += ",\"k\":" + str(first.pk) + ",\"" + (kind.equals("hl") ? "hl" : "l") + "\":" + str(first.awalan);
			o += ",\"jnh\":\"" + labels.size() + "\",\"h\":{" + keyed(labels).substring(1) + "}";
			if (kind.equals("no")) o += ",\"no\":{" + keyed(codes).substring(1) + "}";
			out.add(o + "}");
		}
		return "{\"jk\":\"" + out.size() + "\"" + keyed(out) + "}";
	}

	// flat list of products: n = "<nama> = Rp <harga>", k = kode; with the list's prefixes in a top "l"
	private static String items(List<Data.Product> ps, boolean withPrefix) {
		List<String> out = new ArrayList<String>();
		for (Data.Product p : ps) out.add("{\"n\":" + str(p.nama + " = Rp " + rp(p.harga)) + ",\"k\":" + str(p.kode) + "}");
		String l = withPrefix && !ps.isEmpty() ? ",\"l\":" + str(ps.get(0).awalan) : "";
		return "{\"jk\":\"" + out.size() + "\"" + l + keyed(out) + "}";
	}

	// bills: k = kode, n = nama; or (hargappob) n, a = admin, f = fee
	private static String pasca(List<Data.Product> ps, boolean fees) {
		List<String> out = new ArrayList<String>();
		for (Data.Product p : ps) {
			out.add(fees ? "{\"n\":" + str(p.nama) + ",\"a\":" + str(rp(p.harga)) + ",\"f\":" + str(rp(p.fee)) + "}"
					: "{\"k\":" + str(p.kode) + ",\"n\":" + str(p.nama) + "}");
		}
		return "{\"jk\":\"" + out.size() + "\"" + keyed(out) + "}";
	}

	// price list per provider: a "-xxx-" section row per list, then kode | nama | harga rows
	private static String harga() {
		List<Data.Product> ps = new ArrayList<Data.Product>();
		for (Data.Product p : Data.products) if (!p.list.equals("pasca") && !p.list.equals("pdam")) ps.add(p);
		List<String> out = new ArrayList<String>();
		for (Map.Entry<String, List<Data.Product>> e : byProvider(ps).entrySet()) {
			List<String> kp = new ArrayList<String>(), np = new ArrayList<String>(), hr = new ArrayList<String>();
			String section = null;
			for (Data.Product p : e.getValue()) {
				if (!title(p.list).equals(section)) {
					section = title(p.list);
					kp.add(str("-xxx-")); np.add(str(section)); hr.add(str(""));
				}
				kp.add(str(p.kode)); np.add(str(p.nama)); hr.add(str(rp(p.harga)));
			}
			out.add("{\"n\":" + str(e.getKey()) + ",\"k\":" + str(e.getValue().get(0).pk) + ",\"jnh\":\"" + kp.size()
					+ "\",\"kp\":{" + keyed(kp).substring(1) + "},\"np\":{" + keyed(np).substring(1) + "},\"hr\":{"
					+ keyed(hr).substring(1) + "}}");
		}
		return "{\"jk\":\"" + out.size() + "\"" + keyed(out) + "}";
	}

	private static String title(String list) {
		if (list.startsWith("inet")) return "PAKET INTERNET";
		if (list.startsWith("bb")) return "PAKET BLACKBERRY";
		switch (list) {
		case "pulsareg": return "PULSA REGULER";
		case "pulsacdma": return "PULSA CDMA";
		case "pulsamurah": return "PULSA MURAH";
		case "vocpulsa": return "VOUCHER PULSA";
		case "produklain2": return "PRODUK LAIN";
		case "voctri": return "VOUCHER TRI";
		case "kpktri": return "TRI SPESIAL";
		case "voctv": return "VOUCHER TV";
		case "vocgame": return "VOUCHER GAME";
		case "tkn": return "TOKEN PLN";
		default: return list.toUpperCase();
		}
	}

	/*---------------------------------------------------------------- helpers */

	private static List<Data.Product> list(String... lists) {
		List<Data.Product> r = new ArrayList<Data.Product>();
		for (String l : lists) for (Data.Product p : Data.products) if (p.list.equals(l)) r.add(p);
		return r;
	}

	private static Map<String, List<Data.Product>> byProvider(List<Data.Product> ps) {
		Map<String, List<Data.Product>> r = new LinkedHashMap<String, List<Data.Product>>();
		for (Data.Product p : ps) r.computeIfAbsent(p.provider, x -> new ArrayList<Data.Product>()).add(p);
		return r;
	}

	// ,"1":v1,"2":v2,...
	private static String keyed(List<String> values) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.size(); i++) b.append(",\"").append(i + 1).append("\":").append(values.get(i));
		return b.toString();
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	// 5800 -> 5.800
	static String rp(long n) {
		return String.format(java.util.Locale.ROOT, "%,d", n).replace(',', '.');
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}

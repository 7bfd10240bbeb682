// Stand-in backend of the app: starts, once per JVM, every stand-in server the app talks to — the web
// API (HttpStub, 127.0.0.1:80/443), the chat server (ChatServer, 127.0.0.1:5222) and the center bot
// (Center) — over the data in stubs/data/. main() starts them alone and keeps them running.
package stubs;

public final class Backend {

	private static boolean started;

	private Backend() {
	}

	public static synchronized void start() {
		if (started) return;
		try {
			Data.load();
			HttpStub.start();
			ChatServer.start();
			Center.start();
		} catch (Exception e) {
			throw new IllegalStateException("stand-ins did not start: " + e, e);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-ins running: http 127.0.0.1:80, https 127.0.0.1:443, xmpp 127.0.0.1:5222");
		Thread.currentThread().join();
	}
}

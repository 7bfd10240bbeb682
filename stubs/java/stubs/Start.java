/*
 * The start: the app on its host (Robolectric stands in for the phone, Host for its user). It opens the
 * launcher screen that the manifest names and follows the app's own intents, printing what each screen
 * shows. Run: see README ("Start").
 */
package stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	private static void show(String title, Activity a) {
		System.out.println("== " + title + " (" + a.getClass().getSimpleName() + ") ==\n" + Host.texts(a.getWindow().getDecorView()));
	}

	@Test
	public void start() {
		Host.phone();
		Activity splash = Host.launch();
		show("start", splash);
		Host.services();
		show("next", Host.next(15));
	}
}

/*
 * The start: the stand-ins (Backend), then the app on its host (Robolectric stands in for the phone, Host for
 * its user). It opens the launcher screen that the manifest names and follows the app's own intents, logs in
 * as agent K0130 of the stand-in data, and prints what each screen shows. Run: see README ("Start").
 */
package stubs;

import android.app.Activity;
import android.widget.TextView;

import com.payment.android.javapay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + " ==\n" + Host.texts(a.getWindow().getDecorView()));
	}

	@Test
	public void start() {
		Backend.start();
		Host.phone();
		show(Host.launch());
		Host.services();
		try {
			Activity login = Host.next(15);
			show(login);
			Host.type(login, R.id.et_idagen, "K0130");
			Host.type(login, R.id.et_nomorhp, "081234567890");
			Host.type(login, R.id.et_pin, "1234");
			Host.tap(login.getWindow().getDecorView(), "LOGIN");
			Host.answer(Host.dialog("password", 20), "rahasia130", "OK");
			Activity home = Host.next(30);
			show(home);
			Host.tapItem(home, R.id.gv_payment, 0);
			Activity profil = Host.next(10);
			Host.tap(profil.getWindow().getDecorView(), "UPDATE");
			Host.idle(() -> ((TextView) profil.findViewById(R.id.tv_isisaldo)).getText().length() > 0, 30);
			show(profil);
		} finally {
			Host.stopServices();
		}
	}
}

/*
 * Receiver that, for any broadcast delivered to it, prints a log line and starts the Services
 * service.
 */
package com.payment.android.javapay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		System.out.println("Start services");
		ctx.startService(new Intent(ctx, Services.class));
	}
}

/*
 * Gives the shared bill screen this label and command code.
 */
package com.payment.android.javapay.payment;

public class Baf extends Tagihan{
	public Baf(){
		super("BAF","BAF");
	}
}

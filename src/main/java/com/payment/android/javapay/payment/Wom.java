/*
 * Tagihan subtype whose only code passes "WOM" and "WOM" to its parent constructor.
 */
package com.payment.android.javapay.payment;

public class Wom extends Tagihan{
	public Wom(){
		super("WOM","WOM");
	}
}

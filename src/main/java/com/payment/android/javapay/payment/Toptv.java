/*
 * Tagihan subtype whose only code passes "Top TV" and "TOPTV" to its parent constructor.
 */
package com.payment.android.javapay.payment;

public class Toptv extends Tagihan{
	public Toptv(){
		super("Top TV","TOPTV");
	}
}

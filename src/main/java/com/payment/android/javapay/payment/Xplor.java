/*
 * Tagihan subtype whose only code passes "Xplor" and "XPLOR" to its parent constructor.
 */
package com.payment.android.javapay.payment;

public class Xplor extends Tagihan{
	public Xplor(){
		super("Xplor","XPLOR");
	}
}

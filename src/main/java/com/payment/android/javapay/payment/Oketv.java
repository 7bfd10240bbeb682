/*
 * Gives Tagihan the label and command code it needs.
 */
package com.payment.android.javapay.payment;

public class Oketv extends Tagihan{
	public Oketv(){
		super("Oke TV","OKETV");
	}
}

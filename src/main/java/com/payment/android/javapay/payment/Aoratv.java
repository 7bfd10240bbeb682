/*
 * Hands Tagihan the label and command code for this screen.
 */
package com.payment.android.javapay.payment;

public class Aoratv extends Tagihan{
	public Aoratv(){
		super("Aora TV","AORATV");
	}
}

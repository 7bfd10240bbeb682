/*
 * Binds Tagihan to this screen's label and command code.
 */
package com.payment.android.javapay.payment;

public class Fif extends Tagihan{
	public Fif(){
		super("FIF","FIF");
	}
}

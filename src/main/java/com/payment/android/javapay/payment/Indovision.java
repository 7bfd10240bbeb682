/*
 * Passes this screen's display label and command code to Tagihan.
 */
package com.payment.android.javapay.payment;

public class Indovision extends Tagihan{
	public Indovision(){
		super("Indovision","INDOVISION");
	}
}

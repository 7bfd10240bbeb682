/*
 * Supplies the shared bill flow with this label and code.
 */
package com.payment.android.javapay.payment;

public class Bpjskes extends Tagihan{
	public Bpjskes(){
		super("BPJS Kesehatan","BPJSKES");
	}
}

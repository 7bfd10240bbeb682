/*
 * Supplies Tagihan with this screen's label and command code.
 */
package com.payment.android.javapay.payment;

public class Adira extends Tagihan{
	public Adira(){
		super("Adira","ADIRA");
	}
}

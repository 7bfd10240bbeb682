/*
 * Configures the shared bill screen with this label and code.
 */
package com.payment.android.javapay.payment;

public class Matrix extends Tagihan{
	public Matrix(){
		super("Matrix","MATRIX");
	}
}

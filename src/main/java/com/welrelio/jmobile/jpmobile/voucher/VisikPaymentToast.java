package com.welrelio.jmobile.jpmobile.voucher;

/**
 * Shows the "in progress" toast for a Visik transaction on the UI thread.
 */
class VisikPaymentToast
  implements Runnable
{
  final VisikPaymentThread thread;

  VisikPaymentToast(VisikPaymentThread thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Reads the value after the payment thread has prefixed the provider code to it, then appends
    // ".000".
    Visik._access$800(this.thread.parent.game).setToast(this.thread.parent.game.getBaseContext(), "Transaksi " + Visik._access$000(this.thread.parent.game).getSelectedItem().toString() + " " + Visik._access$600(this.thread.parent.game) + ".000 " + Visik._access$200(this.thread.parent.game) + " sedang diproses");
  }
}

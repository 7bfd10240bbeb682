package com.welrelio.jmobile.jpmobile.voucher;

/**
 * Shows the "in progress" toast for a Tri transaction on the UI thread.
 */
class TriPaymentToast
  implements Runnable
{
  final TriPaymentThread thread;

  TriPaymentToast(TriPaymentThread thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    Tri._access$800(this.thread.parent.game).setToast(this.thread.parent.game.getBaseContext(), "Transaksi " + Tri._access$500(this.thread.parent.game) + " " + Tri._access$200(this.thread.parent.game) + " sedang diproses");
  }
}

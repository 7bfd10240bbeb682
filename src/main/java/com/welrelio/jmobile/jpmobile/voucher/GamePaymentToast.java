package com.welrelio.jmobile.jpmobile.voucher;

/**
 * Shows the "in progress" toast for a Game transaction. It is posted through runOnUiThread so it
 * runs on the main thread.
 */
class GamePaymentToast
  implements Runnable
{
  final GamePaymentThread thread;

  GamePaymentToast(GamePaymentThread thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Reads the selected spinner item at the moment it runs, not when the transaction was sent.
    Game._access$800(this.thread.parent.game).setToast(this.thread.parent.game.getBaseContext(), "Transaksi " + Game._access$000(this.thread.parent.game).getSelectedItem().toString() + " " + Game._access$400(this.thread.parent.game) + " " + Game._access$200(this.thread.parent.game) + " sedang diproses");
  }
}

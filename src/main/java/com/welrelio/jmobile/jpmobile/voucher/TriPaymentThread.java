package com.welrelio.jmobile.jpmobile.voucher;

/**
 * Polls the confirmation dialog off the UI thread. "1" sends the transaction and "2" ends the loop
 * without sending.
 */
class TriPaymentThread
  extends Thread
{
  final Tri$2 parent;

  TriPaymentThread(Tri$2 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    // Poll the confirmation dialog: "1" sends the transaction, "2" cancels it
    do
    {
      // Pauses once per pass, so the poll does not spin without delay.
      Tri._access$800(this.parent.game).setDelay(1);
      if (Tri._access$800(this.parent.game).getValueDialog().equals("1"))
      {
        Tri._access$100(this.parent.game).open();
        // History stores the literal text "pin" in place of the member's real PIN.
        Tri._access$100(this.parent.game).insertHistory(Tri._access$900(this.parent.game).getToday("yyyy-MM-dd HH:mm:ss"), Tri._access$500(this.parent.game) + "." + Tri._access$700(this.parent.game) + "." + Tri._access$200(this.parent.game) + "." + "pin", "1");
        Tri._access$1000(this.parent.game).sendMessanges(data.server.getYmCenter(), Tri._access$500(this.parent.game) + "." + Tri._access$700(this.parent.game) + "." + Tri._access$200(this.parent.game) + "." + data.member.getPin());
        this.parent.game.runOnUiThread(new TriPaymentToast(this));
        // Unlike Game and Visik, no provider prefix is added to the value before it is recorded.
        Tri._access$100(this.parent.game).close();
        Voucher.vA.finish();
        this.parent.game.finish();
        break;
      }
    } while (!Tri._access$800(this.parent.game).getValueDialog().equals("2"));
  }
}

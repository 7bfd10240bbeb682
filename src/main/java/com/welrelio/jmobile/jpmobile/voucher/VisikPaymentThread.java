package com.welrelio.jmobile.jpmobile.voucher;

/**
 * Polls the confirmation dialog off the UI thread. "1" sends the transaction and "2" ends the
 * loop.
 */
class VisikPaymentThread
  extends Thread
{
  final Visik$2 parent;

  VisikPaymentThread(Visik$2 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    // Poll the confirmation dialog: "1" sends the transaction, "2" cancels it
    do
    {
      Visik._access$800(this.parent.game).setDelay(1);
      if (Visik._access$800(this.parent.game).getValueDialog().equals("1"))
      {
        Visik._access$100(this.parent.game).open();
        // Prefixes the provider code for the selected position. The history entry, the message and
        // the toast all read the prefixed value, so this must come first.
        Visik._access$602(this.parent.game, Visik._access$900(this.parent.game).getProviderVisik()[1][Visik._access$000(this.parent.game).getSelectedItemPosition()] + Visik._access$600(this.parent.game));
        // History stores the literal text "pin". Only the sent message includes the real PIN.
        Visik._access$100(this.parent.game).insertHistory(Visik._access$1000(this.parent.game).getToday("yyyy-MM-dd HH:mm:ss"), Visik._access$600(this.parent.game) + "." + Visik._access$700(this.parent.game) + "." + Visik._access$200(this.parent.game) + "." + "pin", "1");
        Visik._access$1100(this.parent.game).sendMessanges(data.server.getYmCenter(), Visik._access$600(this.parent.game) + "." + Visik._access$700(this.parent.game) + "." + Visik._access$200(this.parent.game) + "." + data.member.getPin());
        this.parent.game.runOnUiThread(new VisikPaymentToast(this));
        Visik._access$100(this.parent.game).close();
        Voucher.vA.finish();
        this.parent.game.finish();
        break;
      }
    } while (!Visik._access$800(this.parent.game).getValueDialog().equals("2"));
  }
}

package com.welrelio.jmobile.jpmobile.voucher;

/**
 * Polls the confirmation dialog on a background thread so the UI thread never blocks while
 * waiting.
 */
class GamePaymentThread
  extends Thread
{
  final Game$2 parent;

  GamePaymentThread(Game$2 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    // Poll the confirmation dialog: "1" sends the transaction, "2" cancels it
    do
    {
      // Pauses once per pass. Any value other than "1" or "2" keeps the loop polling.
      Game._access$800(this.parent.game).setDelay(1);
      if (Game._access$800(this.parent.game).getValueDialog().equals("1"))
      {
        Game._access$100(this.parent.game).open();
        // Prefixes the provider code for the selected position. History and message both read the
        // prefixed value, so this must come first. It runs only once because the loop breaks right
        // after.
        Game._access$602(this.parent.game, Game._access$900(this.parent.game).getProviderGame()[1][Game._access$000(this.parent.game).getSelectedItemPosition()] + Game._access$600(this.parent.game));
        // History stores the literal text "pin". Only the sent message carries the real PIN.
        Game._access$100(this.parent.game).insertHistory(Game._access$1000(this.parent.game).getToday("yyyy-MM-dd HH:mm:ss"), Game._access$600(this.parent.game) + "." + Game._access$700(this.parent.game) + "." + Game._access$200(this.parent.game) + "." + "pin", "1");
        Game._access$1100(this.parent.game).sendMessanges(data.server.getYmCenter(), Game._access$600(this.parent.game) + "." + Game._access$700(this.parent.game) + "." + Game._access$200(this.parent.game) + "." + data.member.getPin());
        this.parent.game.runOnUiThread(new GamePaymentToast(this));
        // Closes the history store before both activities are finished.
        Game._access$100(this.parent.game).close();
        Voucher.vA.finish();
        this.parent.game.finish();
        break;
      }
    } while (!Game._access$800(this.parent.game).getValueDialog().equals("2"));
  }
}

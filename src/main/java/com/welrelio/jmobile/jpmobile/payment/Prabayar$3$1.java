package com.welrelio.jmobile.jpmobile.payment;

import data.member;
import data.server;

class Prabayar$3$1
  extends Thread
{
  final Prabayar$3 parent;
  
  Prabayar$3$1(Prabayar$3 parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    // Poll the confirmation dialog: "1" sends the transaction, "2" cancels it
    do
    {
      // Called once per pass, before the dialog value is read again.
      Prabayar._access$700(this.parent.prabayar).setDelay(1);
      if (Prabayar._access$700(this.parent.prabayar).getValueDialog().equals("1"))
      {
        Prabayar._access$900(this.parent.prabayar).open();
        // The history entry has the literal "pin" where the sent message puts member.getPin().
        Prabayar._access$900(this.parent.prabayar).insertHistory(Prabayar._access$800(this.parent.prabayar).getToday("yyyy-MM-dd HH:mm:ss"), "TKN" + Prabayar._access$500(this.parent.prabayar) + "." + Prabayar._access$300(this.parent.prabayar) + ".pin" + Prabayar._access$600(this.parent.prabayar), "1");
        Prabayar._access$1000(this.parent.prabayar).sendMessanges(server.getYmCenter(), "TKN" + Prabayar._access$500(this.parent.prabayar) + "." + Prabayar._access$300(this.parent.prabayar) + "." + member.getPin() + Prabayar._access$600(this.parent.prabayar));
        this.parent.prabayar.runOnUiThread(new Prabayar$3$1$1(this));
        Prabayar._access$900(this.parent.prabayar).close();
        // Payment.pA is finished together with this activity after sending.
        Payment.pA.finish();
        this.parent.prabayar.finish();
        return;
      }
    } while (!Prabayar._access$700(this.parent.prabayar).getValueDialog().equals("2"));
  }
}

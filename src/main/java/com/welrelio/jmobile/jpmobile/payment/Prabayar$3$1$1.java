package com.welrelio.jmobile.jpmobile.payment;

class Prabayar$3$1$1
  implements Runnable
{
  final Prabayar$3$1 thread;
  
  Prabayar$3$1$1(Prabayar$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // The toast appends ".000" to the first value, so 20 reads as "20.000". It uses the base
    // context, not the activity.
    Prabayar._access$700(this.thread.parent.prabayar).setToast(this.thread.parent.prabayar.getBaseContext(), "Transaksi PLN Prabayar " + Prabayar._access$500(this.thread.parent.prabayar) + ".000 " + Prabayar._access$300(this.thread.parent.prabayar) + " sedang diproses");
  }
}

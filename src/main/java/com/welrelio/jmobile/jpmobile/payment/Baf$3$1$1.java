package com.welrelio.jmobile.jpmobile.payment;

class Baf$3$1$1
  implements Runnable
{
  final Baf$3$1 thread;
  
  Baf$3$1$1(Baf$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Baf._access$600(this.thread.parent.baf).setProgresdialog(this.thread.parent.baf, "", "Mohon tunggu");
  }
}

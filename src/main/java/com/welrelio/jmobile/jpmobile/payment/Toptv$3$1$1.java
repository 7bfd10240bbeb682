package com.welrelio.jmobile.jpmobile.payment;

class Toptv$3$1$1
  implements Runnable
{
  final Toptv$3$1 thread;
  
  Toptv$3$1$1(Toptv$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Toptv._access$600(this.thread.parent.toptv).setProgresdialog(this.thread.parent.toptv, "", "Mohon tunggu");
  }
}

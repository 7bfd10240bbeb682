package com.welrelio.jmobile.jpmobile.payment;

class Aoratv$3$1$1
  implements Runnable
{
  final Aoratv$3$1 thread;
  
  Aoratv$3$1$1(Aoratv$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Aoratv._access$600(this.thread.parent.aoratv).setProgresdialog(this.thread.parent.aoratv, "", "Mohon tunggu");
  }
}

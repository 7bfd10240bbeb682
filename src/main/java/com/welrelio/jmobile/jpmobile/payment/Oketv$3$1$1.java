package com.welrelio.jmobile.jpmobile.payment;

class Oketv$3$1$1
  implements Runnable
{
  final Oketv$3$1 thread;
  
  Oketv$3$1$1(Oketv$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Oketv._access$600(this.thread.parent.oketv).setProgresdialog(this.thread.parent.oketv, "", "Mohon tunggu");
  }
}

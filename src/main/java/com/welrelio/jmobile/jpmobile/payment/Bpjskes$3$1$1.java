package com.welrelio.jmobile.jpmobile.payment;

class Bpjskes$3$1$1
  implements Runnable
{
  final Bpjskes$3$1 thread;
  
  Bpjskes$3$1$1(Bpjskes$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Bpjskes._access$600(this.thread.parent.bpjskes).setProgresdialog(this.thread.parent.bpjskes, "", "Mohon tunggu");
  }
}

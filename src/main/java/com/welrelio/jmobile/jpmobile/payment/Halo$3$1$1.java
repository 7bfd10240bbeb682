package com.welrelio.jmobile.jpmobile.payment;

class Halo$3$1$1
  implements Runnable
{
  final Halo$3$1 thread;
  
  Halo$3$1$1(Halo$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Halo._access$600(this.thread.parent.halo).setProgresdialog(this.thread.parent.halo, "", "Mohon tunggu");
  }
}

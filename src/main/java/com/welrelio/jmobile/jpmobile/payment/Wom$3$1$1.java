package com.welrelio.jmobile.jpmobile.payment;

class Wom$3$1$1
  implements Runnable
{
  final Wom$3$1 thread;
  
  Wom$3$1$1(Wom$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Wom._access$600(this.thread.parent.wom).setProgresdialog(this.thread.parent.wom, "", "Mohon tunggu");
  }
}

package com.welrelio.jmobile.jpmobile.payment;

class Telkom$3$1$1
  implements Runnable
{
  final Telkom$3$1 thread;
  
  Telkom$3$1$1(Telkom$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Telkom._access$600(this.thread.parent.telkom).setProgresdialog(this.thread.parent.telkom, "", "Mohon tunggu");
  }
}

package com.welrelio.jmobile.jpmobile.payment;

class Xplor$3$1$1
  implements Runnable
{
  final Xplor$3$1 thread;
  
  Xplor$3$1$1(Xplor$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Xplor._access$600(this.thread.parent.xplor).setProgresdialog(this.thread.parent.xplor, "", "Mohon tunggu");
  }
}

package com.welrelio.jmobile.jpmobile.payment;

class Adira$3$1$1
  implements Runnable
{
  final Adira$3$1 thread;
  
  Adira$3$1$1(Adira$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Adira._access$600(this.thread.parent.adira).setProgresdialog(this.thread.parent.adira, "", "Mohon tunggu");
  }
}

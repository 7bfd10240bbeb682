package com.welrelio.jmobile.jpmobile.payment;

class Indovision$3$1$1
  implements Runnable
{
  final Indovision$3$1 thread;
  
  Indovision$3$1$1(Indovision$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Indovision._access$600(this.thread.parent.indovision).setProgresdialog(this.thread.parent.indovision, "", "Mohon tunggu");
  }
}

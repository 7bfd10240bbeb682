package com.welrelio.jmobile.jpmobile.payment;

class Pascabayar$3$1$1
  implements Runnable
{
  final Pascabayar$3$1 thread;
  
  Pascabayar$3$1$1(Pascabayar$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Pascabayar._access$600(this.thread.parent.pascabayar).setProgresdialog(this.thread.parent.pascabayar, "", "Mohon tunggu");
  }
}

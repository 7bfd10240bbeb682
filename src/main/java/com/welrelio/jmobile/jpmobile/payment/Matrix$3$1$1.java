package com.welrelio.jmobile.jpmobile.payment;

class Matrix$3$1$1
  implements Runnable
{
  final Matrix$3$1 thread;
  
  Matrix$3$1$1(Matrix$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the "Mohon tunggu" progress dialog on this activity; the title is left empty.
    Matrix._access$600(this.thread.parent.matrix).setProgresdialog(this.thread.parent.matrix, "", "Mohon tunggu");
  }
}

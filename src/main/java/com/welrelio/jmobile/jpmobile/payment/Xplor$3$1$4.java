package com.welrelio.jmobile.jpmobile.payment;

class Xplor$3$1$4
  implements Runnable
{
  final Xplor$3$1 thread;
  
  Xplor$3$1$4(Xplor$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Xplor._access$600(this.thread.parent.xplor).setDialog(this.thread.parent.xplor, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

package com.welrelio.jmobile.jpmobile.payment;

class Aoratv$3$1$4
  implements Runnable
{
  final Aoratv$3$1 thread;
  
  Aoratv$3$1$4(Aoratv$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Aoratv._access$600(this.thread.parent.aoratv).setDialog(this.thread.parent.aoratv, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

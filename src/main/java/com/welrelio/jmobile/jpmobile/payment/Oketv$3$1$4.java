package com.welrelio.jmobile.jpmobile.payment;

class Oketv$3$1$4
  implements Runnable
{
  final Oketv$3$1 thread;
  
  Oketv$3$1$4(Oketv$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Oketv._access$600(this.thread.parent.oketv).setDialog(this.thread.parent.oketv, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

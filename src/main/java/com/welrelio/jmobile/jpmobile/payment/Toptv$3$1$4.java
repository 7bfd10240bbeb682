package com.welrelio.jmobile.jpmobile.payment;

class Toptv$3$1$4
  implements Runnable
{
  final Toptv$3$1 thread;
  
  Toptv$3$1$4(Toptv$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Toptv._access$600(this.thread.parent.toptv).setDialog(this.thread.parent.toptv, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

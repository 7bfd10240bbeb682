package com.welrelio.jmobile.jpmobile.payment;

class Halo$3$1$4
  implements Runnable
{
  final Halo$3$1 thread;
  
  Halo$3$1$4(Halo$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Halo._access$600(this.thread.parent.halo).setDialog(this.thread.parent.halo, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

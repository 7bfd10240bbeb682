package com.welrelio.jmobile.jpmobile.payment;

class Baf$3$1$4
  implements Runnable
{
  final Baf$3$1 thread;
  
  Baf$3$1$4(Baf$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Baf._access$600(this.thread.parent.baf).setDialog(this.thread.parent.baf, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

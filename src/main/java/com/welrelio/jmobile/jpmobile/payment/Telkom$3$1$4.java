package com.welrelio.jmobile.jpmobile.payment;

class Telkom$3$1$4
  implements Runnable
{
  final Telkom$3$1 thread;
  
  Telkom$3$1$4(Telkom$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Telkom._access$600(this.thread.parent.telkom).setDialog(this.thread.parent.telkom, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

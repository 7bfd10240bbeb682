package com.welrelio.jmobile.jpmobile.payment;

class Wom$3$1$4
  implements Runnable
{
  final Wom$3$1 thread;
  
  Wom$3$1$4(Wom$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Wom._access$600(this.thread.parent.wom).setDialog(this.thread.parent.wom, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

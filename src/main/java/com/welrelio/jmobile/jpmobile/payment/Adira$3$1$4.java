package com.welrelio.jmobile.jpmobile.payment;

class Adira$3$1$4
  implements Runnable
{
  final Adira$3$1 thread;
  
  Adira$3$1$4(Adira$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Adira._access$600(this.thread.parent.adira).setDialog(this.thread.parent.adira, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

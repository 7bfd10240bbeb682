package com.welrelio.jmobile.jpmobile.payment;

class Pascabayar$3$1$4
  implements Runnable
{
  final Pascabayar$3$1 thread;
  
  Pascabayar$3$1$4(Pascabayar$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog on this activity; the text asks the user to check
    // their connection.
    Pascabayar._access$600(this.thread.parent.pascabayar).setDialog(this.thread.parent.pascabayar, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

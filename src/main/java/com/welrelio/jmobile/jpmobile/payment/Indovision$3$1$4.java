package com.welrelio.jmobile.jpmobile.payment;

class Indovision$3$1$4
  implements Runnable
{
  final Indovision$3$1 thread;
  
  Indovision$3$1$4(Indovision$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog on this activity; the text asks the user to check
    // their connection.
    Indovision._access$600(this.thread.parent.indovision).setDialog(this.thread.parent.indovision, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

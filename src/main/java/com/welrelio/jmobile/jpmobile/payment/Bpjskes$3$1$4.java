package com.welrelio.jmobile.jpmobile.payment;

class Bpjskes$3$1$4
  implements Runnable
{
  final Bpjskes$3$1 thread;
  
  Bpjskes$3$1$4(Bpjskes$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Bpjskes._access$600(this.thread.parent.bpjskes).setDialog(this.thread.parent.bpjskes, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

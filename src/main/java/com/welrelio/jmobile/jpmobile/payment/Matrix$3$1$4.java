package com.welrelio.jmobile.jpmobile.payment;

class Matrix$3$1$4
  implements Runnable
{
  final Matrix$3$1 thread;
  
  Matrix$3$1$4(Matrix$3$1 thread)
  {
    this.thread = thread;
  }
  
  @Override
  public void run()
  {
    // Shows the fixed TIMEOUT message dialog; the text asks the user to check their connection.
    Matrix._access$600(this.thread.parent.matrix).setDialog(this.thread.parent.matrix, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
  }
}

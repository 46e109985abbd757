/*
 * A Runnable whose run() does nothing.
 */
package com.miberex.daisho.email.imap.functions;

public class RemoveRelationFunction implements Runnable {

  public void run() {

  }

}

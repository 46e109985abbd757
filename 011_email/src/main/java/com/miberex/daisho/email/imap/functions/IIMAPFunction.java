package com.miberex.daisho.email.imap.functions;

/**
 * Common contract for folder actions triggered from a view selection.
 */
public interface IIMAPFunction {

  /**
   * Execute the function.
   */
  public void execute();
  
  /**
   * Returns true if the function knows that it can be executed given the
   * current selection in the view.
   */
  public boolean isValid();
  
}

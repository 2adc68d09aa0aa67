package com.selvinia.mobius.terminalcleanup;

import com.selvinia.mobius.userterminal.Terminal;

/**
 * A disposed terminal (a row of DisposalTerminal): the terminal as it was registered, when it
 * was last found and when it was disposed.
 */
public class DisposalTerminal extends Terminal {

  /**
   * Last found date
   */
  private String lastFoundDate;

  /**
   * Disposal date
   */
  private String disposalDate;

  /**
   * For setting last found date
   * @param lastFoundDate last found date
   */
  public void setLastFoundDate( String lastFoundDate ) {
    this.lastFoundDate = lastFoundDate;
  }

  /**
   * For getting disposal date
   * @return disposal date
   */
  public String getDisposalDate() {
    return disposalDate;
  }

  /**
   * For setting disposal date
   * @param disposalDate disposal date
   */
  public void setDisposalDate( String disposalDate ) {
    this.disposalDate = disposalDate;
  }
}

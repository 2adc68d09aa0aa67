package com.selvinia.mobius.userterminal;

/**
 * A permitted terminal currently connected to a port of its GLocation (a row of CurrentLocation).
 */
public class CurrentPermittedTerminal extends PermittedTerminal {

  /**
   * Port ID
   */
  private long portID;

  /**
   * For getting port ID
   * @return port ID
   */
  public long getPortID() {
    return portID;
  }

  /**
   * For setting port ID
   * @param portID port ID
   */
  public void setPortID( long portID ) {
    this.portID = portID;
  }
}

package com.selvinia.mobius.terminalcleanup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Disposal terminal list
 */
public class DisposalTerminalList implements Serializable {

  /**
   * This is an untyped list. get casts each element to DisposalTerminal, so only those may be
   * stored.
   */
  private List terminals = new ArrayList();

  /**
   * For getting size
   * @return size
   */
  public int size() {
    return terminals.size();
  }

  /**
   * For getting disposal terminal
   * @return DisposalTerminal
   */
  public DisposalTerminal get( int index ) {
    return ( DisposalTerminal )terminals.get( index );
  }

  /**
   * For adding disposal terminal
   * @param terminal disposal terminal
   */
  public boolean add( DisposalTerminal terminal ) {
    return terminals.add( terminal );
  }
}

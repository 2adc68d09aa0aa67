package com.selvinia.mobius.userterminal;

/**
 * Terminal List and status
 */
public class TerminalStatusList implements DBStatusHolder {
  private int                     status;
  private TerminalList terminalList;

  /**
   * Default constructor
   * */
  public TerminalStatusList() {
    // Starts with an empty list and status 0.
    terminalList = new TerminalList();
    status = 0;
  }

  /**
   * Constructor
   * @param terminalList Terminal List
   * @param status status
   */
  public TerminalStatusList( TerminalList terminalList,
                               int status ) {
    // The list is stored without copying, and null is accepted, in which case the getter returns
    // null.
    this.terminalList = terminalList;
    this.status = status;
  }

  /**
   * For getting status
   * @return status
   */
  public int getStatus() {
    return status;
  }

  /**
   * For getting Terminal List 
   * @return Terminal List
   */
  public TerminalList getTerminalList() {
    // Returns the held list itself, so changes to it show here.
    return terminalList;
  }

  /**
   * For setting status
   * @param status status
   */
  public void setStatus( int status ) {
    this.status = status;
  }

  /**
   * for setting list
   * @param terminalList Terminal List
   */
  public void setTerminalList( TerminalList terminalList ) {
    this.terminalList = terminalList;
  }
}

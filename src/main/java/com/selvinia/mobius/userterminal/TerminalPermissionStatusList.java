package com.selvinia.mobius.userterminal;

/**
 * Terminal Permission List and status
 */
public class TerminalPermissionStatusList implements DBStatusHolder {
  private int                     status;
  private TerminalPermissionList terminalPermissionList;

  /**
   * Default constructor
   * */
  public TerminalPermissionStatusList() {
    // Starts with an empty list and status 0.
    terminalPermissionList = new TerminalPermissionList();
    status = 0;
  }

  /**
   * Constructor
   * @param terminalPermissionList TerminalPermission List
   * @param status status
   */
  public TerminalPermissionStatusList( TerminalPermissionList terminalPermissionList,
                               int status ) {
    // The list is stored without copying, and null is accepted, in which case the getter returns
    // null.
    this.terminalPermissionList = terminalPermissionList;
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
   * For getting Terminal permission List 
   * @return TerminalPermission List
   */
  public TerminalPermissionList getTerminalPermissionList() {
    // Returns the held list itself, so changes to it show here.
    return terminalPermissionList;
  }

  /**
   * For setting status
   * @param status status
   */
  public void setStatus( int status ) {
    this.status = status;
  }

  /**
   * for setting Permission list
   * @param terminalPermissionList TerminalPermission List
   */
  public void setTerminalPermissionList
    ( TerminalPermissionList terminalPermissionList ) {
    // Replaces the held list without copying. null is accepted.
    this.terminalPermissionList=terminalPermissionList;
  }
}

package com.selvinia.mobius.userterminal;

import java.io.Serializable;

/**
 * A terminal permitted in a GLocation (a row of PermittedLocations with its terminal and owner).
 */
public class PermittedTerminal implements Serializable {

  /**
   * mac
   */
  private String macAddress;

  /**
   * Terminal name
   */
  private String terminalName;

  /**
   * Terminal description
   */
  private String terminalDescription;

  /**
   * Owner's identification
   */
  private String userID;

  /**
   * Owner's name
   */
  private String userName;

  /**
   * GLocation the terminal is permitted in
   */
  private long gLocationID;

  /**
   * GLocation of the terminal's current location
   */
  private long permittedGlocationID;

  /**
   * Whether the terminal has a current location (a port in CurrentLocation)
   */
  private boolean permitted;

  /**
   * For getting MAC address
   * @return MAC address
   */
  public String getMacAddress() {
    return macAddress;
  }

  /**
   * For setting MAC address
   * @param macAddress MAC address
   */
  public void setMacAddress( String macAddress ) {
    this.macAddress = macAddress;
  }

  /**
   * For setting terminal name
   * @param terminalName terminal name
   */
  public void setTerminalName( String terminalName ) {
    this.terminalName = terminalName;
  }

  /**
   * For setting terminal description
   * @param terminalDescription terminal description
   */
  public void setTerminalDescription( String terminalDescription ) {
    this.terminalDescription = terminalDescription;
  }

  /**
   * For setting owner's identification
   * @param userID owner's identification
   */
  public void setUserID( String userID ) {
    this.userID = userID;
  }

  /**
   * For setting owner's name
   * @param userName owner's name
   */
  public void setUserName( String userName ) {
    this.userName = userName;
  }

  /**
   * For getting the GLocation ID the terminal is permitted in
   * @return GLocation ID
   */
  public long getGLocationID() {
    return gLocationID;
  }

  /**
   * For setting the GLocation ID the terminal is permitted in
   * @param gLocationID GLocation ID
   */
  public void setGLocationID( long gLocationID ) {
    this.gLocationID = gLocationID;
  }

  /**
   * For setting the GLocation ID the terminal is currently in
   * @param permittedGlocationID GLocation ID
   */
  public void setPermittedGlocationID( long permittedGlocationID ) {
    this.permittedGlocationID = permittedGlocationID;
  }

  /**
   * For setting whether the terminal has a current location
   * @param permitted true if it has a current location
   */
  public void setPermitted( boolean permitted ) {
    this.permitted = permitted;
  }
}
